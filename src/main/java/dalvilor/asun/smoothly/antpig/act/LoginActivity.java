/*
 * Shows the phone-and-password login screen and, when the server accepts the credentials, caches
 * the returned user profile and fees through CacheUtils. onCreate first clears the cached IsLogin
 * and UserID, so opening this screen counts as logged out until a login succeeds. The "loginType"
 * extra picks the flow: when it is present, the left bar button just closes the screen and success
 * only finishes it, returning to the caller; when it is absent, the left text opens
 * SchoolListActivity and success opens MenuActivity. onResume pre-fills the phone field from the
 * TelPhone value that a successful login stores.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.utils.SystemUtils;
import dalvilor.asun.smoothly.utils.UIUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_left_tv)
	private TextView bar_left_tv;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;

	@ViewInject(R.id.username_et)
	private EditText username_et;
	@ViewInject(R.id.password_et)
	private EditText password_et;

	@ViewInject(R.id.login_register_tv)
	private TextView login_register_tv;
	@ViewInject(R.id.login_forget_tv)
	private TextView login_forget_tv;

	@ViewInject(R.id.qq_login_btn)
	private ImageView qq_login_btn;
	@ViewInject(R.id.wx_login_btn)
	private ImageView wx_login_btn;
	InputMethodManager imm;
	/**
	 * Null when the screen is opened without the "loginType" extra. Any non-null value, even an
	 * empty one, selects the return-to-caller flow.
	 */
	String loginType;
	private String telPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asum_st_login);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ViewUtils.inject(this);
		loginType = getIntent().getStringExtra("loginType");
		// The local login flags are reset before the UI is built, so code reading IsLogin sees "0"
		// for as long as this screen is open without a successful login.
		CacheUtils.putString(context, "IsLogin", "0");
		CacheUtils.putString(context, "UserID", "");
		initUi();
	}

	private void initUi() {
		// -----------------头部布局
		bar_center_title.setVisibility(View.VISIBLE);
		bar_center_title.setText(UIUtils.getString(R.string.app_name));
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setText(UIUtils.getString(R.string.title_login));
		bar_right_tv_btn.setOnClickListener(this);
		// -----------------------中间布局
		login_register_tv.setOnClickListener(this);
		login_forget_tv.setOnClickListener(this);
		wx_login_btn.setOnClickListener(this);
		qq_login_btn.setOnClickListener(this);
		// Only one of the two left-bar views is shown and given a listener, matching the two cases
		// handled in onClick.
		if (loginType != null) {
			bar_left_btn.setVisibility(View.VISIBLE);
			bar_left_btn.setOnClickListener(this);
		} else {
			bar_left_tv.setVisibility(View.VISIBLE);
			bar_left_tv.setText(UIUtils.getString(R.string.title_login_left_tv1));
			bar_left_tv.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so a phone number cached by an earlier login refills the
		// field each time the screen returns. Any text already typed is overwritten.
		telPhone = CacheUtils.getString(this, "TelPhone");
		if (!StringUtils.isEmpty(telPhone)){
			this.username_et.setText(telPhone);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if the activity goes away while a login request is still
		// running.
		DialogHandlerServer.closeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_register_tv:
			forwardRight(RegisterActivity.class);
			break;
		case R.id.login_forget_tv:
			forwardRight(FindPwdActivity.class);
			break;
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_left_tv:
			forwardRight(SchoolListActivity.class);
			break;
		case R.id.bar_right_tv_btn:
			String username = username_et.getText().toString();
			String password = password_et.getText().toString();
			// Only empty strings are rejected. Input made of whitespace is sent as it is.
			if (username.equals("") || password.equals("")) {
				showMsg("请输入您的帐号/密码");
			} else {
				imm.hideSoftInputFromWindow(username_et.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(password_et.getWindowToken(), 0);
				login(username, password);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the credentials with device details through HttpUtil.get using the "post" method
	 * argument, and handles the JSON reply in callbacks that close the progress dialog on every
	 * path.
	 */
	public void login(final String userName, final String password) {
		DialogHandlerServer.showProgressDialog(this, "正在登录...");
		String DeviceID = CacheUtils.getString(context, "DeviceID");
		String DeviceModel = SystemUtils.getDeviceModel();
		String OSVersion = SystemUtils.getOSVersion();
		RequestParams params = new RequestParams();
		params.put("telphone", userName);
		params.put("pwd", password);
		params.put("token", DeviceID);
		params.put("tokenName", DeviceModel);
		params.put("appSystem", "1");
		params.put("remarks", OSVersion);

		// If the version name cannot be read, the request is sent without appVersion instead of
		// being cancelled.
		try {
			String appVersion = StringUtils.getCurrentVersionName(context);
			params.put("appVersion", appVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/Login", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// Success needs both status == 0 and data.state true. Any other
							// combination shows data.value as a message.
							int status = response.getInt("status");
							JSONObject dataObject = response.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state == true) {
								JSONObject valueObject = dataObject.getJSONObject("value");
								JSONObject myUserInfoObject = valueObject.getJSONObject("myUserInfo");
								String Name = myUserInfoObject.getString("Name");
								String NickName = myUserInfoObject.getString("NickName");
								String SchoolId = myUserInfoObject.getString("SchoolId");
								boolean IsStudent = myUserInfoObject.getBoolean("IsStudent");
								String ID = myUserInfoObject.getString("ID");
								String HeadImg = myUserInfoObject.getString("HeadImg");
								String TelPhone = myUserInfoObject.getString("TelPhone");
								String ZhiFuBao = myUserInfoObject.getString("Email");
								int Gender = myUserInfoObject.getInt("Gender");
								String Password = myUserInfoObject.getString("Password");
								String SingleTaskFee = valueObject.getString("SingleTaskFee");
								String MultiTaskFee = valueObject.getString("MultiTaskFee");
								String RadarFee = valueObject.getString("RadarFee");
								String SchoolName = valueObject.getString("SchoolName");
								String chatroomid = valueObject.getString("chatroomid");
								String hasNewAvatorInfo = valueObject.getString("hasNewAvatorInfo");
								// Every field is read before the first cache write. A missing key
								// throws JSONException first, so a bad reply leaves the cache as
								// onCreate set it, with no partial profile stored.
								boolean bAlreadySetPassword = valueObject.getBoolean("bAlreadySetPassword");
								CacheUtils.putString(context, "PasswordCode", Password);
								// Two password forms are stored: "PasswordCode" holds the value
								// from the server response, and "Password" holds the text the user
								// typed.
								CacheUtils.putString(context, "Password", password);
								CacheUtils.putString(context, "IsLogin", "1");
								CacheUtils.putString(context, "UserID", ID);
								CacheUtils.putString(context, "ZhiFuBao", ZhiFuBao);
								CacheUtils.putString(context, "TelPhone", TelPhone);
								CacheUtils.putString(context, "NickName", NickName);
								CacheUtils.putString(context, "Name", Name);
								CacheUtils.putString(context, "HeadImg", HeadImg);
								CacheUtils.putBoolean(context, "IsStudent", IsStudent);
								CacheUtils.putString(context, "SchoolID", SchoolId);
								CacheUtils.putString(context, "SchoolName", SchoolName);
								CacheUtils.putString(context, "SingleTaskFee", SingleTaskFee);
								CacheUtils.putString(context, "MultiTaskFee", MultiTaskFee);
								CacheUtils.putString(context, "RadarFee", RadarFee);
								CacheUtils.putString(context, "Sex", Gender + "");
								CacheUtils.putString(context, "SchoolChatNo", chatroomid);
								CacheUtils.putString(context, "HasNewAvatorInfo", hasNewAvatorInfo);
								CacheUtils.putBoolean(context, "BAlreadySetPassword", bAlreadySetPassword);
								// The chat login through loginHX is started only when DemoHelper
								// does not already report a session, so a second login does not
								// repeat it.
								if (!DemoHelper.getInstance().isLoggedIn()) {
									HuanXinDataServerUtils.loginHX(context);
								}
								DialogHandlerServer.closeProgressDialog();
								// Both branches end with commingFinish. They differ only in
								// whether MenuActivity is opened first.
								if (loginType != null) {
									commingFinish();
								} else {
									forwardRight(MenuActivity.class);
									commingFinish();
								}
							} else {
								showMsg(dataObject.getString("value"));
								DialogHandlerServer.closeProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showMsg("服务器数据异常");
							DialogHandlerServer.closeProgressDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							org.json.JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						// The string-body failure is passed to the JSON overload, so both failure
						// kinds show the same network toast and close the dialog.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

				});

	}

	private long exitTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is handled on ACTION_DOWN and the event is consumed, so finish runs once.
		// Other keys and the matching up event go through the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
