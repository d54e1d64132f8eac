/*
 * Resets a forgotten password in two server steps. The phone field is prefilled from the cached
 * "TelPhone" value, and tapping the timer view asks the server to send a verification code.
 * Tapping "完成" checks the fields and sends the code for validation. Only when that reply has
 * status 0 and data.state true does sendNewPwd send the same code with the new password. A
 * progress dialog opens before each request and stays open across both steps; it closes on each
 * failure or rejection and again in onDestroy.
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
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;

	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;

	@ViewInject(R.id.forget_authcode)
	private EditText forget_authcode;
	@ViewInject(R.id.forget_authcode_time)
	private TextView forget_authcode_time;
	@ViewInject(R.id.forget_phonenumber)
	private EditText forget_phonenumber;
	@ViewInject(R.id.forget_pwd)
	private EditText forget_pwd;
	@ViewInject(R.id.forget_pwds)
	private EditText forget_pwds;
	/**
	 * Holds the cached phone number read in initUi; forgetPwd reads the field again into a local
	 * of the same name instead of using this.
	 */
	private String telPhone;

	@Override
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asum_st_forgetpwd);
		ViewUtils.inject(this);
		initUi();
	}

	private void initUi() {
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setText("完成");
		bar_right_tv_btn.setOnClickListener(this);
		forget_authcode_time.setOnClickListener(this);

		//获取缓存的电话号
		telPhone = CacheUtils.getString(this, "TelPhone");
		forget_phonenumber.setText(telPhone);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_authcode_time:
			String phone = forget_phonenumber.getText().toString().trim();
			// Only the length of the trimmed text is checked, so any 11-character entry such as
			// "13800000000" passes and anything else shows a message without a request.
			if (phone.length() == 11) {
				DialogHandlerServer.showProgressDialog(this, "获取验证码...");
				// The timer view is passed along with the phone number, so getCode receives the
				// view it was triggered from.
				DataService.getCode(context, "https://203.0.113.10:806/AntWithPig/User/SendForgetPasswordValid",
						phone, forget_authcode_time);
			} else {
				showMsg("请输入有效的手机号码");
			}
			break;
		case R.id.bar_left_btn:// 结束当前activity
			finish();
			break;
		case R.id.bar_right_tv_btn:
			forgetPwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order (phone, code, matching passwords) and stop at the first failure; a
	 * mismatch clears only the confirmation field, leaving the first password as typed.
	 */
	private void forgetPwd() {
		final String telPhone = forget_phonenumber.getText().toString();
		final String authCode = forget_authcode.getText().toString();
		final String pwd = forget_pwd.getText().toString();
		String pwds = forget_pwds.getText().toString();
		if (StringUtils.isEmpty(telPhone)) {
			showMsg("请输入电话号码");
			return;
		}
		if (StringUtils.isEmpty(authCode)) {
			showMsg("请输入验证码");
			return;
		}
		if (!pwd.equals(pwds)) {
			showMsg("密码不一致，请重新填写");
			forget_pwds.setText("");
			return;
		}
		DialogHandlerServer.showProgressDialog(this, "请稍等...");
		RequestParams params = new RequestParams();
		params.put("validCode", authCode);
		// The first step sends only the verification code; the phone number entered above is not
		// part of the request.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/CheckForgetPasswordValid", params,
				new JsonHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// The reply must carry an int "status" and a "data" object with a
							// boolean "state"; if a key is absent, the JSONException is only
							// printed and the dialog is not closed here, leaving onDestroy to
							// close it.
							final int status = response.getInt("status");
							JSONObject dataObject = response.getJSONObject("data");

							final boolean state = dataObject.getBoolean("state");

							if (status == 0 && state == true) {
								//密码重置
								sendNewPwd(authCode, pwd);
							} else {
								showMsg(dataObject.getString("value"));
								DialogHandlerServer.closeProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Sends the already-validated code together with the new password; it is called only from the
	 * first step's success path.
	 */
	protected void sendNewPwd(String authCode, String pwd) {

		//网络请求
		RequestParams params = new RequestParams();
		params.put("validCode", authCode);
		params.put("newPassword", pwd);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/ResetPassword", params,
				new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				DialogHandlerServer.closeProgressDialog();
			}

			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
					if (status == 0 && state == true) {
						DialogHandlerServer.closeProgressDialog();
						// The dialog closes before LoginActivity opens, and finish removes this
						// screen so Back does not return to it.
						forwardRight(LoginActivity.class);
						showMsg(dataObject.getString("value"));
						finish();
					} else {
						showMsg(dataObject.getString("value"));
						DialogHandlerServer.closeProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if the activity ends while a request is still pending.
		DialogHandlerServer.closeProgressDialog();
	}

}
