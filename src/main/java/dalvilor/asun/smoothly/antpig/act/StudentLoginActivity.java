/*
 * Binds the current user as a student by running a school-specific Lua script passed in the
 * launching Intent. InitLuaAsyncTask builds a fresh Lua state, runs the script and reads its
 * globals to learn whether a verification code is needed; it posts that to mHandler and fetches
 * the code image on a worker thread for handler. Tapping the finish button checks luaState, error
 * and codeType, then LoginAsyncTask calls verifyStudentIDV2 in that same state. A success makes
 * setIsStudent report to the server and cache the flag, while any failure reloads the script and
 * shows a message or the feedback dialog.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.common.LUAHelper;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.utils.SystemUtils;
import dalvilor.asun.smoothly.utils.UIUtils;

/**
 * 学生课程(学生绑定) LUA
 */
public class StudentLoginActivity extends BaseActivity implements OnClickListener{
	@ViewInject(R.id.bar_left_tv)
	private TextView bar_left_tv;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	
	@ViewInject(R.id.authcode)
	private LinearLayout authcode;//验证码
	@ViewInject(R.id.studentlogin_authcode_icon)
	private ImageView studentlogin_authcode_icon;
	@ViewInject(R.id.studentlogin_number)
	private EditText studentlogin_number;//学号
	@ViewInject(R.id.studentlogin_pwd)
	private EditText studentlogin_pwd;//密码
	@ViewInject(R.id.studentlogin_authcode)
	private EditText studentlogin_authcode;//验证码输入栏
	
	/**
	 * lua is the script text taken from the Intent. number is the trimmed student number, kept so
	 * that setIsStudent can send it after the Lua login succeeds.
	 */
	String lua,number;
	
	/**
	 * luaState is the native state handle, where 0 means creation failed. error holds the last
	 * pcall result, and codeType holds verifyType's answer (1 means no code, 2 means a code is
	 * needed). Background tasks and the UI thread both read and write these fields.
	 */
	int luaState,error = 0,codeType;
	boolean  firstFlage = true;
	/**
	 * cookie starts as the value from retriveCookie and may later be replaced by an SSO_SESSION
	 * header from the image response. shenfStr is the identity label passed as the fifth argument
	 * in code mode.
	 */
	String cookie,shenfStr = "学生",imageUrl;
	/**
	 * Both flags are read from script globals. A value of 1 means error text is read with
	 * LUAToUTFString, or that the code image response may replace cookie.
	 */
	int _needConvertErrorMsg = 0,_needUpdateCookieWhenVerifyCodeChanged = 0;
	int point = 0;
	
	//------------------------------获取验证码图片------------------------------
	/** 
     * 获取网络图片 
     *  
     * @param imageUrl 图片地址
     * @param cookies 请求时带上的cookie
     * @return bitmap 
     */  
	public Bitmap getBitmapByUrl(String imageUrl,String cookies,int _needUpdateCookieWhenVerifyCodeChanged) {  
		// An empty URL yields null, which handler ignores, so the previous image stays on screen.
		if (StringUtils.isEmpty(imageUrl)) {
			return null;
		}
        Bitmap bitmap = null;  
        InputStream is = null;
        HttpGet httpRequest = new HttpGet(imageUrl); 
        // The Cookie header is always sent, even as an empty string when the script's needCookie
        // is 0.
        httpRequest.setHeader("Cookie", cookies);

        HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only status 200 decodes an image; any other status, or a protocol or IO exception,
			// falls through to return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Header[] headers = httpResponse.getAllHeaders();
				for(int i = 0; i < headers.length; i++){
					Header head = headers[i];
					String value = head.getValue();
					// The method parameter, not the field, decides here. Any header value
					// containing SSO_SESSION replaces cookie whole, and a later matching header
					// overwrites an earlier one, so the next login sends the session tied to this
					// image.
					if (value.contains("SSO_SESSION") && _needUpdateCookieWhenVerifyCodeChanged == 1) {
						cookie = value;
					}
				} 
				HttpEntity httpEntity = httpResponse.getEntity();
				httpEntity.getContentType().getElements();
		        is = httpEntity.getContent();
		        // decodeStream gives null when the body is not a decodable image.
		        bitmap = BitmapFactory.decodeStream(is);
		        is.close();
		        return bitmap;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;  
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asum_st_studentlogin);
		ViewUtils.inject(this);
		// The script must be supplied under the "lua" extra, because the init task reads it on a
		// background thread right after this.
		lua = getIntent().getStringExtra("lua");
		//初始化lua	
		new InitLuaAsyncTask().execute();
		initUi();
	}

	/**
	 * This handler is created on the main thread with the activity, so the image threads use it to
	 * set the bitmap on the view.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Bitmap bitmap = (Bitmap) msg.obj;
			if(bitmap != null){
				studentlogin_authcode_icon.setImageBitmap(bitmap);
			}
		};
	};
	
	/**
	 * 初始化lua handler
	 */
	Handler mHandler = new Handler(){
		   // what 1 carries codeType from the init task. what 2 is the 12-second timeout posted by
		   // LoginAsyncTask while its pcall is still blocking.
		   public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    switch (msg.what) {
		     case 1:
		    	// Only 1 hides the code row and only 2 shows it; any other value leaves its
		    	// visibility unchanged.
		    	int result = (Integer) msg.obj;
		    	if(result == 1){
		    		authcode.setVisibility(View.GONE);
		    		
		    	}else if(result == 2){
		    		authcode.setVisibility(View.VISIBLE);
		    	}
		     break;
		     case 2:
		    	 // On timeout the script is reloaded and the intranet hint is shown, while the
		    	 // login pcall may still be running in the background.
		    	 if(point != 1){
		    		//初始化lua
		    		new InitLuaAsyncTask().execute();
		    		showWindowForHintTask(StudentLoginActivity.context, "如果您学校的教务系统只能在学校内网使用，请在内网里打开本应用，再进行身份验证。如果还有其他问题，请点击反馈按钮与我们联系");
		    		DialogHandlerServer.closeProgressDialog();
		    	 }
		     break;
		     default:
		    	break;
		     }
		    }
	};
	
	/**
	 * The left bar shows a back button when already logged in. Otherwise it shows a text button
	 * that opens the menu.
	 */
	private void initUi() {
		studentlogin_authcode_icon.setOnClickListener(this);//获取验证码图片
		
		bar_center_title.setVisibility(View.GONE);
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setText("完成");
		bar_right_tv_btn.setOnClickListener(this);
		
		if (StringUtils.isLogin(context)) {
			bar_left_btn.setVisibility(View.VISIBLE);//返回
			bar_left_btn.setOnClickListener(this);
		} else {
			bar_left_tv.setVisibility(View.VISIBLE);
			bar_left_tv.setText(UIUtils.getString(R.string.title_login_left_tv1));
			bar_left_tv.setOnClickListener(this);
		}
	}


	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Closing the shared progress dialog here keeps it from outliving the activity.
	    DialogHandlerServer.closeProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_left_tv:
			//进入菜单界面
			forwardRight(MenuActivity.class);
			finish();
			break;
		case R.id.studentlogin_authcode_icon:
			// 重新Load验证码
			new InitLuaAsyncTask().execute();
			break;
		case R.id.bar_right_tv_btn:// 完成
			number = studentlogin_number.getText().toString().trim();
			String pwd = studentlogin_pwd.getText().toString().trim();
			String code = studentlogin_authcode.getText().toString().trim();
			// A tap does nothing when the state failed to open, when error is anything other than
			// 0 or 2, or when codeType is neither 1 nor 2.
			if(luaState != 0){//luaState初始化成功
				if(error == 0){//error==0luaState正常运行
				   if(codeType == 1){//登陆时，不需要验证码的情况
						if(number.equals("") || pwd.equals("")){
							showMsg("请输入您的学号/密码");
							DialogHandlerServer.closeProgressDialog();
						}else{
							DialogHandlerServer.showProgressDialog(context, "正在绑定学生信息...");
							// LoginAsyncTask chooses its argument layout from codeType, so this
							// two-element array is used only in no-code mode; code mode passes
							// three elements.
							new LoginAsyncTask().execute(new String[]{number,pwd});	
						}
					}else if(codeType == 2){//登陆时，需要验证码的情况
						if(number.equals("") || pwd.equals("")){
							showMsg("请输入您的学号/密码");
							DialogHandlerServer.closeProgressDialog();
						}else if(code.equals("")){
							showMsg("请输入验证码");
							DialogHandlerServer.closeProgressDialog();
						}else{
							DialogHandlerServer.showProgressDialog(context, "正在绑定学生信息...");
							new LoginAsyncTask().execute(new String[]{number,pwd,code});	
						}
					}
				}else if (error == 2){
					DialogHandlerServer.closeProgressDialog();
					showMsg("服务器数据异常");
				}

			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    boolean doBack = true;
	    // A back key press finishes the activity and consumes the event, and the matching key-up
	    // is handled by super.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            doBack = true;
	    } else {
	        doBack = super.dispatchKeyEvent(event);
	    }
	    return doBack;
	}

	
	//学生验证成功后，提交学生身份
	private void setIsStudent(final boolean isStudent, final String number){
		RequestParams params = new RequestParams();
		params.put("isStudent", isStudent);
		params.put("Code", number);
		// The server is told whether the user is a student, along with the student number.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/IsStudent", params,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				DialogHandlerServer.closeProgressDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
					try {
						int status = response.getInt("status");
						// A status of -1 means the session expired. After a successful re-login,
						// the same call is repeated with the same arguments.
						if(status == -1){
							DataService.loginForOverTime(context,new DataService.LoginListener() {
								@Override
								public void loginSuccess(boolean isSuccess) {
									if(isSuccess){
										setIsStudent(isStudent,number);
									}else{
										DialogHandlerServer.closeProgressDialog();
										showMsg("登录已过期，请重新登录");
									}
								}
							});
						}else{
							JSONObject dataObject = response.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// Success needs both status 0 and data.state true; anything else
							// clears the cached flag.
							if(status == 0 && state){
								DialogHandlerServer.closeProgressDialog();
								showMsg("您的学生信息已认证通过");
								//学生认证状态
								CacheUtils.putBoolean(context,"IsStudent",true);
								//进入菜单界面
								forwardRight(MenuActivity.class);	
								commingFinish();
							}else{
								DialogHandlerServer.closeProgressDialog();
								CacheUtils.putBoolean(context,"IsStudent",false);
								showMsg(dataObject.getString("value"));
								//重新LoadLua
								new InitLuaAsyncTask().execute();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogHandlerServer.closeProgressDialog();
						showMsg("服务器数据异常");
					}
			}
		});
	}
	
	/**异步任务，初始化lua，加载lua环境**/
	class InitLuaAsyncTask extends AsyncTask<String, Integer, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			// Each run replaces luaState with a new handle and resets error, so the finish button
			// sees only this run's outcome.
			luaState = LUAHelper.LUANewState();
			String luaStr = "";
			error = 0;
			if(luaState != 0){
				//第二步,选择将哪些库加载到运行环境当中,需要传递luaState
				LUAHelper.LUAOpenLibs(luaState);
				//第三步,加载lua脚本,需要传递luaState,字符串,字符串长度,名称
				try {
					// The string's ISO-8859-1 bytes are re-decoded as UTF-8, which rebuilds the
					// text when each char of lua held one UTF-8 byte. If this fails, luaStr stays
					// empty.
					luaStr = new String(lua.getBytes("ISO-8859-1"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				LUAHelper.LUALoadBuffer(luaState,luaStr,luaStr.length(),"test");
				//第四步,加载c++扩展库,需要传递luaState
				LUAHelper.LUALoadExts(luaState);
				//第五步,执行lua
				error = LUAHelper.LUAPCall(luaState, 0, 0, 0);
				if(error == 0){
					//检测是否需要验证码 1 不需要，2 需要
					LUAHelper.LUAGetGlobal(luaState, "verifyType");
					// Each step pushes a global function, pcalls it with 0 arguments and 1 result,
					// and reads the returned value from the stack top at -1.
					error = LUAHelper.LUAPCall(luaState, 0, 1, 0);
					codeType = LUAHelper.LUAToInteger(luaState, -1);
					Message msg = new Message();
					msg.what = 1;
					// View changes are not allowed on this thread, so codeType goes to mHandler to
					// toggle the code row.
					msg.obj = codeType;
					mHandler.sendMessage(msg);
					
					//第六步,检测错误信息是否需要转码
					LUAHelper.LUAGetGlobal(luaState, "needConvertErrorMsg");
					LUAHelper.LUAPCall(luaState, 0, 1, 0);
					_needConvertErrorMsg = LUAHelper.LUAToInteger(luaState, -1);

					//第七步,检测cookie是否验证码改变后更新
					LUAHelper.LUAGetGlobal(luaState, "needUpdateCookieWhenVerifyCodeChanged");
					LUAHelper.LUAPCall(luaState, 0, 1, 0);
					_needUpdateCookieWhenVerifyCodeChanged = LUAHelper.LUAToInteger(luaState, -1);

					// Only code mode fetches a cookie and an image URL; in no-code mode, cookie
					// keeps its last value.
					if(codeType == 2){
						//抓取cookie
						LUAHelper.LUAGetGlobal(luaState, "retriveCookie");
						LUAHelper.LUAPCall(luaState, 0, 1, 0);
						cookie = LUAHelper.LUAToString(luaState, -1);
						//第八步,获得验证码图片地址
						LUAHelper.LUAGetGlobal(luaState, "retriveSecretCodeImageURl");
						LUAHelper.LUAPCall(luaState, 0, 1, 0);
						imageUrl = LUAHelper.LUAToString(luaState, -1);
						//第九步,是不是请求时必须带上cookie
						LUAHelper.LUAGetGlobal(luaState, "needCookie");
						LUAHelper.LUAPCall(luaState, 0, 1, 0);
						int resultInt = LUAHelper.LUAToInteger(luaState,-1);
						//第十步，显示验证码  
						if (resultInt == 0) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									Bitmap image = getBitmapByUrl(imageUrl,"",_needUpdateCookieWhenVerifyCodeChanged); 
									Message msg = new Message();
									msg.obj = image;
									handler.sendMessage(msg);
								}
							}).start();
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									Bitmap image = getBitmapByUrl(imageUrl,cookie,_needUpdateCookieWhenVerifyCodeChanged); 
									Message msg = new Message();
									msg.obj = image;
									handler.sendMessage(msg);
								}
							}).start();
						}
					}
				}
			}
			return codeType;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}
	}
	
	/**异步任务，登陆**/
	class LoginAsyncTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			// Mode 1 passes the number and password (2 arguments). Mode 2 passes cookie, number,
			// password, code and identity label (5 arguments). Both expect 2 results: a status at
			// -2 and a message at -1.
			if(codeType == 1){
				//第十一步，调用验证方法
	            LUAHelper.LUAGetGlobal(luaState, "verifyStudentIDV2");
	            //第十二步，输入参数
				LUAHelper.LUAPutString(luaState, params[0]);
	            LUAHelper.LUAPutString(luaState, params[1]);			
	            //第十三步，调用lua
	            error = LUAHelper.LUAPCall(luaState, 2, 2, 0);	
			}else if(codeType == 2){
				//第十一步，调用验证方法
	            LUAHelper.LUAGetGlobal(luaState, "verifyStudentIDV2");
	            //第十二步，输入参数
	            LUAHelper.LUAPutString(luaState, cookie);//cookie
				LUAHelper.LUAPutString(luaState, params[0]);
	            LUAHelper.LUAPutString(luaState, params[1]);
	            LUAHelper.LUAPutString(luaState, params[2]);
	            //UTF8转换gb18030
	            try {
					// The label's UTF-8 bytes are reinterpreted as gb18030 characters. If that
					// fails, an empty string is pushed, so the call still receives 5 arguments.
					String shenfGB2312 = new String(shenfStr.getBytes("utf-8"), "gb18030");
				    LUAHelper.LUAPutString(luaState, shenfGB2312);
				}  catch (UnsupportedEncodingException e) {
					LUAHelper.LUAPutString(luaState, "");
				}
	            //第十三步，调用lua
	            Message msg = new Message();
	            msg.what = 2;
                //12秒没有返回,就提示
                mHandler.sendMessageDelayed(msg,12000);
	            error = LUAHelper.LUAPCall(luaState, 5, 2, 0);
	            mHandler.removeMessages(2);
			}
			//第十四步，检测登陆结果 error != 0便是未能成功执行或存在问题，result == 1代表成功
			int resultInt = LUAHelper.LUAToInteger(luaState,-2);
			String result = "";
			// Only error 0 combined with a status of 1 counts as success, and it is mapped to the
			// marker "9000". For example, error 0 with status 0 goes on to read the message at -1.
			if (error == 0 && resultInt == 1) {
				//登陆成功
				result = "9000";
			} else {
				//登陆失败
				if (_needConvertErrorMsg == 1) {
					result = LUAHelper.LUAToUTFString(luaState, -1);
				} else {
					result = LUAHelper.LUAToString(luaState, -1);
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isEmpty(result)) { 
				// Every failure branch reloads the script and closes the progress dialog. The two
				// sentinel strings get fixed hints, and any other text is shown as is.
				if (result.equals("9000")) {// 登陆成功
					//设置是学生身份
					setIsStudent(true,number);
				}else if(result.equals("##failed##")){
					//重新LoadLua
					new InitLuaAsyncTask().execute();
					showWindowForHintTask(StudentLoginActivity.context, "如果您学校的教务系统只能在学校内网使用，请在内网里打开本应用，再进行身份验证。如果还有其他问题，请点击反馈按钮与我们联系");
					DialogHandlerServer.closeProgressDialog();
				}else if(result.equals("##failed_with_no_error_msg##")){
					//重新LoadLua
					new InitLuaAsyncTask().execute();
					showMsg("信息输入有误，请检查后再尝试");
					DialogHandlerServer.closeProgressDialog();
				}else {
					//重新LoadLua
					new InitLuaAsyncTask().execute();
					showMsg(result);
					DialogHandlerServer.closeProgressDialog();
				}
			}else{//没有返回信息时进行一般错误提示
				//重新LoadLua
				new InitLuaAsyncTask().execute();
				showWindowForHintTask(StudentLoginActivity.context, "如果您学校的教务系统只能在学校内网使用，请在内网里打开本应用，再进行身份验证。如果还有其他问题，请点击反馈按钮与我们联系");
				DialogHandlerServer.closeProgressDialog();
			}
		}
	}

	public void showWindowForHintTask(final Activity context, String hintStr) {
		final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
		// The dialog is shown only while the activity is not finishing, but its size and content
		// are set on its window either way.
		if(!((BaseActivity)context).isFinishing()){
			dlog.show();
		}
		WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
		// The width is the screen width minus 80 px, so a 1080 px screen gives a 1000 px dialog.
		// The height wraps the content.
		lp.width = StringUtils.getSwidth(context) - 80;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlog.getWindow().setAttributes(lp);
		View view = ((BaseActivity) context).getLayoutInflater().inflate(
				R.layout.show_windows_for_hint_dialog_layout, null);
		TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);// 反馈
		TextView no_agreen_btn = (TextView)view.findViewById(R.id.no_agreen_btn);// 确定
		TextView hint_tv = (TextView)view.findViewById(R.id.hint_tv);
		hint_tv.setText(hintStr);
		agreen_btn.setText("反馈");
		no_agreen_btn.setText("确定");
		agreen_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//反馈异常
				DialogHandlerServer.showProgressDialog(StudentLoginActivity.this,"正在提交反馈...");
				feedBackSchoolUrl();
				// The feedback request runs on its own and closes the progress dialog when it
				// completes, so this dialog can be cancelled right away.
				dlog.cancel();
			}
		});
		no_agreen_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlog.cancel();
			}
		});
		dlog.setCanceledOnTouchOutside(false);
		// The window's content is replaced after show, so the inflated hint layout takes the place
		// of the default alert body.
		dlog.getWindow().setContentView(view);
	}
	
	
	//提交学校教务系统的反馈
	public void feedBackSchoolUrl(){
		RequestParams params = new RequestParams();
		// The user and school IDs come from the local cache. appclient combines the OS version and
		// device model into one text field.
		String userID = CacheUtils.getString(context, "UserID");
		String schoolID = CacheUtils.getString(context, "SchoolID");
		params.put("userID", userID);
		params.put("schoolID", schoolID);
		params.put("appclient", "手机系统:Android,APK版本号:"+SystemUtils.getOSVersion()+",手机型号:"+SystemUtils.getDeviceModel());
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Common/FeedBackSchool", params,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				DialogHandlerServer.closeProgressDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
					// Success shows a thank-you note, and anything else shows the server's value.
					// The progress dialog is closed on this path even after a JSON error.
					if(status == 0 && state){
						showMsg("您的反馈我们已经收到，很抱歉给您带来不便了，我们会尽快处理");
					}else{
						showMsg(dataObject.getString("value"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DialogHandlerServer.closeProgressDialog();
			}
		});
	}
}
