/*
 * Report screen where the user picks one of five reasons for the item passed in by the caller and
 * submits it. setIconCheck() keeps a single selection in selectInt and toggles the markers;
 * options 1–4 map to fixed labels, while option 5 opens the text field for free input. Confirm is
 * gated by MyViewUtils.isConformTheRulesThree and then posts the intent's "type" and "releateID"
 * with the chosen content. If the reply has status -1, DataService.loginForOverTime is run, and
 * ReportTask is repeated with the same content when it succeeds.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.MyViewUtils;

public class ReportTaskActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	@ViewInject(R.id.seqing_icon)
	private ImageView seqing_icon;
	@ViewInject(R.id.yaoyan_icon)
	private ImageView yaoyan_icon;
	@ViewInject(R.id.eyiyingxiao_icon)
	private ImageView eyiyingxiao_icon;
	@ViewInject(R.id.wurudihui_icon)
	private ImageView wurudihui_icon;
	@ViewInject(R.id.qita_icon)
	private ImageView qita_icon;
	@ViewInject(R.id.seqing_ll)
	private LinearLayout seqing_ll;
	@ViewInject(R.id.yaoyan_ll)
	private LinearLayout yaoyan_ll;
	@ViewInject(R.id.eyiyingxiao_ll)
	private LinearLayout eyiyingxiao_ll;
	@ViewInject(R.id.wurudihui_ll)
	private LinearLayout wurudihui_ll;
	@ViewInject(R.id.qita_ll)
	private LinearLayout qita_ll;
	@ViewInject(R.id.report_content)
	private EditText report_content;
	/**
	 * Assigned in initData() and used to hide the keyboard whenever a fixed reason is chosen or a
	 * report is sent.
	 */
	InputMethodManager imm;
	/**
	 * Read from the "type" and "releateID" intent extras; each is null when its extra is absent.
	 */
	String type;
	String releateID;
	/**
	 * 0 means nothing chosen yet; confirming in that state leaves content as "" and shows the
	 * empty-content message.
	 */
	int selectInt=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_task_layout);
		ViewUtils.inject(this);
		initData();
		getIntentData();
	}

	private void initData() {
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setText("举报");
		bar_center_title.setVisibility(View.VISIBLE);
		bar_center_title.setOnClickListener(this);
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setText("确认");
		bar_right_tv_btn.setOnClickListener(this);
		seqing_ll.setOnClickListener(this);
		yaoyan_ll.setOnClickListener(this);
		eyiyingxiao_ll.setOnClickListener(this);
		wurudihui_ll.setOnClickListener(this);
		qita_ll.setOnClickListener(this);
		
		// TYPE_NULL keeps the keyboard from opening on the text field until option 5 switches it
		// to text input.
		report_content.setInputType(InputType.TYPE_NULL);
	}
	private void getIntentData() {
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
		releateID=intent.getStringExtra("releateID");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			// When this check returns false, nothing happens and no message is shown.
			if(MyViewUtils.isConformTheRulesThree(context)){
				String content="";
				switch (selectInt) {
				case 1:
					content="色情";
					break;
				case 2:
					content="谣言";
					break;
				case 3:
					content="恶意营销";
					break;
				case 4:
					content="侮辱诋毁";
					break;
				case 5:
					content=report_content.getText().toString().trim();
					break;
				}
				// Option 5 with only spaces trims to "" and is rejected the same way as no
				// selection.
				if(content!=null && !content.equals("")){
					imm.hideSoftInputFromWindow(report_content.getWindowToken(), 0); //强制隐藏
					DialogHandlerServer.showProgressDialog(context, "正在举报...");
					ReportTask(content);
				}else{
					showMsg("举报内容不能为空!");
				}
			}
			break;
		case R.id.seqing_ll:
			setIconCheck(1);
			break;
		case R.id.yaoyan_ll:
			setIconCheck(2);
			break;
		case R.id.eyiyingxiao_ll:
			setIconCheck(3);
			break;
		case R.id.wurudihui_ll:
			setIconCheck(4);
			break;
		case R.id.qita_ll:
			setIconCheck(5);
			break;
		case R.id.report_content:
			setIconCheck(5);
			break;

		default:
			break;
		}
	}
	/**
	 * Cases 1–4 each show one marker, clear the text and disable input, so moving away from option
	 * 5 discards anything already typed.
	 */
	public void setIconCheck(int select){
		selectInt=select;
		switch (select) {
		case 1://色情
			seqing_icon.setVisibility(View.VISIBLE);
			yaoyan_icon.setVisibility(View.INVISIBLE);
			eyiyingxiao_icon.setVisibility(View.INVISIBLE);
			wurudihui_icon.setVisibility(View.INVISIBLE);
			qita_icon.setVisibility(View.INVISIBLE);
			report_content.setText("");
			report_content.setInputType(InputType.TYPE_NULL);
			imm.hideSoftInputFromWindow(report_content.getWindowToken(), 0);
			break;
		case 2://谣言
			seqing_icon.setVisibility(View.INVISIBLE);
			yaoyan_icon.setVisibility(View.VISIBLE);
			eyiyingxiao_icon.setVisibility(View.INVISIBLE);
			wurudihui_icon.setVisibility(View.INVISIBLE);
			qita_icon.setVisibility(View.INVISIBLE);
			report_content.setText("");
			report_content.setInputType(InputType.TYPE_NULL);
			imm.hideSoftInputFromWindow(report_content.getWindowToken(), 0);
			break;
		case 3://恶意营销
			seqing_icon.setVisibility(View.INVISIBLE);
			yaoyan_icon.setVisibility(View.INVISIBLE);
			eyiyingxiao_icon.setVisibility(View.VISIBLE);
			wurudihui_icon.setVisibility(View.INVISIBLE);
			qita_icon.setVisibility(View.INVISIBLE);
			report_content.setText("");
			report_content.setInputType(InputType.TYPE_NULL);
			imm.hideSoftInputFromWindow(report_content.getWindowToken(), 0);
			break;
		case 4://侮辱诋毁
			seqing_icon.setVisibility(View.INVISIBLE);
			yaoyan_icon.setVisibility(View.INVISIBLE);
			eyiyingxiao_icon.setVisibility(View.INVISIBLE);
			wurudihui_icon.setVisibility(View.VISIBLE);
			qita_icon.setVisibility(View.INVISIBLE);
			report_content.setText("");
			report_content.setInputType(InputType.TYPE_NULL);
			imm.hideSoftInputFromWindow(report_content.getWindowToken(), 0);
			break;
		case 5://其他
			seqing_icon.setVisibility(View.INVISIBLE);
			yaoyan_icon.setVisibility(View.INVISIBLE);
			eyiyingxiao_icon.setVisibility(View.INVISIBLE);
			wurudihui_icon.setVisibility(View.INVISIBLE);
			qita_icon.setVisibility(View.VISIBLE);
			
			// Option 5 keeps existing text and makes the field a focusable, multi-line text input.
			report_content.setInputType(InputType.TYPE_CLASS_TEXT);
			report_content.setHorizontallyScrolling(false); 
			report_content.setSingleLine(false);  
			report_content.setFocusable(true);  
			report_content.setFocusableInTouchMode(true);  
			report_content.requestFocus();
			// The keyboard is requested 500 ms later from a Timer task rather than at once.
			Timer timer = new Timer();  
			timer.schedule(new TimerTask() {  
			        public void run() {  
			            InputMethodManager inputManager = (InputMethodManager)report_content  
			                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			            inputManager.showSoftInput(report_content, 0);  
			        }  
			    }, 500); 
			break;

		default:
			break;
		}
		
	}

	/**
	 * Public, and also called again from the relogin callback below with the same content.
	 */
	public void ReportTask(final String content) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("releateID", releateID);
		params.put("content", content);
		HttpUtil.get("post","https://203.0.113.10:806/AntWithPig/Common/ComplainReport",params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						 DialogHandlerServer.closeProgressDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// The return skips the closeProgressDialog at the end, so the dialog
							// stays up while the relogin and retry run; the retry's own callbacks
							// close it.
							if(status==-1){
								DataService.loginForOverTime(context, new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if(isSuccess){
											ReportTask(content);
										}
									}
								});
								return;
							}else{
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								// On success the screen finishes; otherwise the server's
								// data.value is shown and the user stays on it.
								if(status==0 && state){
									showMsg("举报成功");
									finish();
								}else{
									showMsg(dataObject.getString("value"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						 // Reached after success, after a server rejection and after a parse
						 // error, but not on the status -1 path.
						 DialogHandlerServer.closeProgressDialog();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still showing when the screen is destroyed mid-request.
		DialogHandlerServer.closeProgressDialog();
	}
}
