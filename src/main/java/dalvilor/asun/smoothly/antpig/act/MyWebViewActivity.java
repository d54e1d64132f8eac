package dalvilor.asun.smoothly.antpig.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alrovik.bytheway.R;
import com.alrovik.bytheway.wxapi.WXSharedUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;

public class MyWebViewActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	@ViewInject(R.id.webview)
	private WebView webview;

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;

	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;

	/**
	 * Set from the intent in initUi; a non-null postData makes every load of msgUrl, reloads
	 * included, a POST of its bytes.
	 */
	String msgUrl = "";
	String postData = null;
	/**
	 * When true, the title-bar share button shows a message instead of the share window.
	 */
	boolean isbUpUserInfo=false;
	String title="";
	/**
	 * Static, so it is shared by all instances; once set true, the next onResume reloads msgUrl
	 * like the first load and resets it to false.
	 */
	public static boolean isRefresh=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview_page_layout);
		ViewUtils.inject(this);
		initUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			if (postData != null) webview.postUrl(msgUrl, postData.getBytes()); else webview.loadUrl(msgUrl);
			isRefresh=false;
		}
		
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initUi() {
		
		
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		bar_left_app_name_btn.setVisibility(View.VISIBLE);
		bar_left_app_name_btn.setText("返回蚁猪帮");
		
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setText("分享");
		bar_right_tv_btn.setOnClickListener(this);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true); /* 设置允许缩放 */
		webview.getSettings().setBuiltInZoomControls(true); /* 设置支持缩放 */
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);

		Intent intent = getIntent();
		msgUrl = intent.getStringExtra("msgUrl");
		postData = intent.getStringExtra("postData");
		title = intent.getStringExtra("title");
		isbUpUserInfo=intent.getBooleanExtra("isbUpUserInfo",false);

		String yuming=msgUrl.replaceAll("http://", "");
		if (yuming.contains("/")) {
			int index_session = yuming.indexOf("/", 1);
			yuming = "http://" + yuming.substring(0, index_session);
			CacheUtils.putString(context, "YuMing", yuming);
		}

		if (postData != null) webview.postUrl(msgUrl, postData.getBytes()); else webview.loadUrl(msgUrl);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				// escape stray '%' characters that are not followed by two hex digits
				url=url.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
				// The escaping above turns "50%off" into "50%25off" and leaves "%2F" alone; every
				// handled link returns true, so the WebView does not navigate to it itself.
				boolean isIntercept = true;
			
				if (url.contains("antpig://")) {
					url=url.replace("antpig://", "");
					int indexOf = url.indexOf("/");
					String flag = url.substring(0, indexOf);
					String dataUrl="";
					int flagRole=0;
					if (flag.equals("shareToFriend")) {
						dataUrl=url.replace("shareToFriend/", "");
						flagRole=0;
					}else if (flag.equals("shareToTimeline")) {
						dataUrl=url.replace("shareToTimeline/", "");
						flagRole=1;
					}
					
					// Exactly four parts are required, in the order title, image URL, description,
					// message URL; an unencoded slash inside a part changes the count and skips
					// the share.
					String[] split = dataUrl.split("/");
					if (split.length==4) {
						try {
							String mTitle = URLDecoder.decode(split[0], "UTF-8") ;
							String mDescription = URLDecoder.decode(split[2], "UTF-8") ;
							String mMsgUrl = URLDecoder.decode(split[3], "UTF-8") ;
							String mImageUrl = URLDecoder.decode(split[1], "UTF-8") ;
						
							SharedEntity mSharedEntity=new SharedEntity();
							mSharedEntity.setFlagRole(flagRole);
							mSharedEntity.setmDescription(mDescription);
							mSharedEntity.setmImageUrl(mImageUrl);
							mSharedEntity.setmMsgUrl(mMsgUrl);
							mSharedEntity.setmTitle(mTitle);
							
							WXSharedUtil mWXSharedUtil=new WXSharedUtil(context);
							mWXSharedUtil.setmSharedEntity(mSharedEntity);
							mWXSharedUtil.wechatShare();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
	                isIntercept = true;
				}else if(url.contains("uploadPhoto.html")) {
					//跳转到发布动态
					forwardRight(PublishWorksPageActivity.class);
					isIntercept=true;
				}else {
					// Other URLs are loaded into the same view here, and false is returned.
					view.loadUrl(url);
					isIntercept=false;
				}

				return isIntercept;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// On every finished load the bar hides and the page's script hook is called
				// through a javascript: URL.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					webview.loadUrl("javascript:onShareFunctionPrepared()");
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);

			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back steps through web history while there is any; only then does the key reach the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			// The share window gets a fixed title, the intent's title as description, and msgUrl.
			if (isbUpUserInfo) {
				showMsg("当前页面涉及到个人信息，暂不支持分享");
			}else {
				SharedEntity mSharedEntity=new SharedEntity();
				mSharedEntity.setmTitle("蚁猪帮");
				mSharedEntity.setmDescription(title);
				mSharedEntity.setmMsgUrl(msgUrl);
				DialogHandlerServer.showWindowForSharedSelect(context, mSharedEntity);
			}
			break;
		}
	}
}
