/*
 * Drives the crowdfunding screens end to end under Robolectric against a local BackendServer: the
 * activity tab list, project details, supporting a reward level through the pay page, the user's
 * supported list and the intro page. Each test starts a fresh server in setUp and stops it in
 * tearDown. User 1 is logged in as a student of school 1 for every test. Tests stage their cases
 * by seeding or changing server.crowdfunding and server.orders directly. The private helpers rows
 * and row read the list's own adapter, so counts and positions skip header and footer views.
 * detail logs in and waits until a project's content has loaded, so tests can read it right away.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrovik.bytheway.R;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.AnpActivityFragment;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.utils.CacheUtils;

@RunWith(RobolectricTestRunner.class)
public class CrowdfundingTest {

	/**
	 * A new server for each test; its crowdfunding, orders and file stores are read and changed
	 * directly to stage and check cases.
	 */
	private BackendServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		// User 1 must be logged in before any screen opens. The student flag and school ID let the
		// activity tab load projects rather than ask for a school;
		// noSchoolAsksForOneAndAFullLevelIsRefused undoes this by clearing the school ID.
		Stand.loggedIn("1", "13800000001", "123456");
		CacheUtils.putBoolean(app, "IsStudent", true);
		CacheUtils.putString(app, "SchoolID", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void tabListsRefreshesLoadsMoreAndOpensItems() throws Exception {
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.tab_activity).performClick();
		// The seed serves four projects, so four rows means the first page has arrived. The list
		// view may not exist until the tab has been shown, hence the null check.
		Stand.waitFor(() -> menu.findViewById(R.id.anp_classic_lv) != null && rows((ListView) menu.findViewById(R.id.anp_classic_lv)) == 4);
		final ListView list = (ListView) menu.findViewById(R.id.anp_classic_lv);
		View running = row(list, 0);
		assertEquals("众筹", text(running, R.id.type_tv));
		// Row 0 is a running project with a 3000 target and 42% done, and the test expects an
		// integer rating of 2 for it. Row 2 is an ended project and row 3 is an ordinary activity.
		assertEquals("已完成 42%", text(running, R.id.act_rates));
		assertEquals("目标 3000元", text(running, R.id.act_money));
		assertEquals(2, (int) ((RatingBar) running.findViewById(R.id.act_rates_progress)).getRating());
		assertEquals("已结束", text(row(list, 2), R.id.act_rates));
		assertEquals("活动", text(row(list, 3), R.id.type_tv));

		// Eight copies of project 0, with IDs 600 to 607 and titles more0 to more7, bring the
		// server to 12 projects, more than the ten a page holds.
		for (int i = 0; i < 8; i++) {
			server.crowdfunding.projects.add(new JSONObject(server.crowdfunding.projects.get(0).toString()).put("ID", "60" + i).put("Title", "more" + i));
		}
		// Pull-to-refresh reloads page one, which shows 10 of the 12 projects.
		Stand.pull((SwipeRefreshLayout) menu.findViewById(R.id.swipeRefreshLayout));
		Stand.waitFor(() -> rows(list) == 10);
		// Scrolling to position 10 and then firing the fragment's scroll-idle callback by hand
		// asks for the next page. The two remaining projects are appended, giving 12 rows with
		// more7 last.
		list.setSelection(10);
		Stand.waitFor(() -> list.getLastVisiblePosition() == 10);
		((AbsListView.OnScrollListener) fragment(menu)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitFor(() -> rows(list) == 12);
		assertEquals("more7", text(row(list, 11), R.id.atc_title));

		// Tapping a crowdfunding row's image opens its detail with the project's ID and title. The
		// activity-type row 3 opens a web page for project 504 instead.
		row(list, 0).findViewById(R.id.atc_image).performClick();
		Intent detail = shadowOf(menu).getNextStartedActivity();
		assertEquals(AllTheChipsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("ID"));
		assertEquals("毕业季草坪音乐节", detail.getStringExtra("Title"));
		row(list, 3).findViewById(R.id.atc_image).performClick();
		Intent poster = shadowOf(menu).getNextStartedActivity();
		assertEquals(MyWebViewActivity.class.getName(), poster.getComponent().getClassName());
		assertEquals(server.fileUrl("pages/crowdfunding_504.html"), poster.getStringExtra("msgUrl"));
		// The page gets the logged-in phone and password as posted data and is asked to update the
		// user's info.
		assertTrue(poster.getStringExtra("postData").startsWith("telphone=13800000001&userpassword="));
		assertTrue(poster.getBooleanExtra("isbUpUserInfo", false));
	}

	@Test
	public void detailShowsBannerProgressLevelsAndMyTicket() throws Exception {
		// Project 501 has 42 supporters and 1260 raised against a 3000 target, which is the 42%
		// shown, with 12 days left. Its banner has two indicator points.
		AllTheChipsDetailActivity detail = detail("501");
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.points_ll)).getChildCount());
		assertEquals("目标 3000元", Stand.text(detail, R.id.act_money));
		assertEquals("已完成 42%", Stand.text(detail, R.id.act_rates));
		assertEquals("众筹时间剩余 12天", Stand.text(detail, R.id.act_time_status));
		assertEquals("共42支持者", Stand.text(detail, R.id.act_total_number));
		assertEquals("已筹得1260元", Stand.text(detail, R.id.act_total_money));
		// Level 0 is open to support. Level 1 is limited to five and shows its supporters' images.
		// Level 2 can no longer be supported.
		ListView levels = (ListView) detail.findViewById(R.id.reward_lv);
		assertEquals("支持 ￥20", text(row(levels, 0), R.id.act_support_money));
		assertEquals("我要支持", text(row(levels, 0), R.id.act_support_btn));
		assertEquals("限5名", text(row(levels, 1), R.id.act_limit_numbers));
		assertTrue(((LinearLayout) row(levels, 1).findViewById(R.id.issuer_images_ll)).getChildCount() > 0);
		assertEquals("来晚了噢", text(row(levels, 2), R.id.act_support_btn));
		detail.findViewById(R.id.act_content_ll).performClick();
		assertEquals(server.fileUrl("pages/crowdfunding_501.html"), shadowOf(detail).getNextStartedActivity().getStringExtra("msgUrl"));

		// 我支持了骑行的最后一个名额: 众筹完成, 详情页显示票据和二维码
		String id = support("502", "5021");
		// server.orders.get(2) holds orders of pay type 2, the type the pay page is started with.
		// paid marks this support as paid, which the test expects to complete project 502 and give
		// the user a ticket.
		server.orders.get(2).paid(id);
		AllTheChipsDetailActivity done = detail("502");
		assertEquals("已结束", Stand.text(done, R.id.act_time_status));
		// The ticket's password is the JoinPassword the server stored on the support. The detail
		// also shows a code image whose bitmap must exist.
		String password = server.crowdfunding.supports.get(0).getString("JoinPassword");
		assertEquals("密码: " + password, Stand.text(done, R.id.act_password));
		assertEquals("时间:周六 08:00", Stand.text(done, R.id.act_time));
		assertNotNull(((BitmapDrawable) ((ImageView) done.findViewById(R.id.act_password_code)).getDrawable()).getBitmap());
		// its poster page takes my login data in the request body, not in its address
		done.findViewById(R.id.act_content_ll).performClick();
		Intent poster = shadowOf(done).getNextStartedActivity();
		assertEquals(server.fileUrl("pages/crowdfunding_502.html"), poster.getStringExtra("msgUrl"));
		assertTrue(poster.getStringExtra("postData").startsWith("telphone=13800000001&userpassword="));
	}

	@Test
	public void supportingOpensThePayPageAndAPaidSupportCountsAndOffersSharing() throws Exception {
		AllTheChipsDetailActivity detail = detail("501");
		// Supporting level 0 asks for confirmation. Agreeing creates an unpaid support (Status 0)
		// on the server, opens the pay page and finishes the detail.
		row((ListView) detail.findViewById(R.id.reward_lv), 0).findViewById(R.id.act_support_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agreen_btn).performClick();
		Stand.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(PayPageActivity.class.getName(), pay.getComponent().getClassName());
		// Type 2 marks a crowdfunding payment. The ID passed on is the new support's own ID, which
		// also keys its order.
		assertEquals(2, pay.getIntExtra("type", 0));
		JSONObject support = server.crowdfunding.supports.get(0);
		assertEquals(support.getString("ID"), pay.getStringExtra("ID"));
		assertEquals("5011", support.getString("LevelID"));
		assertEquals(0, support.getInt("Status"));
		assertTrue(detail.isFinishing());

		// 钱包付款后调用 paid
		assertEquals(20.0, server.orders.get(2).amount(support.getString("ID")), 0);
		server.orders.get(2).paid(support.getString("ID"));
		AllTheChipsDetailActivity again = detail("501");
		assertEquals("已筹得1280元", Stand.text(again, R.id.act_total_money));
		assertEquals("共43支持者", Stand.text(again, R.id.act_total_number));
		assertEquals("我已支持", text(row((ListView) again.findViewById(R.id.reward_lv), 0), R.id.act_support_btn));

		// Started with the isSuccess extra, as after a payment, the manager screen offers a share
		// dialog. lastReq is reset first so the wait sees only the request this click sends, which
		// carries project 501's title.
		Intent paid = new Intent(app, AllTheChipsManagerActivity.class).putExtra("isSuccess", "isSuccess");
		Robolectric.buildActivity(AllTheChipsManagerActivity.class, paid).setup();
		WXAPIFactory.lastReq = null;
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shared_wxhy_btn).performClick();
		Stand.waitFor(() -> WXAPIFactory.lastReq != null);
		assertEquals("毕业季草坪音乐节", ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.title);
	}

	@Test
	public void mySupportedListPagesPaysOnAndDeletesUnpaidOrders() throws Exception {
		// Eleven unpaid supports, 900 to 910, plus one paid support of project 502 make twelve
		// entries, two more than the first page of ten.
		for (int i = 0; i < 11; i++) {
			server.crowdfunding.supports.add(new JSONObject().put("ID", String.valueOf(900 + i)).put("UserID", "1").put("ProjectID", "501").put("LevelID", "5011").put("Status", 0));
		}
		server.orders.get(2).paid(support("502", "5021"));
		final AllTheChipsManagerActivity manager = supportedList();
		final ListView list = (ListView) manager.findViewById(R.id.all_the_chips_lv);
		// The paid support is listed first, as a ticket without pay or delete buttons.
		View ticket = row(list, 0);
		assertEquals("周末东湖骑行", text(ticket, R.id.atc_title));
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.ticket_ll).getVisibility());
		assertEquals(View.GONE, ticket.findViewById(R.id.btn_ll).getVisibility());
		list.setSelection(10);
		Stand.waitFor(() -> list.getLastVisiblePosition() == 10);
		// The manager activity is itself the scroll listener; firing idle with position 10 visible
		// loads the last two rows.
		manager.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitFor(() -> rows(list) == 12);

		View unpaid = row(list, 11);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_ll).getVisibility());
		// Deleting unpaid row 11 removes it on the server, leaving 11 supports, and the test
		// expects the list to show 10 rows afterwards.
		unpaid.findViewById(R.id.tv_btn2).performClick();
		Stand.waitFor(() -> ShadowToast.showedToast("已删除"));
		Stand.waitFor(() -> rows(list) == 10);
		assertEquals(11, server.crowdfunding.supports.size());

		// Paying row 1 goes through the confirm dialog to the pay page, with type 2, for support
		// 910, the last of the seeded unpaid ones.
		row(list, 1).findViewById(R.id.tv_btn1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agreen_btn).performClick();
		Intent pay = shadowOf(manager).getNextStartedActivity();
		assertEquals(PayPageActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("910", pay.getStringExtra("ID"));
		assertEquals(2, pay.getIntExtra("type", 0));
	}

	@Test
	public void aFailedLaterPageOfMySupportedListKeepsTheRowsAndIsAskedForAgain() throws Exception {
		for (int i = 0; i < 11; i++) {
			server.crowdfunding.supports.add(new JSONObject().put("ID", String.valueOf(900 + i)).put("UserID", "1").put("ProjectID", "501").put("LevelID", "5011").put("Status", 0));
		}
		final AllTheChipsManagerActivity manager = supportedList();
		final ListView list = (ListView) manager.findViewById(R.id.all_the_chips_lv);
		final FrameLayout empty = (FrameLayout) manager.findViewById(R.id.empty_data_view);
		// Pointing the app's server property at port 1 makes the next page request fail. The
		// empty-data frame then gets a child view, while the ten loaded rows stay.
		System.setProperty("smoothly.server", "http://127.0.0.1:1");
		list.setSelection(10);
		Stand.waitFor(() -> list.getLastVisiblePosition() == 10);
		manager.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitFor(() -> empty.getChildCount() > 0);
		assertEquals(10, rows(list));

		// With the real address back, the same idle callback asks for the page again and the
		// eleventh row arrives. So the failed page was not counted as loaded.
		System.setProperty("smoothly.server", server.url());
		manager.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitFor(() -> rows(list) == 11);
	}

	@Test
	public void introPageLoadsTheServersPage() throws Exception {
		final PublishAllTheChipsPageActivity intro = Robolectric.buildActivity(PublishAllTheChipsPageActivity.class,
				new Intent(app, PublishAllTheChipsPageActivity.class)).setup().get();
		final String url = server.fileUrl("pages/crowdfunding_intro.html");
		// Waits until the web view has loaded the server's intro page URL, then checks that the
		// served file itself holds the expected text.
		Stand.waitFor(() -> url.equals(shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl()));
		assertTrue(new String(server.file("pages/crowdfunding_intro.html"), StandardCharsets.UTF_8).contains("发起众筹"));
	}

	@Test
	public void introPageTellsOfANetworkFailure() throws Exception {
		// With the server unreachable, opening the intro page must show the network-error toast.
		System.setProperty("smoothly.server", "http://127.0.0.1:1");
		Robolectric.buildActivity(PublishAllTheChipsPageActivity.class, new Intent(app, PublishAllTheChipsPageActivity.class)).setup();
		Stand.waitForToast("网络异常，请检查您的网络");
	}

	@Test
	public void noSchoolAsksForOneAndAFullLevelIsRefused() throws Exception {
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Advances the main looper one second first, so work queued while the menu started has run
		// before the school ID is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CacheUtils.putString(app, "SchoolID", "");
		menu.findViewById(R.id.tab_activity).performClick();
		// With no school, opening the tab toasts and starts the school list instead of loading
		// projects.
		Stand.waitFor(() -> ShadowToast.showedToast("您可以选择一个学校后浏览数据"));
		assertEquals(SchoolListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// 打开详情后, 前排档位被别人抢完
		AllTheChipsDetailActivity detail = detail("501");
		// Two paid supports by user 2 on level 5012 are added after the detail has loaded, so its
		// row still offers the level. The test expects the server to refuse the new support with a
		// full-level toast, start no pay page and keep only these two supports.
		for (int i = 0; i < 2; i++) {
			server.crowdfunding.supports.add(new JSONObject().put("ID", "80" + i).put("UserID", "2").put("ProjectID", "501").put("LevelID", "5012").put("Status", 0));
			server.orders.get(2).paid("80" + i);
		}
		row((ListView) detail.findViewById(R.id.reward_lv), 1).findViewById(R.id.act_support_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agreen_btn).performClick();
		Stand.waitFor(() -> ShadowToast.showedToast("该档位名额已满"));
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(2, server.crowdfunding.supports.size());
	}

	/** An unpaid support of user 1, as JoinCrowdFunding leaves it; returns its order ID. */
	private String support(String projectId, String levelId) throws Exception {
		// server.newId gives a fresh order ID. Status 0 keeps the support unpaid until
		// orders.get(2).paid is called with that ID.
		String id = server.newId();
		server.crowdfunding.supports.add(new JSONObject().put("ID", id).put("UserID", "1").put("ProjectID", projectId).put("LevelID", levelId).put("Status", 0));
		return id;
	}

	/** Opens my supported list from the name card tab and waits for its first page of ten. */
	private static AllTheChipsManagerActivity supportedList() throws Exception {
		// The list is reached through the me tab's manager row, so the tab must be shown before
		// the row is tapped. Stand.next returns the activity that the click started.
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.tab_me).performClick();
		Stand.waitFor(() -> menu.findViewById(R.id.act_manager_rl).isShown());
		menu.findViewById(R.id.act_manager_rl).performClick();
		final AllTheChipsManagerActivity manager = Stand.next(menu, AllTheChipsManagerActivity.class);
		Stand.waitFor(() -> rows((ListView) manager.findViewById(R.id.all_the_chips_lv)) == 10);
		return manager;
	}

	/** Opens a project's detail as the list does, logged in, and waits for it to load. */
	private AllTheChipsDetailActivity detail(String id) throws Exception {
		// loginForOverTime reports through a callback, so a one-element array carries the result
		// out of the lambda. The wait ends once the result is true.
		final boolean[] in = new boolean[1];
		DataService.loginForOverTime(app, ok -> in[0] = ok);
		Stand.waitFor(() -> in[0]);
		Intent intent = new Intent(app, AllTheChipsDetailActivity.class).putExtra("ID", id);
		final AllTheChipsDetailActivity detail = Robolectric.buildActivity(AllTheChipsDetailActivity.class, intent).setup().get();
		// content_ll turns visible once the project's data has loaded, and only then do the tests
		// start reading it.
		Stand.waitFor(() -> detail.findViewById(R.id.content_ll).getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * Finds the activity tab's fragment among those the menu holds, or returns null when there is
	 * none. The test casts it to a scroll listener to request more rows.
	 */
	private static Fragment fragment(MenuActivity menu) {
		for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
			if (f instanceof AnpActivityFragment) {
				return f;
			}
		}
		return null;
	}

	/**
	 * A list with header or footer views wraps its adapter in a HeaderViewListAdapter; unwrapping
	 * it keeps counts and positions to data rows.
	 */
	private static ListAdapter adapter(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	private static int rows(ListView list) {
		return adapter(list).getCount();
	}

	/**
	 * Builds a fresh view for data row i from the adapter rather than reading an on-screen child,
	 * so rows outside the visible area can be checked too.
	 */
	private static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
