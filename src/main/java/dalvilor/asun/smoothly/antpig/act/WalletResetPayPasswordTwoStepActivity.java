/*
 * Second step of resetting the payment password: the user types an emailed verification code, and
 * the server checks it before the third step opens. The hint can name the mailbox taken from the
 * intent's "email" extra. Tapping the time label asks for a new code through DataService.getCode.
 * When checkMailCodeUrl succeeds it starts WalletResetPayPasswordThreeStepActivity and then calls
 * commingFinish; otherwise it shows a toast or the server's message.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 钱包_重置支付密码第二步
 */
public class WalletResetPayPasswordTwoStepActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	
	@ViewInject(R.id.emai_hint_tv)
	private TextView emai_hint_tv;
	@ViewInject(R.id.resetpassword_emailcode)
	private EditText resetpassword_emailcode;
	@ViewInject(R.id.resetpassword_email_authcode_time)
	private TextView resetpassword_email_authcode_time;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_reset_paypassword_two_step_layout);
		ViewUtils.inject(this);
		InitUi();
		// This runs after inject and InitUi because it writes into emai_hint_tv.
		getIntentData();
	}

	/**
	 * When the "email" extra is empty by StringUtils.isEmpty, the layout's own hint is kept;
	 * otherwise the hint tells the user to look in that mailbox for the code, valid for one hour,
	 * and to check the spam folder.
	 */
	private void getIntentData() {
		String email=getIntent().getStringExtra("email");
		if(StringUtils.isEmpty(email)){
			return;
		}
		emai_hint_tv.setText("请使用邮箱"+email+"查收邮箱验证码，1小时候内有效。如若未收到请留意是否被置入垃圾邮件中。");
	}
	
	private void InitUi() {
		bar_center_title.setVisibility(View.VISIBLE);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setText("请输入邮箱验证码");
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("下一步");
		
		resetpassword_email_authcode_time.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			String emailCode=resetpassword_emailcode.getText().toString().trim();
			// A blank or whitespace-only code is rejected here, before any request is made.
			if(emailCode.equals("")){
				showMsg("请输入邮箱验证码!");
				return;
			}
			checkMailCodeUrl(emailCode);
			break;
		case R.id.resetpassword_email_authcode_time:
			// The tapped label itself is passed to DataService.getCode, with null as its
			// parameters.
			DialogHandlerServer.showProgressDialog(WalletResetPayPasswordTwoStepActivity.this,"获取验证码...");
			DataService.getCode(context,"https://203.0.113.10:806/AntWithPig/Wallet/sendEmailValidCode", null, resetpassword_email_authcode_time);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Posts the code as "validCode". Success needs status 0 and data.state true; only then is step
	 * three opened, with no extras passed to it. Otherwise data.value is shown and the code field
	 * keeps its text, so the user can edit it and retry.
	 */
	public void checkMailCodeUrl(String validCode) {
		RequestParams params = new RequestParams();
		params.put("validCode", validCode);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Wallet/checkMailCode", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络",Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						DialogHandlerServer.closeProgressDialog();
						try {
							int status=response.getInt("status");
							JSONObject dataObject=response.getJSONObject("data");
							boolean state=dataObject.getBoolean("state");
							if(status==0 && state){
								forwardRight(WalletResetPayPasswordThreeStepActivity.class);
								commingFinish();
							}else{
								showMsg(dataObject.getString("value"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
