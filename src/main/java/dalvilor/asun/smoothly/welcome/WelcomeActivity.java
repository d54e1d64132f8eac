/*
 * Splash screen that decides where the app goes on launch. On resume it checks the network. With
 * no connection it offers the system wireless settings or a jump to MenuActivity. With a
 * connection it requests two type lists and, if the cache marks a prior login, logs in again with
 * the cached phone and password. Every login outcome ends in intoHomeActivity, which fades the
 * layout in and, 2000 ms later, opens the first-run page or MenuActivity.
 */
package dalvilor.asun.smoothly.welcome;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.base.BaseApplication;
import dalvilor.asun.smoothly.bean.RecordEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.services.UploadService;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;
import dalvilor.asun.smoothly.utils.JsonDbUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.utils.SystemUtils;
import dalvilor.asun.smoothly.utils.UIUtils;

/**
 * 功 能：欢迎页
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * Delay in milliseconds between the end of the fade animation and the next screen opening.
	 */
	private static int TIME = 2000;
	private View view;
	private Animation animation;
	// 网络状态管理对象
	private NetManager netManager;
	// 已开始登录或跳转（回到前台时不再重复）
	private boolean started;
	/**
	 * Holds the delayed navigation task posted in intoHomeActivity so onDestroy can remove it from
	 * the shared UI handler.
	 */
	private Runnable next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_main, null);
		setContentView(view);
		netManager = new NetManager(this);
		CacheUtils.putString(context, "ISBACK", "1");
		BaseApplication.isComming = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// started is set only once the network check passes. After the no-network dialog sends the
		// user to settings and they return, into() runs again and rechecks the connection.
		if (!started) {
			into();
		}
		JPushInterface.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending navigation if the activity is destroyed during the 2000 ms wait, so
		// no screen opens afterwards.
		UIUtils.getHandler().removeCallbacks(next);
	}

	/**
	 * 功 能：跳转
	 * */
	private void into() {
		if (netManager.isOpenNetwork()) {
			started = true;
			// Both requests go out before the login decision, so they run whether or not an
			// automatic login follows.
			DataService.getRadarInfoTypesUrl(context);
			DataService.getWalletTradeTypesUrl(context);
			String isLogin = CacheUtils.getString(context, "IsLogin");
			// Automatic login happens only when the cache holds exactly "1", which the success
			// path of login writes; a missing key or any other value goes straight to
			// intoHomeActivity.
			if (isLogin != null && isLogin.equals("1")) {
				String TelPhone = CacheUtils.getString(context, "TelPhone");
				String Password = CacheUtils.getString(context, "Password");
				login(TelPhone, Password);
			} else {
				intoHomeActivity();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("没有可用的网络");
			builder.setMessage("是否对网络进行设置?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent intent;
						String sdkVersion = android.os.Build.VERSION.SDK;
						// API levels above 10 open wireless settings by action, while older ones
						// target the settings component directly; any failure to start it is
						// caught and printed so the click cannot crash the app.
						if (Integer.valueOf(sdkVersion) > 10) {
							intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction(Intent.ACTION_VIEW);
						}
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining skips the type requests and login and goes straight to
					// MenuActivity.
					forwardRight(MenuActivity.class);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
			builder.show();
		}

	}

	/**
	 * 功 能：跳转到主页面
	 * */
	public void intoHomeActivity() {
		animation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.alpha);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				UIUtils.getHandler().postDelayed(next = new Runnable() {
					@Override
					public void run() {
						final String IsFirstComming = CacheUtils.getString(context, "IsFirstComming");
						// An empty or missing IsFirstComming value opens FirstCommingPageActivity;
						// any stored value leads to MenuActivity.
						if (StringUtils.isEmpty(IsFirstComming)) {
							forwardRight(FirstCommingPageActivity.class);
							commingFinish();
						} else {
							forwardRight(MenuActivity.class);
							commingFinish();
						}
					}
				}, TIME);
			}
		});
		view.startAnimation(animation);// 开始动画
	}

	/**
	 * 功 能：登录
	 * */
	public void login(String userName, String password) {
		// The request carries the cached DeviceID as token, the device model as tokenName and the
		// OS version as remarks; if the version name cannot be read, appVersion is left out and
		// the request is still sent.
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
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/Login", params, new JsonHttpResponseHandler() {

			// Each failure overload, whatever shape the error body has, continues to
			// intoHomeActivity so a failed login still moves on.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// 发送失败
				intoHomeActivity();
			}
			
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				intoHomeActivity();
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				intoHomeActivity();
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
					// Login counts only when top-level status is 0 and data.state is true; any
					// other combination skips caching and still navigates.
					if (status == 0 && state) {
						// Runs before the profile fields are read, so queued posts are resubmitted
						// even if a later missing key throws JSONException.
						checkSS();// 检查发送失败的说说，然后重新发布
						// Every field is read before any cache write, so a missing key jumps to
						// the catch block with the cache unchanged.
						JSONObject valueObject = dataObject.getJSONObject("value");
						JSONObject myUserInfoObject = valueObject.getJSONObject("myUserInfo");
						final String NickName = myUserInfoObject.getString("NickName");
						final String Name = myUserInfoObject.getString("Name");
						final String SchoolId = myUserInfoObject.getString("SchoolId");
						final boolean IsStudent = myUserInfoObject.getBoolean("IsStudent");
						final String ID = myUserInfoObject.getString("ID");
						final String HeadImg = myUserInfoObject.getString("HeadImg");
						final String TelPhone = myUserInfoObject.getString("TelPhone");
						// The response's Email field is what gets stored under the ZhiFuBao key.
						final String ZhiFuBao = myUserInfoObject.getString("Email");
						final int Gender = myUserInfoObject.getInt("Gender");
						final String Password = myUserInfoObject.getString("Password");
						final String chatroomid = valueObject.getString("chatroomid");
						final String SingleTaskFee = valueObject.getString("SingleTaskFee");
						final String MultiTaskFee = valueObject.getString("MultiTaskFee");
						final String RadarFee = valueObject.getString("RadarFee");
						final String SchoolName = valueObject.getString("SchoolName");
						final String hasNewAvatorInfo = valueObject.getString("hasNewAvatorInfo");
						final boolean bAlreadySetPassword = valueObject.getBoolean("bAlreadySetPassword");
						
						// The returned password is stored as PasswordCode; the Password key that
						// into() reads for automatic login is not rewritten here.
						CacheUtils.putString(context, "PasswordCode", Password);
						CacheUtils.putString(context, "IsLogin", "1");// 表示登陆成功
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
						// Gender arrives as an int and is cached as its string form, for example 1
						// becomes "1".
						CacheUtils.putString(context, "Sex", Gender + "");
						CacheUtils.putString(context, "SchoolChatNo", chatroomid);
						CacheUtils.putString(context, "HasNewAvatorInfo", hasNewAvatorInfo);// 有无头像描述信息
						CacheUtils.putBoolean(context, "BAlreadySetPassword", bAlreadySetPassword);
						// Without a logged-in chat session, HuanXinDataServerUtils.loginHX is
						// called; otherwise the existing session reloads all groups and
						// conversations.
						if (!DemoHelper.getInstance().isLoggedIn()) {
							HuanXinDataServerUtils.loginHX(context);
						} else {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
						}
						intoHomeActivity();
					} else {
						intoHomeActivity();
					}
				} catch (JSONException e) {
					// Malformed or incomplete JSON ends the same way as a rejected login.
					intoHomeActivity();
				}
			};
		});
	}

	/**
	 * 功 能：检查发送失败的说说，然后重新发布
	 * */
	private void checkSS() {
		// Starts one UploadService per stored record, passing its record ID and image paths; a
		// null or empty list starts nothing.
		List<RecordEntity> localData = JsonDbUtils.getAllDataForPublishTalk(context);
		if (localData != null && localData.size() > 0) {
			for (int i = 0; i < localData.size(); i++) {
				Intent intent = new Intent(this, UploadService.class);
				intent.putExtra("ID", localData.get(i).getRecordID());
				// getIssuerImages must return an ArrayList, or this cast throws
				// ClassCastException.
				intent.putExtra("mPaths", (ArrayList<String>) localData.get(i).getIssuerImages());
				startService(intent);
			}
		} else {
			return;
		}
	}
}
