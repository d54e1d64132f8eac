/*
 * First step of resetting the pay password. The user asks for a phone code through
 * DataService.getCode, then taps next to post the entered code for checking. On success the
 * reply's Email is passed as an extra to WalletResetPayPasswordTwoStepActivity, and commingFinish
 * is called on this screen. Server errors show data.value; network failures show a toast.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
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

/**
 * 重置支付密码 
 *
 */
public class WalletResetPayPasswordOneStepActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 返回
	 */
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	
	/**
	 * 中间标题文字
	 */
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	
	/**
	 * 右边文字
	 */
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	
	/**
	 * 输入的验证码
	 */
	@ViewInject(R.id.resetpassword_code)
	private EditText resetpassword_code;
	
	
	/**
	 * 获取验证码
	 */
	@ViewInject(R.id.resetpassword_authcode_time)
	private TextView resetpassword_authcode_time;
	
	
	/**
	 * 界面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_reset_paypassword_one_step_layout);
		//初始化ioc布局
		ViewUtils.inject(this);
		// InitUi uses the injected views, so it must follow ViewUtils.inject.
		InitUi();
	}

	/**
	 * 初始化布局
	 */
	private void InitUi() {
		bar_center_title.setVisibility(View.VISIBLE);
		//返回 
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		//中间标题 
		bar_center_title.setText("重置支付密码");
		//右边文字
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("下一步");
		//发送验证码的点击事件
		resetpassword_authcode_time.setOnClickListener(this);
		
	}
	
	//事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.bar_left_btn:
			finish();
			break;

		//下一步
		case R.id.bar_right_tv_btn:
			
			final String telCode = resetpassword_code.getText().toString().trim();
			if (telCode.equals("")) {
				showMsg("请输入手机验证码!");
				break;
			}
			
			// Only an empty code is refused before the request; the trimmed text is sent as is.
			checkResetPayValidCodeUrl(telCode);
			
			break;
			
		//获取验证码
		case R.id.resetpassword_authcode_time:
			
			// The dialog is shown before DataService.getCode is called with the send endpoint, a
			// null third argument and the countdown view itself.
			DialogHandlerServer.showProgressDialog(WalletResetPayPasswordOneStepActivity.this, "获取验证码...");
			//获取验证码
			DataService.getCode(context, "https://203.0.113.10:806/AntWithPig/Wallet/sendResetPayValidCode", null, resetpassword_authcode_time);
			
			break;
			
		default:
			break;
		}
	}
	
	
	
	/**
	 * 服务器请求数据
	 */
	public void checkResetPayValidCodeUrl(String resetPayPhoneCode) {
		RequestParams params = new RequestParams();
		//验证码
		params.put("resetPayPhoneCode", resetPayPhoneCode);
		String url = "https://203.0.113.10:806/AntWithPig/Wallet/checkResetPayValidCode";
		HttpUtil.get("post", url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				DialogHandlerServer.closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				//关闭菊花
				DialogHandlerServer.closeProgressDialog();
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");

					// Needs both status 0 and data.state true. Otherwise data.value is shown and
					// the user stays on this step.
					if (status == 0 && state) {
						//请求成功获取邮箱地址
					    JSONObject value = dataObject.getJSONObject("value");
					    // A missing Email throws JSONException and no navigation happens.
					    String email = value.getString("Email");
					    
					    //跳转第二步，信息丢过去
					    Intent direct = new Intent(WalletResetPayPasswordOneStepActivity.this, WalletResetPayPasswordTwoStepActivity.class);
						direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						direct.putExtra("email", email);
					    startActivity(direct);
					    // Called only after the second step is launched. Failure paths keep this
					    // screen open for another try.
					    commingFinish();
						
					} else {
						showMsg(dataObject.getString("value"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	
}
