/*
 * Robolectric tests for the in-app web page, sharing, reports and the new-version prompt, each
 * against a freshly started backend. WeChat and Weibo sends are observed through the static fields
 * WXAPIFactory.lastReq and WeiboShareSDK.lastMessage. setUp clears those fields so a wait sees
 * only the current test's share. Dialogs are opened through DialogHandlerServer or by the screens
 * themselves, and are found as the latest AlertDialog containing a given view. Reports and the
 * update flow are checked by reading what the server stored or by the service and activities
 * started.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovik.bytheway.R;
import com.alrovik.bytheway.sinaapi.WBShareActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.services.UpdateService;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;

/** Web pages, sharing to WeChat and Weibo, reports, and the new-version check. */
@RunWith(RobolectricTestRunner.class)
public class ShareReportUpdateTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		Stand.loggedIn("1", "13800000001", "123456");
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "SchoolID", "1");
		CacheUtils.putBoolean(RuntimeEnvironment.getApplication(), "IsStudent", true);
		// The helpers wait for these to become non-null, so a value left from an earlier test
		// would satisfy the wait at once.
		WXAPIFactory.lastReq = null;
		WeiboShareSDK.lastMessage = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Dialogs can appear asynchronously and each new one becomes the latest, so this waits until
	 * the latest one actually holds the wanted view.
	 */
	private static AlertDialog dialogWith(final int id) throws Exception {
		Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static SendMessageToWX.Req wechatShare() throws Exception {
		Stand.waitFor(() -> WXAPIFactory.lastReq != null);
		return (SendMessageToWX.Req) WXAPIFactory.lastReq;
	}

	private static String url(SendMessageToWX.Req req) {
		// The link sits on the message's webpage object, not on the request.
		return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
	}

	/** A row's long press: a talk of the post feed, shared and reported by its ID. */
	private static SharedEntity talk() {
		SharedEntity entity = new SharedEntity();
		entity.setReleateID("77");
		entity.setType("0");
		entity.setmSSID("77");
		entity.setmTitle("信息来源: 小红");
		entity.setmDescription("图书馆今天开到十点");
		return entity;
	}

	/**
	 * The isbUpUserInfo flag marks a page with personal data, whose title-bar share is refused.
	 */
	private MyWebViewActivity page(boolean userInfo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebViewActivity.class)
				.putExtra("msgUrl", server.fileUrl("pages/contest.html")).putExtra("title", "校园摄影大赛").putExtra("isbUpUserInfo", userInfo);
		return Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void webPageShowsWithProgressSharesAndLinks() throws Exception {
		MyWebViewActivity web = page(false);
		WebView webview = (WebView) web.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(webview);
		assertEquals(server.fileUrl("pages/contest.html"), shadow.getLastLoadedUrl());
		// Opening the page stores the server base under "YuMing" in the cache.
		assertEquals(server.url(), CacheUtils.getString(web, "YuMing"));
		shadow.getWebChromeClient().onProgressChanged(webview, 40);
		assertEquals(View.VISIBLE, web.findViewById(R.id.progressBar).getVisibility());
		// At 100 percent the bar hides and the page's share callback is invoked through a
		// javascript: URL.
		shadow.getWebChromeClient().onProgressChanged(webview, 100);
		assertEquals(View.GONE, web.findViewById(R.id.progressBar).getVisibility());
		assertEquals("javascript:onShareFunctionPrepared()", shadow.getLastLoadedUrl());

		// the page's links, as the web view hands them to the app when the user taps them
		String html;
		// Reads the served page and resolves each href against the page URL, giving the absolute
		// links the web view would hand to the app.
		try (InputStream in = new URL(server.fileUrl("pages/contest.html")).openStream()) {
			html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		List<String> links = new ArrayList<String>();
		for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html); m.find();) {
			links.add(URI.create(server.fileUrl("pages/contest.html")).resolve(m.group(1)).toString());
		}
		assertTrue(html.contains("function onShareFunctionPrepared"));
		// Returning true shows the app handles the link itself; link 1 sends a WeChat chat share
		// with the page's own title and description.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webview, links.get(1)));
		SendMessageToWX.Req req = wechatShare();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("校园摄影大赛", req.message.title);
		assertEquals("邀请你来投票", req.message.description);
		assertEquals("https://203.0.113.10:806/files/pages/contest.html", url(req));
		// Link 2 sends to WeChat moments instead of a chat.
		shadow.getWebViewClient().shouldOverrideUrlLoading(webview, links.get(2));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechatShare().scene);
		assertEquals("邀请你来投票", wechatShare().message.title);
		// Link 0 opens the works publish screen.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webview, links.get(0)));
		Stand.next(web, PublishWorksPageActivity.class);

		// the title bar's share: the page itself, to WeChat moments
		WXAPIFactory.lastReq = null;
		click(web, R.id.bar_right_tv_btn);
		dialogWith(R.id.wxpyq_shared_ll).findViewById(R.id.wxpyq_shared_ll).performClick();
		assertEquals(server.fileUrl("pages/contest.html"), url(wechatShare()));
		assertEquals("校园摄影大赛", wechatShare().message.title);

		// back steps back in the page (after the user went on in it); the title bar's button leaves it
		shadow.setCanGoBack(true);
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
		click(web, R.id.bar_left_btn);
		assertTrue(web.isFinishing());
	}

	@Test
	public void backOnTheFirstPageLeavesIt() throws Exception {
		MyWebViewActivity web = page(false);
		// Without page history a full back press finishes the screen.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}

	@Test
	public void pageWithUserDataIsNotShared() throws Exception {
		MyWebViewActivity web = page(true);
		click(web, R.id.bar_right_tv_btn);
		assertEquals("当前页面涉及到个人信息，暂不支持分享", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void longPressSharesToWeChatAndWeiboWithTheServersLink() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		String link = server.fileUrl("pages/share.html") + "?id=77";

		// The last argument shows the share button; reportScreen passes false and checks that it
		// is hidden.
		DialogHandlerServer.showWindowForLongClick(menu, talk(), true);
		dialogWith(R.id.shared_btn).findViewById(R.id.shared_btn).performClick();
		dialogWith(R.id.wxhy_shared_ll).findViewById(R.id.wxhy_shared_ll).performClick();
		SendMessageToWX.Req req = wechatShare();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(link, url(req));
		assertEquals("信息来源: 小红", req.message.title);

		DialogHandlerServer.showWindowForLongClick(menu, talk(), true);
		dialogWith(R.id.shared_btn).findViewById(R.id.shared_btn).performClick();
		dialogWith(R.id.sina_shared_ll).findViewById(R.id.sina_shared_ll).performClick();
		WBShareActivity weibo = Stand.next(menu, WBShareActivity.class);
		// The Weibo screen reports success and closes itself.
		Stand.waitForToast("分享成功");
		assertTrue(weibo.isFinishing());
		assertEquals(link, WeiboShareSDK.lastMessage.mediaObject.actionUrl);
		assertEquals("图书馆今天开到十点", WeiboShareSDK.lastMessage.textObject.text);

		// the crowdfunding share sheet: WeChat moments
		WXAPIFactory.lastReq = null;
		// The share sheet, opened directly without the long-press dialog.
		DialogHandlerServer.showWindowForShared(menu, talk());
		dialogWith(R.id.shared_wxpyq_btn).findViewById(R.id.shared_wxpyq_btn).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechatShare().scene);
		assertEquals(link, url(wechatShare()));
	}

	@Test
	public void weiboShareIsNotSentAgainWhenItsScreenIsRecreated() throws Exception {
		// An empty entity is enough to trigger a send on first create.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WBShareActivity.class).putExtra("mSharedEntity", new SharedEntity());
		ActivityController<WBShareActivity> weibo = Robolectric.buildActivity(WBShareActivity.class, intent).setup();
		assertNotNull(WeiboShareSDK.lastMessage);
		WeiboShareSDK.lastMessage = null;
		// After recreation the success toast appears again but no second message is sent.
		weibo.recreate();
		Stand.waitForToast("分享成功");
		assertNull(WeiboShareSDK.lastMessage);
	}

	private ReportTaskActivity reportScreen(MenuActivity menu) throws Exception {
		// Type "1" and ID "5" come back as type and releateID in the stored report.
		SharedEntity task = new SharedEntity();
		task.setReleateID("5");
		task.setType("1");
		DialogHandlerServer.showWindowForLongClick(menu, task, false);
		AlertDialog dialog = dialogWith(R.id.report_btn);
		assertEquals(View.GONE, dialog.findViewById(R.id.shared_btn).getVisibility());
		dialog.findViewById(R.id.report_btn).performClick();
		return Stand.next(menu, ReportTaskActivity.class);
	}

	@Test
	public void longPressReportsATask() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ReportTaskActivity report = reportScreen(menu);
		// Choosing this reason stores "谣言" as the content.
		click(report, R.id.yaoyan_ll);
		click(report, R.id.bar_right_tv_btn);
		Stand.waitForToast("举报成功");
		assertTrue(report.isFinishing());
		JSONObject stored = server.common.reports.getJSONObject(0);
		assertEquals("1", stored.getString("UserID"));
		assertEquals("1", stored.getString("type"));
		assertEquals("5", stored.getString("releateID"));
		assertEquals("谣言", stored.getString("content"));
	}

	@Test
	public void reportNeedsAReasonOrItsOwnText() throws Exception {
		ReportTaskActivity report = reportScreen(Robolectric.buildActivity(MenuActivity.class).setup().get());
		click(report, R.id.bar_right_tv_btn);
		assertEquals("举报内容不能为空!", ShadowToast.getTextOfLatestToast());
		// The second failure shows the same text, so the toast is reset to prove a new one is
		// shown.
		ShadowToast.reset();
		// The free-text reason with an empty box still counts as empty.
		click(report, R.id.qita_ll);
		click(report, R.id.bar_right_tv_btn);
		assertEquals("举报内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.report_content)).setText("  发广告刷屏 ");
		click(report, R.id.bar_right_tv_btn);
		Stand.waitForToast("举报成功");
		assertEquals("发广告刷屏", server.common.reports.getJSONObject(0).getString("content"));
		// Only the valid attempt reached the server.
		assertEquals(1, server.common.reports.length());
	}

	private AlertDialog updateDialog(MenuActivity menu) throws Exception {
		AlertDialog dialog = dialogWith(R.id.title_tv);
		// The dialog can show before its title is filled in, so this waits for the version text.
		Stand.waitFor(() -> "发现新版本1.1".equals(((TextView) dialog.findViewById(R.id.title_tv)).getText().toString()));
		return dialog;
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// A seeded version of 1.1 makes the main screen offer an update, with its notes as the
		// hint.
		server.seed.getJSONObject("version").put("Version", "1.1").put("NewAttribute", "修复若干问题");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		AlertDialog dialog = updateDialog(menu);
		assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.hint_tv)).getText().toString());
		dialog.findViewById(R.id.agreen_btn).performClick();
		Intent start = shadowOf(menu).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// Accepting starts the update service with the APK download URL.
		assertEquals("https://203.0.113.10:806/files/apk/latest.apk", start.getStringExtra("Key_Down_Url"));

		// Running the service downloads the file and starts the package installer on it; the
		// file's contents are compared with what the server serves.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		Stand.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK stand-in", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void declinedUpdateIsRememberedUnlessForced() throws Exception {
		server.seed.getJSONObject("version").put("Version", "1.1");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		updateDialog(menu).findViewById(R.id.no_agreen_btn).performClick();
		// Declining stores the offered version under "NowVersion" and leaves the app open.
		assertEquals("1.1", CacheUtils.getString(menu, "NowVersion"));
		assertFalse(menu.isFinishing());

		server.seed.getJSONObject("version").put("ForceUpdate", true);
		// Cleared so updateDialog finds the new screen's dialog, not the old one.
		ShadowAlertDialog.reset();
		MenuActivity forced = Robolectric.buildActivity(MenuActivity.class).setup().get();
		updateDialog(forced).findViewById(R.id.no_agreen_btn).performClick();
		// With ForceUpdate set, declining closes the main screen.
		assertTrue(forced.isFinishing());
	}
}
