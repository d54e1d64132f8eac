/*
 * Registration screen that collects a phone number, SMS code, nickname, password typed twice,
 * optional invitation code, sex and agreement to the user protocol, then creates the account and
 * signs straight in. A tap on the code label sends the phone number to DataService.getCode; the
 * "next" button runs register(), which validates locally and posts the form. If registration
 * succeeds, login() is called with the same phone and password, caches the returned profile
 * through CacheUtils, signs into chat through HuanXinDataServerUtils if DemoHelper reports no
 * session, and forwards to SchoolListActivity. One shared DialogHandlerServer progress dialog is
 * opened before each request and closed in the callbacks and in onDestroy.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoHelper;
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
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.utils.SystemUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	@ViewInject(R.id.register_authcode_time)
	private TextView register_authcode_time;
	@ViewInject(R.id.choice_girl)
	private LinearLayout choice_girl;
	@ViewInject(R.id.choice_boy)
	private LinearLayout choice_boy;
	@ViewInject(R.id.choice_boy_gg)
	private ImageView choice_boy_gg;
	@ViewInject(R.id.choice_girl_gg)
	private ImageView choice_girl_gg;
	@ViewInject(R.id.check_btn)
	private LinearLayout check_btn;
	@ViewInject(R.id.check_icon)
	private ImageView check_icon;
	@ViewInject(R.id.register_phonenumber)
	private EditText register_phonenumber;
	@ViewInject(R.id.register_authcode)
	private EditText register_authcode;
	@ViewInject(R.id.register_nickname)
	private EditText register_nickname;
	@ViewInject(R.id.register_pwd)
	private EditText register_pwd;
	@ViewInject(R.id.register_pwds)
	private EditText register_pwds;
	@ViewInject(R.id.register_yq_phone)
	private EditText register_yq_phone;
	@ViewInject(R.id.xieyi_btn)
	private TextView xieyi_btn;
	/**
	 * Sent to the server as the Gender parameter; only the two choice handlers change it, so it
	 * stays 1 unless the girl option is tapped.
	 */
	private int sex = 1;// 1男，2女
	/**
	 * Starts true, so the protocol counts as accepted until check_btn is tapped; register()
	 * refuses to submit while it is false, and check_icon's visibility mirrors it.
	 */
	private boolean agreenXy = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asum_st_register);
		// Must run after setContentView so the @ViewInject fields resolve against the inflated
		// layout; initUi() dereferences them and would fail if called first.
		ViewUtils.inject(this);
		initUi();
	}

	private void initUi() {
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setText("下一步");
		bar_right_tv_btn.setOnClickListener(this);
		register_authcode_time.setOnClickListener(this);
		choice_girl.setOnClickListener(this);
		choice_boy.setOnClickListener(this);
		check_btn.setOnClickListener(this);
		xieyi_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_authcode_time:
			String telPhone = register_phonenumber.getText().toString();
			// Only the length is checked, and on the untrimmed text, so "13800000000" passes while
			// the same number with a trailing space (12 characters) is rejected.
			if (telPhone.length() == 11) {
				DialogHandlerServer
						.showProgressDialog(RegisterActivity.this, "获取验证码...");
				DataService.getCode(context,
						"https://203.0.113.10:806/AntWithPig/User/SendValidCode",
						telPhone, register_authcode_time);
			} else {
				showMsg("请输入有效的手机号码");
			}
			break;
		case R.id.choice_boy:
			sex = 1;
			updateSexChoice(sex);
			break;
		case R.id.choice_girl:
			sex = 2;
			updateSexChoice(sex);
			break;
		case R.id.check_btn:
			// Toggles acceptance and hides or shows the tick to match.
			if (agreenXy) {
				check_icon.setVisibility(View.INVISIBLE);
				agreenXy = false;
			} else {
				check_icon.setVisibility(View.VISIBLE);
				agreenXy = true;
			}
			break;
		case R.id.xieyi_btn:
			forwardRight(UserProtocolActivity.class);
			break;
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			register();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the chosen marker and removes the other with GONE; any value other than 1 or 2 leaves
	 * both markers unchanged.
	 */
	private void updateSexChoice(int sex) {
		switch (sex) {
		case 1:
			choice_boy_gg.setVisibility(View.VISIBLE);
			choice_girl_gg.setVisibility(View.GONE);
			break;
		case 2:
			choice_girl_gg.setVisibility(View.VISIBLE);
			choice_boy_gg.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void register() {
		final String phonenumber = register_phonenumber.getText().toString()
				.trim();
		final String authcode = register_authcode.getText().toString().trim();
		final String nickname = register_nickname.getText().toString().trim();
		final String pwd = register_pwd.getText().toString().trim();
		final String pwds = register_pwds.getText().toString().trim();
		final String yaoqing = register_yq_phone.getText().toString().trim();
		// Checks run in this order and only the first failure is reported; the invitation code is
		// never checked and is sent even when empty.
		if (phonenumber.length() != 11) {
			showMsg("请输入有效的手机号码");
		} else if (StringUtils.isEmpty(authcode)) {
			showMsg("请输入验证码");
		} else if (StringUtils.isEmpty(nickname)) {
			showMsg("请输入昵称");
		} else if (StringUtils.isEmpty(pwd)) {
			showMsg("请输入密码");
		} else if (!pwd.equals(pwds)) {
			showMsg("两次输入的密码不一致");
			// Only the confirmation field is cleared on a mismatch; the first password is kept.
			register_pwds.setText("");
		} else if (!agreenXy) {
			showMsg("同意蚁猪帮用户协议方可注册!");
		} else {
			DialogHandlerServer
					.showProgressDialog(RegisterActivity.this, "正在注册...");
			// Parameter names and casing are exactly what this request sends; sex goes as the int
			// 1 or 2.
			RequestParams params = new RequestParams();
			params.put("telPhone", phonenumber);
			params.put("password", pwd);
			params.put("validCode", authcode);
			params.put("invitationCode", yaoqing);
			params.put("Gender", sex);
			params.put("NickName", nickname);
			HttpUtil.get("post",
					"https://203.0.113.10:806/AntWithPig/User/Registy",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Toast.makeText(RegisterActivity.context, "网络异常，请检查您的网络",Toast.LENGTH_SHORT).show();
							DialogHandlerServer.closeProgressDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// The dialog is closed before parsing, so a parse error leaves no
							// spinner behind; login() then runs with no dialog of its own showing.
							DialogHandlerServer.closeProgressDialog();
							try {
								int status = response.getInt("status");
								 JSONObject dataObject = response
								 .getJSONObject("data");
								 boolean state=dataObject.getBoolean("state");
								 // Success needs both status 0 and data.state true; for example
								 // status 0 with state false shows data.value as the message.
								 if(status==0&&state){
									 // The trimmed password and phone are cached before login()
									 // runs, so they are stored even if that login later fails.
									 CacheUtils.putString(context, "Password",pwd);
									 CacheUtils.putString(context, "TelPhone",phonenumber);
									 login(phonenumber,pwd);
								 }else{
									 showMsg(dataObject.getString("value"));
								 }
								
							} catch (JSONException e) {
								// A malformed response is only printed; the user gets no message.
								e.printStackTrace();
							}

						}
					});
		}
	}

	/**
	 * Also reachable from outside, since it is public; it sends the cached "DeviceID", the device
	 * model, the OS version and appSystem "1". If the version name lookup throws, appVersion is
	 * simply left out of the request.
	 */
	public void login(final String userName, final String password) {
		String deviceID = CacheUtils.getString(context, "DeviceID");
		String deviceName = SystemUtils.getDeviceModel();
		String remarks = SystemUtils.getOSVersion();

		RequestParams params = new RequestParams();
		params.put("telphone", userName);
		params.put("pwd", password);
		params.put("token", deviceID);
		params.put("tokenName", deviceName);
		params.put("appSystem", "1");
		params.put("remarks", remarks);
		try {
			String appVersion = StringUtils.getCurrentVersionName(context);
			params.put("appVersion", appVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtil.get("post",
				"https://203.0.113.10:806/AntWithPig/User/Login", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(RegisterActivity.context, "网络异常，请检查您的网络",Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Uses the same status 0 plus state true rule as registration.
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");
								JSONObject myUserInfoObject = valueObject
										.getJSONObject("myUserInfo");

								// Each getString/getInt/getBoolean throws JSONException when its
								// key is missing, which jumps to the catch and skips all caching
								// and navigation below.
								String Name = myUserInfoObject
										.getString("Name");
								String NickName = myUserInfoObject
										.getString("NickName");

								String SchoolId = myUserInfoObject
										.getString("SchoolId");
								boolean IsStudent = myUserInfoObject
										.getBoolean("IsStudent");

								String ID = myUserInfoObject.getString("ID");
								String HeadImg = myUserInfoObject
										.getString("HeadImg");
								String TelPhone = myUserInfoObject
										.getString("TelPhone");
								String ZhiFuBao = myUserInfoObject
										.getString("Email");
								int Gender = myUserInfoObject.getInt("Gender");
								String Password = myUserInfoObject
										.getString("Password");

								String chatroomid = valueObject
										.getString("chatroomid");
								String SingleTaskFee = valueObject
										.getString("SingleTaskFee");
								String MultiTaskFee = valueObject
										.getString("MultiTaskFee");
								String RadarFee = valueObject
										.getString("RadarFee");
								String SchoolName = valueObject
										.getString("SchoolName");
								String hasNewAvatorInfo = valueObject
										.getString("hasNewAvatorInfo");

								boolean bAlreadySetPassword = valueObject
										.getBoolean("bAlreadySetPassword");

								// Profile values are stored under these cache keys: "IsLogin" is
								// set to "1", the Email field is stored under "ZhiFuBao", and
								// Gender is stored as a string under "Sex", so 2 becomes "2".
								CacheUtils.putString(context, "PasswordCode",
										Password);
								CacheUtils.putString(context, "IsLogin", "1");
								CacheUtils.putString(context, "UserID", ID);
								CacheUtils.putString(context, "ZhiFuBao",
										ZhiFuBao);
								CacheUtils.putString(context, "TelPhone",
										TelPhone);
								CacheUtils.putString(context, "NickName",
										NickName);
								CacheUtils.putString(context, "Name", Name);
								CacheUtils
										.putString(context, "HeadImg", HeadImg);

								CacheUtils.putBoolean(context, "IsStudent",
										IsStudent);

								CacheUtils
										.putString(context, "SchoolID",
												SchoolId);

								CacheUtils.putString(context, "SchoolName",
										SchoolName);

								CacheUtils.putString(context,
										"SingleTaskFee", SingleTaskFee);
								CacheUtils.putString(context, "MultiTaskFee",
										MultiTaskFee);
								CacheUtils.putString(context, "RadarFee",
										RadarFee);
								CacheUtils.putString(context, "Sex", Gender
										+ "");
								CacheUtils.putString(context,
										"SchoolChatNo", chatroomid);
								CacheUtils.putString(context, "HasNewAvatorInfo",hasNewAvatorInfo);
								CacheUtils.putBoolean(context, "BAlreadySetPassword",bAlreadySetPassword);				
								// The dialog is closed before the chat login and screen change;
								// chat login is skipped when DemoHelper already reports a
								// logged-in session.
								DialogHandlerServer.closeProgressDialog();
								if (!DemoHelper.getInstance().isLoggedIn()) {
									HuanXinDataServerUtils.loginHX(context);
								}
								forwardRight(SchoolListActivity.class);
								commingFinish();
							} else {
								// Shows the server's data.value text, then closes the dialog.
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
		// Closes the shared dialog so it does not outlive this screen when the activity is
		// destroyed while a request is pending.
		DialogHandlerServer.closeProgressDialog();
	}
}
