/*
 * Tests the screen that lists the logged-in user's own radar posts. setUp logs in seed user 1 with
 * SchoolID 1 cached, and open() reaches the screen from MenuActivity's me tab and waits for the
 * first page. Posts come from server.radar, newest first and 10 to a page. Rows load more when
 * scrolled to the end and reload from the start on pull. The helpers count data rows without the
 * footer and scroll a given row into view before reading it.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.antpig.menu.RadarPageTest;
import dalvilor.asun.smoothly.utils.CacheUtils;

@RunWith(RobolectricTestRunner.class)
public class ClassicInfoManagerActivityTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		Stand.loggedIn("1", "13800000001", "123456");
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "SchoolID", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** My radar posts, opened from my name card, once the first page is in. */
	private static ClassicInfoManagerActivity open() throws Exception {
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.tab_me).performClick();
		// The me tab loads its content first; my_manager_ll showing means classic_manager_rl can
		// be clicked.
		Stand.waitFor(() -> menu.findViewById(R.id.my_manager_ll).isShown());
		menu.findViewById(R.id.classic_manager_rl).performClick();
		final ClassicInfoManagerActivity page = Stand.next(menu, ClassicInfoManagerActivity.class);
		// Moves past 400 ms of looper time for delayed loading, then waits until at least one row
		// is in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Stand.waitFor(() -> rows(page) > 0);
		return page;
	}

	private static ListView list(ClassicInfoManagerActivity page) {
		return (ListView) page.findViewById(R.id.anp_classic_lv);
	}

	private static int rows(ClassicInfoManagerActivity page) {
		// The adapter count includes footer views, e.g. 10 posts plus one footer gives 11, so
		// footers are subtracted to get 10.
		return list(page).getAdapter().getCount() - list(page).getFooterViewsCount();
	}

	private static View row(ClassicInfoManagerActivity page, int position) {
		// The ListView keeps child views only for visible rows, so the row is scrolled into view
		// and laid out, then found relative to the first visible position, e.g. position 11 with
		// first visible 5 is child 6.
		list(page).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list(page).getChildAt(position - list(page).getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listRefreshesAndLoadsMore() throws Exception {
		// 12 paid posts (last argument 1); the newest, 我的12, comes first.
		for (int i = 1; i <= 12; i++) {
			server.radar.add("1", "我的" + i, "兼职信息", i + "元", "", 1);
		}
		final ClassicInfoManagerActivity page = open();
		assertEquals("分类信息管理", Stand.text(page, R.id.bar_left_app_name_btn));
		// The first page holds 10 of the 12; scrolling to the end loads the other 2, and one more
		// scroll finds nothing left and says so.
		assertEquals(10, rows(page));
		assertEquals("我的12", text(row(page, 0), R.id.issuer_contents));
		assertEquals("顶一下", text(row(page, 0), R.id.tv_btn1));

		RadarPageTest.scrollToEnd(list(page), page);
		Stand.waitFor(() -> rows(page) == 12);
		RadarPageTest.scrollToEnd(list(page), page);
		Stand.waitForToast("没有更多数据");

		// A new unpaid post (last argument 0) shows 继续支付 on its button instead of 顶一下.
		server.radar.add("1", "我的13", "兼职信息", "1元", "", 0);
		// A pull reloads from the first page, so the count goes back to 10 with the newest post on
		// top.
		Stand.pull((SwipeRefreshLayout) page.findViewById(R.id.swipeRefreshLayout));
		Stand.waitFor(() -> rows(page) == 10 && text(row(page, 0), R.id.issuer_contents).equals("我的13"));
		assertEquals("继续支付", text(row(page, 0), R.id.tv_btn1));
	}

	@Test
	public void aFailedLaterPageKeepsTheRowsAndIsAskedForAgain() throws Exception {
		for (int i = 1; i <= 12; i++) {
			server.radar.add("1", "我的" + i, "兼职信息", i + "元", "", 1);
		}
		final ClassicInfoManagerActivity page = open();
		final FrameLayout empty = (FrameLayout) page.findViewById(R.id.empty_data_view);
		// Pointing the app at port 1 on localhost, where nothing listens, makes the next page
		// request fail; the error view fills empty_data_view while the 10 loaded rows stay.
		System.setProperty("smoothly.server", "http://127.0.0.1:1");
		RadarPageTest.scrollToEnd(list(page), page);
		Stand.waitFor(() -> empty.getChildCount() > 0);
		assertEquals(10, rows(page));

		// With the server restored, the same page is asked for again rather than skipped, so the
		// oldest post, 我的1, ends up as row 11.
		System.setProperty("smoothly.server", server.url());
		RadarPageTest.scrollToEnd(list(page), page);
		Stand.waitFor(() -> rows(page) == 12);
		assertEquals("我的1", text(row(page, 11), R.id.issuer_contents));
	}

	@Test
	public void commentsOnMyPostAreReadAndAnswered() throws Exception {
		final JSONObject post = server.radar.add("1", "求购台灯", "二手闲置", "20元", "", 1);
		// User 2's comment marks the post unread, so its row shows news_comment_icon.
		server.radar.comment(post, server.account.user("2"), "我有一个");
		final ClassicInfoManagerActivity page = open();
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.news_comment_icon).getVisibility());
		// Opening the comments loads them into the row, hides the unread icon and clears Unread in
		// the backend.
		row(page, 0).findViewById(R.id.comment_btn).performClick();
		Stand.waitFor(() -> ((ListView) row(page, 0).findViewById(R.id.comments_lv)).getAdapter().getCount() == 1);
		assertEquals(View.GONE, row(page, 0).findViewById(R.id.news_comment_icon).getVisibility());
		assertFalse(post.getBoolean("Unread"));

		((EditText) row(page, 0).findViewById(R.id.comment_content_et)).setText("多少钱");
		// Sending a reply raises the count to "2" and stores the text as the post's second
		// comment.
		row(page, 0).findViewById(R.id.send_btn).performClick();
		Stand.waitFor(() -> "2".equals(text(row(page, 0), R.id.comment_numbers)));
		assertEquals("多少钱", post.getJSONArray("comments").getJSONObject(1).getString("Content"));

		ListView comments = (ListView) row(page, 0).findViewById(R.id.comments_lv);
		// Comment 0 is by user 2 and the reply, comment 1, by user 1, so tapping item i opens the
		// card for user 2 - i.
		for (int i = 0; i < 2; i++) {
			comments.performItemClick(null, i, i);
			Intent card = shadowOf(page).getNextStartedActivity();
			assertEquals(PersonalCardPageActivity.class.getName(), card.getComponent().getClassName());
			assertEquals(String.valueOf(2 - i), card.getStringExtra("userID"));
		}
	}

	@Test
	public void rowActionsBumpDeleteAndContinuePaying() throws Exception {
		// Three posts; the newest is listed first, so rows are 新的, 旧的, 未付费.
		JSONObject unpaid = server.radar.add("1", "未付费", "兼职信息", "1元", "", 0);
		JSONObject older = server.radar.add("1", "旧的", "兼职信息", "1元", "", 1);
		JSONObject newer = server.radar.add("1", "新的", "兼职信息", "1元", "", 1);
		final ClassicInfoManagerActivity page = open();
		assertEquals(3, rows(page));

		// Bumping row 1 gives 旧的 a larger bump value than 新的; the list is not reloaded, so the row
		// order stays the same.
		row(page, 1).findViewById(R.id.tv_btn1).performClick();
		Stand.waitForToast("已刷新");
		assertTrue(older.getLong("bump") > newer.getLong("bump"));

		// Deleting row 0 removes 新的 from the backend and from the list, which moves 旧的 up to row
		// 0.
		row(page, 0).findViewById(R.id.tv_btn2).performClick();
		Stand.waitForToast("已删除");
		Stand.waitFor(() -> rows(page) == 2);
		assertFalse(server.radar.posts.containsKey(newer.getString("ID")));
		assertEquals("旧的", text(row(page, 0), R.id.issuer_contents));

		assertEquals("继续支付", text(row(page, 1), R.id.tv_btn1));
		// 继续支付 opens PayPageActivity with the post's ID and type 1, and this screen finishes.
		row(page, 1).findViewById(R.id.tv_btn1).performClick();
		Intent pay = shadowOf(page).getNextStartedActivity();
		assertEquals(PayPageActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(unpaid.getString("ID"), pay.getStringExtra("ID"));
		assertEquals(1, pay.getIntExtra("type", -1));
		assertTrue(page.isFinishing());
	}
}
