/*
 * Displays a web page whose URL is fetched from the server rather than fixed in the app. initData
 * first configures the WebView: JavaScript on, single-column layout, links opened in the same
 * view, and a progress bar tied to load progress. Only then does it request the URL, so the page
 * loads into a ready view. The title bar's back button closes the activity.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvevan.photo.ActivityPhtotoPop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.alrovik.bytheway.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.http.HttpUtil;

public class PublishAllTheChipsPageActivity extends ActivityPhtotoPop implements View.OnClickListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;

	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	@ViewInject(R.id.webview)
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview_page_layout);
		ViewUtils.inject(this);

		initData();
	}

	private void initData() {
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);

		bar_left_app_name_btn.setVisibility(View.VISIBLE);

		// 支持javascript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setWebViewClient(new WebViewClient() {
			// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays visible for every progress value below 100 and hides at 100.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// Called last so the WebView is fully configured before any URL can be loaded into it.
		getIntroOfCrowdfundingUrl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取众筹产品说明网址的处理
	 */
	public void getIntroOfCrowdfundingUrl() {
		// The request carries no parameters; the response's value object holds the page URL under
		// introOfCrowdfunding.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Crowdfunding/getIntroOfCrowdfunding",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// data is read before status is checked. A response without it throws
							// JSONException, which is taken as a failure.
							JSONObject dataObject = response.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// The page loads only when status is 0 and state is true; otherwise
							// the server's value text is shown as a toast.
							if (status == 0 && state) {
								JSONObject valueObject = dataObject.getJSONObject("value");
								String introOfCrowdfunding = valueObject
										.getString("introOfCrowdfunding");
								webview.loadUrl(introOfCrowdfunding);
							} else {
								Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse errors reuse onFailure with a null body, so the user sees the
							// same network message as for a failed request.
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					// A network failure leaves the page empty with a message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
