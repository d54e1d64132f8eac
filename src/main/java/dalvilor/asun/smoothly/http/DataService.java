/*
 * Static helpers that send form requests through HttpUtil and turn the JSON replies into cached
 * values, screen updates and navigation. Every reply is read as a top-level status plus a data
 * object holding state and value. Success needs status 0 and state true, and value then carries
 * either the payload or an error text or object. login copies the server profile into CacheUtils
 * for other screens to read. loginForOverTime signs in again from cached credentials and reports
 * through LoginListener, which the crowdfunding, withdraw and wallet-pay calls use to repeat
 * themselves when status is -1. Many handlers close the progress dialog their caller opened and
 * cast the context to BaseActivity or a specific activity, so callers must pass such an activity.
 */
package dalvilor.asun.smoothly.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.act.AllTheChipsManagerActivity;
import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.BoundZfbPageActivity;
import dalvilor.asun.smoothly.antpig.act.ClassicInfoManagerActivity;
import dalvilor.asun.smoothly.antpig.act.PayPageActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalEditPageActivity;
import dalvilor.asun.smoothly.antpig.act.WalletIndexActivity;
import dalvilor.asun.smoothly.antpig.act.WalletSetPayPasswordActivity;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.utils.SystemUtils;
import dalvilor.asun.smoothly.utils.UIUtils;

/**
 * Keeps no fields; everything shared between calls lives in CacheUtils keys and the static
 * WalletIndexActivity.isRefreshPage flag.
 */
public class DataService {

	/**
	 * Signs in again from the phone and password already cached, plus device details, and only
	 * reports a success flag; it does not rewrite the cached profile the way login does. If the
	 * request fails or the reply lacks a field, the listener is never called, so a caller's retry
	 * simply does not happen.
	 */
	public static void loginForOverTime(final Context context,
			final LoginListener listener) {
		String userName = CacheUtils.getString(context, "TelPhone");
		String password = CacheUtils.getString(context, "Password");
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
		// If the version name cannot be read, the request still goes out, only without appVersion.
		try {
			String appVersion = StringUtils.getCurrentVersionName(context);
			params.put("appVersion", appVersion);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/Login", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// Both checks must pass: status 0 with state false, or state true with
							// any non-zero status, reports false.
							if (status == 0 && state) {
								// 登录成功
								listener.loginSuccess(true);
							} else {
								listener.loginSuccess(false);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					};
				});
	}

	/**
	 * Uses the same endpoint as loginForOverTime but sends fewer fields and takes the model
	 * directly from Build.MODEL. Only a successful reply changes the cache; failures and error
	 * replies leave it as it was.
	 */
	public static void login(final Context context) {

		String userName = CacheUtils.getString(context, "TelPhone");
		String password = CacheUtils.getString(context, "Password");
		String deviceID = CacheUtils.getString(context, "DeviceID");
		String deviceName = android.os.Build.MODEL;

		RequestParams params = new RequestParams();
		params.put("telphone", userName);
		params.put("pwd", password);
		params.put("token", deviceID);
		params.put("tokenName", deviceName);

		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/Login", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state) {
								// 登录成功
								JSONObject valueObject = dataObject.getJSONObject("value");
								JSONObject myUserInfoObject = valueObject.getJSONObject("myUserInfo");
								String NickName = myUserInfoObject.getString("NickName");
								String Name = myUserInfoObject.getString("Name");
								String SchoolId = myUserInfoObject
										.getString("SchoolId");
								boolean IsStudent = myUserInfoObject
										.getBoolean("IsStudent");
								String ID = myUserInfoObject.getString("ID");
								String HeadImg = myUserInfoObject
										.getString("HeadImg");
								String TelPhone = myUserInfoObject
										.getString("TelPhone");
								// The value cached under ZhiFuBao is taken from the reply's Email
								// field.
								String ZhiFuBao = myUserInfoObject
										.getString("Email");
								int Gender = myUserInfoObject.getInt("Gender");
								String Password = myUserInfoObject
										.getString("Password");
								String chatroomid = valueObject.getString(
										"chatroomid");
								String SingleTaskFee = valueObject
										.getString("SingleTaskFee");
								String MultiTaskFee = valueObject
										.getString("MultiTaskFee");
								String RadarFee = valueObject
										.getString("RadarFee");
								String SchoolName = valueObject
										.getString("SchoolName");
								String hasNewAvatorInfo = valueObject.getString("hasNewAvatorInfo");
								boolean bAlreadySetPassword = valueObject
										.getBoolean("bAlreadySetPassword");
								
								// 将数据存入sp中
								CacheUtils.putString(context,
										"PasswordCode", Password);
								// The password from the reply is stored under PasswordCode, a
								// different key from the Password key that both login methods
								// send. IsLogin is the string 1, not a boolean.
								CacheUtils.putString(context, "IsLogin", "1");
								CacheUtils.putString(context, "UserID", ID);
								CacheUtils.putString(context, "ZhiFuBao",
										ZhiFuBao);
								CacheUtils.putString(context, "TelPhone",
										TelPhone);
								CacheUtils
										.putString(context, "NickName", NickName);
								CacheUtils.putString(context, "Name", Name);
								CacheUtils.putString(context,
										"HeadImg", HeadImg);
								CacheUtils.putBoolean(context, "IsStudent",
										IsStudent);
								CacheUtils.putString(context, "SchoolID",
										SchoolId);
								CacheUtils.putString(context, "SchoolName",
										SchoolName);
								CacheUtils.putString(context,
										"SingleTaskFee", SingleTaskFee);
								CacheUtils.putString(context, "MultiTaskFee",
										MultiTaskFee);
								CacheUtils.putString(context, "RadarFee",
										RadarFee);
								// The integer gender is cached as text under Sex, so 1 becomes
								// "1".
								CacheUtils.putString(context, "Sex", Gender + "");
								CacheUtils.putString(context,
										"SchoolChatNo", chatroomid);
								CacheUtils.putString(context,
										"HasNewAvatorInfo", hasNewAvatorInfo);
								CacheUtils.putBoolean(context,
										"BAlreadySetPassword", bAlreadySetPassword);

								// Only a MenuActivity refreshes its unread comments; any other
								// context just gets the updated cache.
								if (context instanceof MenuActivity) {
									((MenuActivity) context)
											.updateUnreadComments();
								}
							}

						} catch (JSONException e) {
						}
					};
				});
	}

	/**
	 * 获取登录和注册的验证码
	 * 
	 * @param context
	 * 
	 * @param url
	 * @param telPhone
	 */
	public static void getCode(final Context context, String url,
			String telPhone, final TextView authcode_time) {

		// For the pay-password code URL no phone number is sent; every other URL carries telPhone.
		RequestParams params = new RequestParams();
		if (!url.equals("https://203.0.113.10:806/AntWithPig/Wallet/sendSetPayPassValidCode")) {
			params.put("telPhone", telPhone);
		}
		
		// Both callbacks close the progress dialog, so the caller is expected to have opened it
		// before calling.
		HttpUtil.get("post", url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
				DialogHandlerServer.closeProgressDialog();
			}

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
					// A success starts the resend countdown; any other reply shows the server's
					// value text as a toast.
					if (status == 0 && state) {
						
						// 倒计时的操作
						CountDownTimer countDownTimer = new CountDownTimer(30000,1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								authcode_time
										.setBackgroundResource(R.drawable.main_style_kk_click_norm);
								authcode_time.setTextColor(UIUtils.getColor(R.color.white));
								authcode_time
										.setText(millisUntilFinished / 1000
												+ "秒后可重发");
								authcode_time.setEnabled(false);
							}

							@Override
							public void onFinish() {
								authcode_time.setEnabled(true);
								authcode_time
										.setBackgroundResource(R.drawable.normal_kk_click);
								authcode_time.setTextColor(UIUtils.getColor(R.color.title_bar_backgound_color));
								authcode_time.setText("获取验证码");
							}
						};

						countDownTimer.start();
						// The toast names the phone when telPhone is non-empty. When it is empty,
						// the URL decides between the email wording and the phone wording.
						if (!StringUtils.isEmpty(telPhone)) {
							Toast.makeText(context, "验证码已发送至:" + telPhone,
									Toast.LENGTH_SHORT).show();
						} else {
							if (url.equals("https://203.0.113.10:806/AntWithPig/Wallet/sendEmailValidCode")) {
								Toast.makeText(context,
										"验证码已发送至您的邮箱，请注意查收!",
										Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(context,
										"验证码已发送至您的手机，请注意查收!",
										Toast.LENGTH_SHORT).show();
							}
							
						}

					}else{
						Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// This sits outside the try, so the dialog closes after a success, an error reply
				// or a JSONException alike.
				DialogHandlerServer.closeProgressDialog();
			};
		});
	}

	/**
	 * Sends the flag as the text true or false. Both callbacks are empty, so the result is ignored
	 * and nothing local is cleared here.
	 */
	public static void loginOut(final boolean isOtherLogin) {
		RequestParams params = new RequestParams();
		params.put("bForceLogout", isOtherLogin + "");
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/Logout", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
					}
				});
	}

	/**
	 * 
	 * @param nickName
	 */
	public static void changeNickname(final Context context,
			final String nickName) {
		RequestParams params = new RequestParams();
		params.put("myNickName", nickName);
		// The request itself does nothing local; the cache and screen change only after the server
		// confirms.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/NameCard/UpdateMyNickName",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");

							// Only the top-level status is checked here, not data.state. On a
							// non-zero status, data is read as a plain message string.
							if (status == 0) {
								DialogHandlerServer.closeProgressDialog();
								Toast.makeText(context, "昵称修改成功",
										Toast.LENGTH_SHORT).show();
								// The cache is written before updateUiData, so the page can read
								// the new nickname from the cache. Because of the cast, context
								// must be a PersonalEditPageActivity.
								CacheUtils.putString(context,
										"NickName", nickName);
								((PersonalEditPageActivity) context)
										.updateUiData();

							} else {
								DialogHandlerServer.closeProgressDialog();
								Toast.makeText(context,
										response.getString("data"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * 检测新版本
	 * 
	 * @param version
	 */
	public static void changeVersionsUrl(final Activity activity,
			final String version) {
		// Checks data.state only; the top-level status is not read.
		RequestParams params = new RequestParams();
		params.put("version", version);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/App/GetApkLastVersion", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (state) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");
								String serverVersionName = valueObject
										.getString("Version");
								String updateContent = valueObject
										.getString("NewAttribute");
								boolean ForceUpdateFlag = valueObject
										.getBoolean("ForceUpdate");
								String file = valueObject.getString("File");
								if (file.contains("http://")) {
									checkUpdate(activity, ForceUpdateFlag,
											serverVersionName, updateContent,
											file);
								} else {
									checkUpdate(activity, ForceUpdateFlag,
											serverVersionName, updateContent,
											"https://203.0.113.10:806" + file);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * @param activity
	 * @param ForceUpdateFlag
	 * @param serverVersionName
	 * @param updateContent
	 * @param file
	 */
	public static void checkUpdate(Activity activity, boolean ForceUpdateFlag,
			String serverVersionName, String updateContent, String file) {
		// A forced update is always shown. An optional one is shown only when its version differs
		// from the cached NowVersion, so if both are 2.1 the dialog stays hidden. This method
		// never writes NowVersion itself.
		if (ForceUpdateFlag) {
			// 强制更新
			DialogHandlerServer.showWindowForUpdateVertion(activity,
					ForceUpdateFlag, serverVersionName, updateContent, file);
		} else {
			// 检查更新版本号是否与已记录的版本号一致,如果一致则 那么该新版本不再提示了
			String existingVersions = CacheUtils.getString(
					activity, "NowVersion");
			if (!serverVersionName.equals(existingVersions)) {
				// 不一致,说明这是全新的版本需要提示更新
				DialogHandlerServer.showWindowForUpdateVertion(activity,
						ForceUpdateFlag, serverVersionName, updateContent,
						file);
			}
		}
	}

	/**
	 * 获取雷达消息的类型
	 */
	public static void getRadarInfoTypesUrl(final Context context) {
		// Stores the sArray array as JSON text under ClassicType, and readers must parse it back.
		// On failure or an error reply the previous cached value stays.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/RadarInfo/GetRadarInfoTypes",
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");
								JSONArray sArray = valueObject
										.getJSONArray("sArray");
								CacheUtils.putString(context, "ClassicType",
										sArray.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

				});
	}

	/**
	 * 检测是否全部已读
	 */
	public static void checkAllMsgReadUrl(final Context context,
			final LinearLayout news_tags) {
		// Value is a count in text: "3" shows the tag, while "0" or an empty string hides it.
		// INVISIBLE keeps the tag's layout space. An error reply leaves visibility unchanged.
		HttpUtil.get("post",
				"https://203.0.113.10:806/AntWithPig/MsgCenter/CheckAllMsgRead",
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state) {
								String value = dataObject.getString("value");
								if (!StringUtils.isEmpty(value)) {
									int counts = Integer.parseInt(value);
									if (counts > 0) {
										news_tags.setVisibility(View.VISIBLE);
									} else {
										news_tags
												.setVisibility(View.INVISIBLE);
									}
								} else {
									news_tags.setVisibility(View.INVISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

				});
	}

	/**
	 * 获取钱包交易类型
	 */
	public static void getWalletTradeTypesUrl(final Context context) {
		// Caches the tradeType array as JSON text under PayClassicType. Failures are ignored and
		// keep the old value.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Wallet/getWalletTradeTypes",
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");
								JSONArray sArray = valueObject
										.getJSONArray("tradeType");
								CacheUtils.putString(context,
										"PayClassicType", sArray.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * 众筹加入并支付
	 */
	public static void joinCrowdFundingUrl(final Context context,
			final String levelID) {
		// Joins the chosen level and, on success, opens the payment page for the returned ID.
		RequestParams params = new RequestParams();
		params.put("levelID", levelID);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Crowdfunding/JoinCrowdFunding",
				params, new JsonHttpResponseHandler() {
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
							// Status -1 is checked before data is read. It triggers a silent
							// re-login and, if that succeeds, the same call again with the same
							// levelID. The dialog is not closed on this path; the repeated call
							// closes it.
							if (status == -1) {
								// 令牌过期,此时需要使用账号密码进行登录以获取令牌值
								loginForOverTime(context,
										new LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if (isSuccess) {
													joinCrowdFundingUrl(
															context, levelID);
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0 && state) {
									DialogHandlerServer.closeProgressDialog();
									// 跳转到支付页面
									JSONObject valueObject = dataObject
											.getJSONObject("value");
									String ID = valueObject.getString("ID");

									// CLEAR_TOP with type 2 and the returned ID opens
									// PayPageActivity, then the current activity is finished
									// through commingFinish.
									Intent direct = new Intent(context,
											PayPageActivity.class);
									direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									direct.putExtra("ID", ID);
									direct.putExtra("type", 2);
									context.startActivity(direct);
									((BaseActivity) context).commingFinish();

								} else {
									DialogHandlerServer.closeProgressDialog();
									((BaseActivity) context).showMsg(dataObject
											.getString("value"));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * 钱包提现
	 */
	public static void walletWithdrawUrl(final Context context,
			final String payPassword, final String tradeAmount) {

		// Withdraws tradeAmount after the server checks payPassword; both are sent as given.
		RequestParams params = new RequestParams();
		params.put("payPassword", payPassword);
		params.put("tradeAmount", tradeAmount);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Wallet/walletWithdraw",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The dialog closes before parsing, so a re-login and retry after status
						// -1 run with no dialog showing.
						DialogHandlerServer.closeProgressDialog();
						try {
							int status = response.getInt("status");
							// On an expired session this signs in again and repeats the withdrawal
							// with the same password and amount.
							if (status == -1) {
								// 令牌过期,此时需要使用账号密码进行登录以获取令牌值
								loginForOverTime(context,
										new LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if (isSuccess) {
													walletWithdrawUrl(context,
															payPassword,
															tradeAmount);
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0 && state) {

									JSONObject valueObject = dataObject
											.getJSONObject("value");
									String tipMessage = valueObject
											.getString("tipMessage");

									// 显示提现成功后的对话框

									WalletIndexActivity.isRefreshPage = true;
									
									DialogHandlerServer
											.showWindowForOneBtnHintTask(
													(BaseActivity) context,
													tipMessage,
													5,
													"");

								} else {
									JSONObject valueObject = dataObject
											.getJSONObject("value");
									
									int errorCode = valueObject
											.getInt("errorCode");
									String errorMessage = valueObject
											.getString("errorMessage");
									
									// -3 opens the set-pay-password page and -4 opens
									// BoundZfbPageActivity. The error message is shown after
									// either forward and also for any other code.
									switch (errorCode) {
									case -3:
										((BaseActivity) context)
												.forwardRight(WalletSetPayPasswordActivity.class);
										break;
									case -4:
										((BaseActivity) context)
												.forwardRight(BoundZfbPageActivity.class);
										break;
									}
									
									((BaseActivity) context)
											.showMsg(errorMessage);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 使用钱包支付
	 */
	public static void payforUsingWalletUrl(final Context context,
			final String payPassword, final int payforType,
			final String releateID) {
		// Same session-retry and error-code handling as walletWithdrawUrl. payforType also decides
		// where the user goes after a successful payment.
		RequestParams params = new RequestParams();
		params.put("payPassword", payPassword);
		params.put("payforType", payforType);
		params.put("releateID", releateID);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Wallet/payforUsingWallet",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						DialogHandlerServer.closeProgressDialog();
						try {
							int status = response.getInt("status");
							// The retry repeats the call with the same password, type and related
							// ID.
							if (status == -1) {
								// 令牌过期,此时需要使用账号密码进行登录以获取令牌值
								loginForOverTime(context,
										new LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if (isSuccess) {
													payforUsingWalletUrl(
															context, payPassword,
															payforType,
															releateID);
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0 && state) {
									// 支付成功后提示并跳转到对应的管理页面
									((BaseActivity) context)
											.showMsg("支付成功!");
									// 0 opens the task manager with the pageSelect extra and 1
									// opens ClassicInfoManagerActivity. 2 opens
									// AllTheChipsManagerActivity with CLEAR_TOP and an isSuccess
									// extra. Any other value shows the success message and stays
									// on the current page.
									if (payforType == 0) {

										((BaseActivity) context)
												.forwardRightHasData(
														AnpTaskManagerActivity.class,
														"pageSelect");
										
										((BaseActivity) context)
												.commingFinish();

									} else if (payforType == 1) {

										((BaseActivity) context)
												.forwardRight(ClassicInfoManagerActivity.class);
										
										((BaseActivity) context)
												.commingFinish();

									} else if (payforType == 2) {

										Intent direct = new Intent(context,
												AllTheChipsManagerActivity.class);
										direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										direct.putExtra("isSuccess",
												"isSuccess");
										((BaseActivity) context)
												.startActivity(direct);
										((BaseActivity) context)
												.commingFinish();
									}
								} else {
									JSONObject valueObject = dataObject
											.getJSONObject("value");
									int errorCode = valueObject
											.getInt("errorCode");
									String errorMessage = valueObject
											.getString("errorMessage");
									// -3 and -4 forward as in walletWithdrawUrl; every error code
									// then shows errorMessage.
									switch (errorCode) {
									case -3:
										((BaseActivity) context)
												.forwardRight(WalletSetPayPasswordActivity.class);
										break;
									case -4:
										((BaseActivity) context)
												.forwardRight(BoundZfbPageActivity.class);
										break;
									}
									((BaseActivity) context)
											.showMsg(errorMessage);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 设置消息状态为已读
	 */
	public static void markMsgReadUrl(final Context context,
			final String MsgId, final ReadListener mReadListener) {
		// The listener gets one answer per request. It is true only for status 0 with state true,
		// and false after a network failure, an error reply or a JSONException.
		RequestParams params = new RequestParams();
		params.put("MsgId", MsgId);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/MsgCenter/MarkMsgRead",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mReadListener.isReadSu(false);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							if (status == 0
									&& dataObject.getBoolean("state")) {
								mReadListener.isReadSu(true);
							} else {
								mReadListener.isReadSu(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Without this the listener would get no answer for a malformed reply.
							mReadListener.isReadSu(false);
						}

					}
				});
	}

	/**
	 * Called by loginForOverTime with the re-login result; callers use it to repeat their request.
	 */
	public static interface LoginListener {
		public void loginSuccess(boolean isSuccess);
	}

	/**
	 * Receives markMsgReadUrl's single true or false outcome.
	 */
	public static interface ReadListener {
		public void isReadSu(boolean isRead);
	}

}
