/*
 * Editor for a questionnaire with a theme, a list of option texts and a single or multiple choice
 * flag, returned to the calling screen as a ResearchPaperEntity. It opens filled from an entity
 * passed in the intent, or with three blank options. The add button appends blank options until
 * there are ten, then hides itself. On done it collects the non-blank option texts from the list
 * rows, requires a theme and at least three options, and finishes with the entity attached to the
 * result intent.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alrovik.bytheway.R;

import java.util.ArrayList;
import java.util.List;

import dalvilor.asun.smoothly.adapter.XuanXianListAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.ResearchPaperEntity;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.view.MyListView;

public class PublishNewQuestionnaireActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	@ViewInject(R.id.add_xuanxiang_btn)
	private TextView add_xuanxiang_btn;
	@ViewInject(R.id.xuanxiang_lv)
	private MyListView xuanxiang_lv;
	@ViewInject(R.id.themes_et)
	private EditText themes_et;
	@ViewInject(R.id.multiselect_btn)
	private ImageView multiselect_btn;
	@ViewInject(R.id.add_xuanxiang_top_xian)
	private View add_xuanxiang_top_xian;
	@ViewInject(R.id.add_xuanxiang_bottom_xian)
	private View add_xuanxiang_bottom_xian;
	
	  /*
     * 权限值为1（单选）；2（多选）
     */
	int multiselect = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views are injected before initUi, and getIntentData runs after it because it builds
		// the adapter and calls updateUi on the injected views.
		setContentView(R.layout.public_new_questionnaire_activity);
		ViewUtils.inject(this);
		initUi();
		getIntentData();
	}

	private void getIntentData() {
		ResearchPaperEntity rp = (ResearchPaperEntity) getIntent().getSerializableExtra("ResearchPaperEntity");
		if(rp != null) {
			themes_et.setText(rp.getQuestionnaireThemes());
			// An existing questionnaire keeps its own option list and flag; the icon follows the
			// flag, off for 1 and on for any other value.
			datas = rp.getAllChoicesList();
			multiselect = rp.getMultiselectInt();
			if(multiselect == 1) {
				multiselect_btn.setImageResource(R.drawable.icon_new_off);
			}else {
				multiselect_btn.setImageResource(R.drawable.icon_new_on);
			}
		} else {
			// A new questionnaire starts with three blank options, the minimum that done accepts.
			datas = new ArrayList<String>();
			datas.add("");
			datas.add("");
			datas.add("");
		}
		
		adapter = new XuanXianListAdapter(context, datas);
		xuanxiang_lv.setAdapter(adapter);
		updateUi();
	}

	private void initUi() {
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setVisibility(View.VISIBLE);
		bar_center_title.setText("问卷调查");
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setText("完成");
		bar_right_tv_btn.setOnClickListener(this);
		add_xuanxiang_btn.setOnClickListener(this);
		multiselect_btn.setOnClickListener(this);
	}
	
	public void updateUi() {
		
		// At ten options the add button and its two divider lines are hidden. This check runs when
		// the screen opens and after an option is added.
		if(datas.size() >= 10) {
			add_xuanxiang_btn.setVisibility(View.GONE);
			add_xuanxiang_top_xian.setVisibility(View.GONE);
			add_xuanxiang_bottom_xian.setVisibility(View.GONE);
		}else {
			add_xuanxiang_btn.setVisibility(View.VISIBLE);
			add_xuanxiang_top_xian.setVisibility(View.VISIBLE);
			add_xuanxiang_bottom_xian.setVisibility(View.VISIBLE);
		}
	}

	private List<String> datas;
	private XuanXianListAdapter adapter;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			String themesStr = themes_et.getText().toString().trim();
			List<String> endList = new ArrayList<String>();
			for (int i = 0; i < datas.size(); i++) {
				// Option text is read from each row's EditText rather than from datas, so datas
				// only sets how many rows are read.
				EditText mEt = (EditText) xuanxiang_lv.getChildAt(i).findViewById(R.id.xuanxiang_et);
				String contentStr = mEt.getText().toString().trim();
				// Blank rows are dropped; for example four rows with one left empty give three
				// options, which passes the check below.
				if(!contentStr.equals("")) {
					endList.add(contentStr);
				}
			}
			if(themesStr.equals("")) {
				showMsg("请输入投票主题");
				return;
			}
			if(endList.size() < 3) {
				showMsg("至少输入三个选项");
				return;
			}
			
			ResearchPaperEntity rp = new ResearchPaperEntity();
			rp.setAllChoicesList(endList);
			rp.setQuestionnaireThemes(themesStr);
			rp.setMultiselectInt(multiselect);
			Intent intent = new Intent();
			intent.putExtra("ResearchPaperEntity", rp);
			// The entity is returned with RESULT_CANCELED, so a caller has to read the intent
			// extra under that result code.
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			
			break;
		case R.id.add_xuanxiang_btn:
			// Each tap adds one blank row; updateUi hides the button once the count reaches ten.
			datas.add("");
			adapter.notifyDataSetChanged();
			updateUi();
			break;
		case R.id.multiselect_btn:
			// The flag flips between 1 and 2 and the icon is switched to match.
			if(multiselect == 1) {
				multiselect_btn.setImageResource(R.drawable.icon_new_on);
				multiselect = 2;
			}else {
				multiselect_btn.setImageResource(R.drawable.icon_new_off);
				multiselect = 1;
			}
			break;
		}
	}
	
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes any progress dialog still open when the screen is destroyed.
			DialogHandlerServer.closeProgressDialog();
		}
	
}
