/*
 * Shows and edits the signed-in user's profile on two swipeable pages: one with avatar, nickname,
 * signature, school, sex, verification entries and logout, the other with the ZhiFuBao account and
 * name fields. Every shown value is read from CacheUtils when the activity resumes, and each
 * successful server call writes the new value back under the same cache key so the next resume
 * shows it. Each request goes through HttpUtil with a JsonHttpResponseHandler. In the bind,
 * head-image, verification, signature and gender handlers, a status of -1 calls
 * DataService.loginForOverTime and sends the same request again when that login reports success.
 * The avatar change is a chain: crop result, upload policy, byte upload with UploadManager, then a
 * server call carrying the stored key.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoHelper;
import com.torvevan.photo.ActivityPhtotoPop;
import com.torvevan.photo.PhotoPicker;
import com.torvevan.photo.ReqeustCode;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.adapter.MyViewPagerAdapter;
import dalvilor.asun.smoothly.adapter.ShenFRenZListAdapter;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.bean.IdentityEntity;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DataUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyListView;

/**
 * Extends ActivityPhtotoPop, overriding its onCaptureComplete, onGalleryComplete and
 * onCropComplete hooks. Clicks on the page views go through one onClick switched on view id, while
 * the sex dialog uses its own anonymous listeners.
 */
public class PersonalEditPageActivity extends ActivityPhtotoPop implements
		View.OnClickListener {

	ImageView user_head_icon;
	TextView edit_headicon_btn;
	LinearLayout edit_nickname_btn;
	TextView nick_name;
	LinearLayout edit_write_btn;
	TextView write_content;
	LinearLayout edit_school_btn;
	LinearLayout edit_sex_btn;
	TextView school_name;
	TextView user_sex;
	TextView edit_telphone_btn;
	TextView apply_authentication_btn;
	TextView login_out_btn;
	EditText zfb_count_et;
	EditText zfb_name_et;
	TextView submmit_btn;
	/**
	 * Created once in initUi and reused for every avatar upload.
	 */
	UploadManager uploadManager;
	/**
	 * Last cropped avatar. getUploadPolicyUrl turns it into bytes, and UpdateUserHeadImgUrl shows
	 * it only after the server accepts the key, so it must stay set across the whole chain.
	 */
	Bitmap photobt;
	Map<String, Bitmap> bitmapsMap;
	/**
	 * Layout found in the info page as R.id.v_rl. updateSqBtn hides it once two or more
	 * verification entries are listed.
	 */
	RelativeLayout v_rl;
	Object tag;
	// 左上返回按钮的容器
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	// 左上返回按钮的文本
	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;
	// 顶部导航tab
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager; // 页卡内容
	@ViewInject(R.id.left_tab)
	private TextView left_tab;
	@ViewInject(R.id.cursor)
	private ImageView cursor;
	@ViewInject(R.id.right_tab)
	private TextView right_tab;
	/**
	 * The two inflated pages, index 0 info and index 1 ZhiFuBao. The tab clicks and onPageSelected
	 * use these same indices.
	 */
	private List<View> views = null;
	/**
	 * Page the cursor currently sits under. onPageSelected animates from it and then overwrites
	 * it.
	 */
	private int currIndex = 0;

	// 认证列表
	MyListView authen_list;
	ShenFRenZListAdapter adapter;
	/**
	 * Shared list behind the verification adapter. updateUiData rebuilds it from cache,
	 * applayVipUrl appends to it, and updateSqBtn writes it back to cache.
	 */
	List<IdentityEntity> datas = new ArrayList<IdentityEntity>();

	/**
	 * Limit passed to popup along with mListModel; onGalleryComplete reads only the first picked
	 * image.
	 */
	private static final int MAX_UPLOAD_IMAGE_COUNT = 1;
	private List<LocalImageModel> mListModel = new ArrayList<LocalImageModel>();

	String imagesStr = "";

	/**
	 * The layout must be set and ViewUtils.inject run before initUi, because initUi uses the
	 * injected fields (left_tab, cursor, viewpager, bar_left_btn) right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_edit_page_activity);
		ViewUtils.inject(this);
		initUi();
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and again on every return to the foreground, so every profile field
		// is reread from cache each time.
		super.onResume();
		updateUiData();
	}

	/** 更新UI */
	public void updateUiData() {
		// Nothing is fetched from the server here. Sex goes into the shared field because the sex
		// dialog and updateSexUrl read it later.
		String NickName = CacheUtils.getString(context, "NickName");
		String Name = CacheUtils.getString(context, "Name");
		String HeadImg = CacheUtils.getString(context, "HeadImg");
		boolean IsStudent = CacheUtils.getBoolean(context, "IsStudent", false);
		String SchoolName = CacheUtils.getString(context, "SchoolName");
		String ZhiFuBao = CacheUtils.getString(context, "ZhiFuBao");
		Sex = CacheUtils.getString(context, "Sex");
		String Signature = CacheUtils.getString(context, "Signature");

		String UserIdentity = CacheUtils.getString(context, "UserIdentity");
		// When the cached string is empty, datas is left as it is. Otherwise it is cleared and
		// refilled; a malformed entry ends the loop there and keeps the entries parsed so far.
		if (!StringUtils.isEmpty(UserIdentity)) {
			try {
				datas.clear();
				JSONArray UserIdentityArray = new JSONArray(UserIdentity);
				for (int i = 0; i < UserIdentityArray.length(); i++) {
					JSONObject identitysObject = UserIdentityArray
							.getJSONObject(i);
					String ID = identitysObject.getString("ID");
					int VIPState = identitysObject.getInt("VIPState");
					String VIPIdentity = identitysObject.getString("VIPIdentity");
					String VIPCreateTime = identitysObject.getString("VIPCreateTime");
					IdentityEntity ie = new IdentityEntity();
					ie.setID(ID);
					ie.setVIPCreateTime(VIPCreateTime);
					ie.setVIPIdentity(VIPIdentity);
					ie.setVIPState(VIPState);
					datas.add(ie);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// updateSqBtn runs before the adapter is made, rewriting the cache from datas and setting
		// the visibility of v_rl. A fresh adapter over the same list is built on each resume.
		updateSqBtn(datas);
		adapter = new ShenFRenZListAdapter(context, datas);
		authen_list.setAdapter(adapter);

		ImageUtils.loadHeadIcon(context, HeadImg, user_head_icon);// 头像

		// An empty nickname falls back to a fixed default name.
		if (!StringUtils.isEmpty(NickName)) {
			nick_name.setText(NickName);
		} else {
			nick_name.setText("猪小蚁");
		}

		if (!StringUtils.isEmpty(Signature)) {
			write_content.setText(Signature);
		}

		// IsStudent defaults to false when the key is missing, which leaves the school row blank
		// and clickable.
		if (IsStudent) {
			school_name.setText(SchoolName);
			edit_school_btn.setOnClickListener(null);// 已经设置过就不允许点击了
		} else {
			school_name.setText("");
			edit_school_btn.setOnClickListener(this);// 没设置过，允许点击修改
		}

		// Codes "0", "1" and "2" each map to their own label, and an empty value shows a loading
		// text. Any other code leaves the previous text in place.
		if (StringUtils.isEmpty(Sex)) {
			user_sex.setText("加载中...");
		} else {
			if (Sex.equals("0")) {
				user_sex.setText("保密");
			}
			if (Sex.equals("1")) {
				user_sex.setText("男");
			}
			if (Sex.equals("2")) {
				user_sex.setText("女");
			}
		}

		// Non-empty cached values are copied into the editable fields; empty ones leave whatever
		// the user has already typed.
		if (!StringUtils.isEmpty(ZhiFuBao)) {
			zfb_count_et.setText(ZhiFuBao);
		}
		if (!StringUtils.isEmpty(Name)) {
			zfb_name_et.setText(Name);
		}

	}

	/** 申请认证按钮的显示与隐藏 */
	public void updateSqBtn(List<IdentityEntity> datas) {
		// 申请或删除认证后同步缓存, 否则onResume从旧缓存重建列表
		JSONArray identities = new JSONArray();
		// Each entry is written with the same four keys that updateUiData parses, so the cached
		// string can be read back. A put that throws skips only that entry.
		for (IdentityEntity ie : datas) {
			try {
				identities.put(new JSONObject().put("ID", ie.getID()).put("VIPState", ie.getVIPState())
						.put("VIPIdentity", ie.getVIPIdentity()).put("VIPCreateTime", ie.getVIPCreateTime()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		CacheUtils.putString(context, "UserIdentity", identities.toString());
		// The threshold is two: with 0 or 1 entries v_rl stays visible, and with 2 or more it is
		// GONE.
		if (datas.size() >= 2) {
			v_rl.setVisibility(View.GONE);
		} else {
			v_rl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The page views live in the inflated layouts, not in the activity's content view. They are
	 * therefore reached through the adapter once it is set.
	 */
	private void initUi() {
		uploadManager = new UploadManager();

		left_tab.setOnClickListener(this);
		right_tab.setOnClickListener(this);

		// The cursor is sized to half the screen width to match the two tabs; onPageSelected uses
		// the same half width as its step.
		setImageViewWidth(StringUtils.getSwidth(context) / 2);

		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_left_app_name_btn.setVisibility(View.VISIBLE);

		views = new ArrayList<View>();
		views.add(LayoutInflater.from(this).inflate(
				R.layout.personal_info_layout, null));
		views.add(LayoutInflater.from(this).inflate(
				R.layout.personal_zfb_layout, null));
		viewpager.setAdapter(new MyViewPagerAdapter(views));
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		MyViewPagerAdapter myPagerAdapter = (MyViewPagerAdapter) viewpager
				.getAdapter();
		// Positions 0 and 1 are read in the same order the layouts were added to views.
		View v1 = myPagerAdapter.getItemAtPosition(0);
		View v2 = myPagerAdapter.getItemAtPosition(1);

		// These must run before onResume's updateUiData, which writes into the fields they fill.
		initInfoPageUI(v1);
		initZfbPageUI(v2);
	}

	/** 基本资料页面 */
	private void initInfoPageUI(View view) {
		user_head_icon = (ImageView) view.findViewById(R.id.user_head_icon);
		edit_headicon_btn = (TextView) view
				.findViewById(R.id.edit_headicon_btn);
		edit_nickname_btn = (LinearLayout) view
				.findViewById(R.id.edit_nickname_btn);
		nick_name = (TextView) view.findViewById(R.id.nick_name);
		edit_write_btn = (LinearLayout) view.findViewById(R.id.edit_write_btn);
		write_content = (TextView) view.findViewById(R.id.write_content);
		edit_school_btn = (LinearLayout) view
				.findViewById(R.id.edit_school_btn);
		edit_sex_btn = (LinearLayout) view.findViewById(R.id.edit_sex_btn);
		school_name = (TextView) view.findViewById(R.id.school_name);
		user_sex = (TextView) view.findViewById(R.id.user_sex);
		edit_telphone_btn = (TextView) view
				.findViewById(R.id.edit_telphone_btn);
		apply_authentication_btn = (TextView) view
				.findViewById(R.id.apply_authentication_btn);
		login_out_btn = (TextView) view.findViewById(R.id.login_out_btn);
		v_rl = (RelativeLayout) view.findViewById(R.id.v_rl);

		// 認證列表
		authen_list = (MyListView) view.findViewById(R.id.authen_list);

		// edit_school_btn is not wired here; updateUiData sets or clears its listener depending on
		// IsStudent.
		edit_headicon_btn.setOnClickListener(this);
		edit_telphone_btn.setOnClickListener(this);
		edit_nickname_btn.setOnClickListener(this);
		edit_write_btn.setOnClickListener(this);
		apply_authentication_btn.setOnClickListener(this);
		login_out_btn.setOnClickListener(this);
		edit_sex_btn.setOnClickListener(this);
	}

	/** 支付宝页面 */
	private void initZfbPageUI(View view) {
		// Both fields are filled from cache in updateUiData and read back in onClick when binding.
		zfb_count_et = (EditText) view.findViewById(R.id.zfb_count_et);
		zfb_name_et = (EditText) view.findViewById(R.id.zfb_name_et);

		submmit_btn = (TextView) view.findViewById(R.id.submmit_btn);
		submmit_btn.setOnClickListener(this);
	}

	/**
	 * 设置滑动条的宽度为屏幕的1/2(根据Tab的个数而定)
	 */
	private void setImageViewWidth(int width) {
		// getWidth is 0 until the cursor has been laid out, so the call from initUi sets the
		// width. Later calls from onPageSelected skip the update once the measured width matches.
		if (width != cursor.getWidth()) {
			LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) cursor
					.getLayoutParams();
			laParams.width = width;
			cursor.setLayoutParams(laParams);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_tab:
			viewpager.setCurrentItem(0);
			break;
		case R.id.right_tab:
			viewpager.setCurrentItem(1);
			break;
		case R.id.bar_left_btn:
			finish();
			break;
		// 点击修改头像
		case R.id.edit_headicon_btn:
			// A photo returned through onCaptureComplete or onGalleryComplete goes to
			// PhotoPicker.startCrop, and the cropped Bitmap arrives in onCropComplete.
			popup(this, mListModel, MAX_UPLOAD_IMAGE_COUNT);
			break;
		// 点击修改昵称
		case R.id.edit_nickname_btn:
			// The integer passed to showWindowForEditText tells apart the three edit cases used
			// here: 1 for the nickname row, 2 for the signature row, 3 for verification.
			DialogHandlerServer.showWindowForEditText(context, 1);
			break;
		// 点击修改描述
		case R.id.edit_write_btn:
			DialogHandlerServer.showWindowForEditText(context, 2);
			break;
		// 点击修改学校
		case R.id.edit_school_btn:
			forwardRight(SchoolListActivity.class);
			break;
		// 点击切换性别
		case R.id.edit_sex_btn:
			showWindowForEditSex();
			break;
		// 修改手机号
		case R.id.edit_telphone_btn:
			forwardRight(EditTelPhoneActivity.class);
			break;
		// 认证按钮
		case R.id.apply_authentication_btn:
			if (MyViewUtils.isConformTheRulesTwo(context)) {
				// The dialog opens only when MyViewUtils.isConformTheRulesTwo returns true. Unlike
				// the other two edit cases, it receives the activity itself rather than context.
				DialogHandlerServer.showWindowForEditText(this, 3);
			}
			break;
		// 退出登录
		case R.id.login_out_btn:
			// Logs out on the server first, then clears the cached login keys so the cache no
			// longer holds the login state. After that it ends the chat session and opens the menu
			// screen.
			DataService.loginOut(false);
			CacheUtils.putString(context, "IsLogin", "0");
			CacheUtils.putString(context, "UserID", "");
			CacheUtils.putString(context, "Password", "");
			CacheUtils.putString(context, "PasswordCode", "");

			DemoHelper.getInstance().logout(true, null);// 退出环信
			Toast.makeText(context, "已退出登录", Toast.LENGTH_SHORT).show();
			forwardRight(MenuActivity.class);
			break;
		// 绑定支付宝
		case R.id.submmit_btn:
			// Both inputs are trimmed, so input of only spaces counts as empty. The name is
			// checked before the account, so when both are empty only the name prompt shows.
			String zfbCount = zfb_count_et.getText().toString().trim();
			String name = zfb_name_et.getText().toString().trim();
			if (name.equals("")) {
				showMsg("请填写您的真实姓名");
				return;
			}
			if (zfbCount.equals("")) {
				showMsg("请填写支付宝帐号");
				return;
			}
			// The progress dialog opened here is closed in boundZhifubao's failure branch and in
			// its success-path outcomes.
			DialogHandlerServer.showProgressDialog(context, "正在绑定支付宝...");
			boundZhifubao(zfbCount, name);
			break;
		}
	}

	/** 绑定支付宝 */
	public void boundZhifubao(final String payCode, final String name) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("payCode", payCode);
		// Every request in this class has this shape: HttpUtil.get with "post" as its first
		// argument, a server path, optional RequestParams and a JSON handler.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/AddPayCode",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
								.show();
						DialogHandlerServer.closeProgressDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status -1 starts DataService.loginForOverTime. On a successful login
							// the bind is sent again with the captured arguments, and the progress
							// dialog stays open in the meantime.
							if(status==-1){
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if(isSuccess){
													boundZhifubao(payCode,name);
												}
											}
										});
								return;
							}
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// Success needs both status 0 and data.state true; otherwise
							// data.value is shown as the message.
							if (status == 0 && state) {
								DialogHandlerServer.closeProgressDialog();
								showMsg("支付宝绑定成功");
								// Cache and fields take the values actually sent, so the next
								// updateUiData shows them.
								CacheUtils.putString(context, "ZhiFuBao",
										payCode);
								CacheUtils.putString(context, "Name", name);
								zfb_count_et.setText(payCode);
								zfb_name_et.setText(name);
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

	/** 相机 裁剪主体方法 */
	@Override
	protected void onCaptureComplete(File captureFile) {
		PhotoPicker.startCrop(this, captureFile.getAbsolutePath(), ReqeustCode.FROM_CROP, false);
	}

	/** 相册选择完成 */
	@Override
	protected void onGalleryComplete(List<LocalImageModel> listModel) {
		// A null or empty list, or an empty first path, starts no crop. Only the first element is
		// used.
		if (listModel != null && listModel.size() > 0
				&& !StringUtils.isEmpty(listModel.get(0).getPath())) {
			PhotoPicker.startCrop(this, listModel.get(0).getPath(), ReqeustCode.FROM_CROP, false);
		}
	}

	/** 裁剪完成方法 */
	@Override
	protected void onCropComplete(Bitmap bitmap) {
		// A null bitmap starts nothing, so no progress dialog opens.
		if (bitmap != null) {
			photobt = bitmap;
			DialogHandlerServer
					.showProgressDialog(context, "正在上传头像...");
			getUploadPolicyUrl();// 上传头像
		}
	}

	/** 上传图片 */
	public void getUploadPolicyUrl() {
		// First step of the avatar upload: fetch upPolicy, which is passed to UploadManager.put as
		// the upload token.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Common/GetUploadPolicy",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
								.show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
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
								String upPolicy = valueObject
										.getString("upPolicy");
								// The object key is generated by DataUtils.getImageName with the
								// "antpiguser/" prefix and comes back as retkey in complete.
								String key = DataUtils
										.getImageName("antpiguser/");
								// photobt is converted to bytes here. A null result shows an
								// invalid-image message, closes the dialog and ends the chain.
								byte[] bytes = DataUtils
										.BitmapBytes(photobt);

								if (bytes != null) {
									uploadManager.put(bytes, key, upPolicy,
											new UpCompletionHandler() {
												@Override
												public void complete(
														String retkey,
														ResponseInfo info,
														JSONObject res) {
													// The key of a stored upload is passed on to
													// UpdateUserHeadImgUrl; a failed upload stops here.
													if (info.isOK()) {
														UpdateUserHeadImgUrl(retkey);
													} else {
														showMsg("头像上传失败");
														DialogHandlerServer.closeProgressDialog();
													}
												}
											}, null);
								} else {
									showMsg("无效图片");
									DialogHandlerServer.closeProgressDialog();
								}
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
	 * Last step of the avatar chain: tells the server the stored key. Status -1 logs in again and
	 * resends the same key.
	 */
	public void UpdateUserHeadImgUrl(final String headImgKey) {
		RequestParams params = new RequestParams();
		params.put("headImgKey", headImgKey);
		HttpUtil.get("post",
				"https://203.0.113.10:806/AntWithPig/NameCard/UpdateUserHeadImg", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
								.show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							if(status==-1){
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if(isSuccess){
													UpdateUserHeadImgUrl(headImgKey);
												}
											}
										});
								return;
							}
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state) {
								// The local bitmap is shown at once, while the cache gets
								// data.value from the response, which updateUiData later loads
								// through ImageUtils.loadHeadIcon.
								user_head_icon.setImageBitmap(photobt);

								String headIcon = dataObject.getString("value");
								CacheUtils.putString(context, "HeadImg",
										headIcon);
								showMsg("头像修改成功");
							} else {
								showMsg(dataObject.getString("value"));
							}
							// Closed after both the success and error messages. The -1 branch
							// returns before this line, leaving the dialog up during re-login.
							DialogHandlerServer.closeProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** 顶部Tab页切换监听 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {

			// Example: on a screen 1080 pixels wide, width is 540. Moving from page 0 to page 1
			// animates x from 0 to 540, and moving back animates from 540 to 0.
			int width = StringUtils.getSwidth(context) / 2;

			Animation animation = new TranslateAnimation(currIndex * width,
					arg0 * width, 0, 0);
			// currIndex is updated only after the animation's start is computed; updating it first
			// would animate from the new page to itself.
			currIndex = arg0;

			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(300);

			cursor.startAnimation(animation);

			// Runs on each page change, but only resizes when the cursor's measured width differs
			// from half the screen.
			setImageViewWidth(width);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/** 申请认证上传身份信息 */
	public void applayVipUrl(final String myIdentity) {
		// On success the server's new entry, with the same four fields as the cache, is appended
		// to datas. The adapter is then refreshed, and updateSqBtn stores the list and rechecks
		// the two-entry limit.
		RequestParams params = new RequestParams();
		params.put("myIdentity", myIdentity);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/NameCard/ApplayVip", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// A network failure only closes the dialog; no message is shown.
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							if(status==-1){
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if(isSuccess){
													applayVipUrl(myIdentity);
												}
											}
										});
								return;
							}
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");
								String ID = valueObject.getString("ID");
								int VIPState = valueObject.getInt("VIPState");
								String VIPIdentity = valueObject.getString("VIPIdentity");
								String VIPCreateTime = valueObject.getString("VIPCreateTime");
								IdentityEntity ie = new IdentityEntity();
								ie.setID(ID);
								ie.setVIPState(VIPState);
								ie.setVIPIdentity(VIPIdentity);
								ie.setVIPCreateTime(VIPCreateTime);
								datas.add(ie);
								adapter.notifyDataSetChanged();
								showMsg("已提交申请，请耐心等候...");
								updateSqBtn(datas);
							} else {
								showMsg(dataObject.getString("value"));
							}
							DialogHandlerServer.closeProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** 更新个性签名 */
	public void updateMySignUrl(final String signature) {
		// On success both the label and the Signature cache key take the sent text, so a later
		// resume shows it too.
		RequestParams params = new RequestParams();
		params.put("signature", signature);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/NameCard/UpdateMySign", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							if(status==-1){
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if(isSuccess){
													updateMySignUrl(signature);
												}
											}
										});
								return;
							}
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							if (status == 0 && state) {
								write_content.setText(signature);
								CacheUtils.putString(context, "Signature",
										signature);
							} else {
								showMsg(dataObject.getString("value"));
							}
							DialogHandlerServer.closeProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Current sex code, set from cache in updateUiData, changed by the dialog's rows and sent by
	 * updateSexUrl.
	 */
	String Sex;

	/** 修改性别 */
	public void updateSexUrl() {
		RequestParams params = new RequestParams();
		// Only "1" or "2" is ever sent as gender. Any other value shows the prompt, closes the
		// progress dialog and makes no request.
		if (!Sex.equals("1") && !Sex.equals("2")) {
			showMsg("请选择您的性别");
			DialogHandlerServer.closeProgressDialog();
		} else {
			params.put("gender", Sex);
			HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/UpdateGender",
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
								// The retry calls updateSexUrl with no argument, so it resends
								// whatever Sex holds when the login finishes.
								if(status==-1){
									DataService.loginForOverTime(context,
											new DataService.LoginListener() {
												@Override
												public void loginSuccess(
														boolean isSuccess) {
													if(isSuccess){
														updateSexUrl();
													}
												}
											});
									return;
								}
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0 && state) {
									// Uses the same code-to-label mapping as updateUiData, applied
									// only after the server accepts the change.
									if (Sex.equals("0")) {
										user_sex.setText("保密");
									}
									if (Sex.equals("1")) {
										user_sex.setText("男");
									}
									if (Sex.equals("2")) {
										user_sex.setText("女");
									}
									CacheUtils.putString(context, "Sex", Sex);
								} else {
									showMsg(dataObject.getString("value"));
								}
								DialogHandlerServer.closeProgressDialog();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/** 显示弹窗框 修改性别 */
	public void showWindowForEditSex() {
		// The dialog is shown only when the activity is not finishing; its size and content view
		// are set on its window afterwards.
		final AlertDialog dlog = new AlertDialog.Builder(context).create();
		if (!isFinishing())
			dlog.show();
		WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
		// Width is the screen width minus 80 pixels, so 1080 becomes 1000; height wraps the
		// content.
		lp.width = StringUtils.getSwidth(context) - 80;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		dlog.getWindow().setAttributes(lp);

		View view = getLayoutInflater().inflate(
				R.layout.show_windows_for_editsex_layout, null);
		LinearLayout boy_ll = (LinearLayout) view.findViewById(R.id.boy_ll);
		LinearLayout girl_ll = (LinearLayout) view.findViewById(R.id.girl_ll);
		final ImageView boy_check = (ImageView) view
				.findViewById(R.id.boy_check);
		final ImageView girl_check = (ImageView) view
				.findViewById(R.id.girl_check);
		TextView no_agreen_btn = (TextView) view
				.findViewById(R.id.no_agreen_btn);
		TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);

		// Codes "0" and "1" both preselect the male row and set Sex to "1", so confirming without
		// a tap sends "1". Code "2" preselects the female row. Any other value leaves both checks
		// as the layout defines them and Sex unchanged.
		if (Sex.equals("0") || Sex.equals("1")) {
			boy_check.setVisibility(View.VISIBLE);
			girl_check.setVisibility(View.GONE);
			Sex = "1";
		} else if (Sex.equals("2")) {
			boy_check.setVisibility(View.GONE);
			girl_check.setVisibility(View.VISIBLE);
		}
		no_agreen_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlog.cancel();
			}
		});

		// Confirm opens a progress dialog first; updateSexUrl then either sends Sex or closes that
		// dialog at once.
		agreen_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogHandlerServer.showProgressDialog(context, "请稍等...");
				updateSexUrl();
				dlog.cancel();
			}
		});

		// Row taps only change Sex and the check marks. Nothing is sent until confirm is tapped.
		boy_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Sex = "1";
				boy_check.setVisibility(View.VISIBLE);
				girl_check.setVisibility(View.GONE);
			}
		});

		girl_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Sex = "2";
				boy_check.setVisibility(View.GONE);
				girl_check.setVisibility(View.VISIBLE);
			}
		});

		// Touching outside cancels the dialog the same way the cancel button does, and Sex keeps
		// the last tapped value.
		dlog.setCanceledOnTouchOutside(true);
		dlog.getWindow().setContentView(view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still open from a pending request when the activity is
		// destroyed.
		DialogHandlerServer.closeProgressDialog();// 关闭提示框
	}
}
