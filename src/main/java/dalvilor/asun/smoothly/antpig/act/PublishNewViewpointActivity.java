/*
 * Lets the user enter a pair of opposing viewpoints, red and blue, and hands them back to the
 * screen that opened it. On creation it injects the views and sets up the title bar. If the
 * launching intent carries a ResearchPaperEntity under "ResearchPaperEntity", both fields are
 * pre-filled from it, so an existing pair can be edited. The right bar button checks that both
 * fields are filled, returns them in a new entity under the same key with result code 1, and
 * finishes. The left button finishes with no result.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alrovik.bytheway.R;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.ResearchPaperEntity;

public class PublishNewViewpointActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	
	@ViewInject(R.id.red_viewpoint_et)
	private EditText red_viewpoint_et;
	@ViewInject(R.id.blue_viewpoint_et)
	private EditText blue_viewpoint_et;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_new_viewpoint_activity);
		// Must run after setContentView and before initUi and getIntentData, because the
		// @ViewInject fields stay null until the inflated layout is injected.
		ViewUtils.inject(this);
		initUi();
		getIntentData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// A missing extra leaves rp null, so both fields stay empty for a new pair.
		ResearchPaperEntity rp = (ResearchPaperEntity)intent.getSerializableExtra("ResearchPaperEntity");
		if(rp != null){
			red_viewpoint_et.setText(rp.getRedPoint());
			blue_viewpoint_et.setText(rp.getBluePoint());
		}
	}

	private void initUi() {
		//显示toolbar中需要用到的控件并赋值
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setVisibility(View.VISIBLE);
		bar_center_title.setText("正反观点");
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setText("完成");
		bar_right_tv_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_left_btn:
				finish();	
			break;
			case R.id.bar_right_tv_btn:
				String redStr = red_viewpoint_et.getText().toString().trim();
				String blueStr = blue_viewpoint_et.getText().toString().trim();
				// Trimming runs first, so whitespace-only input counts as empty: "  " becomes ""
				// and shows the hint instead of returning.
				if(redStr.equals("") || blueStr.equals("")){
					showMsg("请将正反双方的观点填写完整");
				}else{
					// Only the two points are copied into a fresh entity; other fields of the
					// entity passed in are not carried back.
					ResearchPaperEntity rp = new ResearchPaperEntity();
					rp.setRedPoint(redStr);
					rp.setBluePoint(blueStr);
					Intent intent = new Intent();
					intent.putExtra("ResearchPaperEntity",rp);
					// The caller shown here does not check this code; it only needs non-null data
					// holding the extra.
					setResult(1, intent);
					finish();
				}
			break;
			default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
