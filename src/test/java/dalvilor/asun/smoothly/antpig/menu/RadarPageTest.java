/*
 * Drives the radar page of the main screen under Robolectric against an in-process backend. Each
 * test seeds posts or comments through server.radar, opens MenuActivity on its right tab with
 * radarPage, then acts on list rows and checks both the views and the server's JSON objects. The
 * static helpers are package-visible so other tests can reuse them. Both row and scrollToEnd idle
 * the main looper so the ListView lays out before a child is read. Every test gets its own server
 * in setUp, logged in as user 1 of school 1 with student status, and stops it in tearDown.
 */
package dalvilor.asun.smoothly.antpig.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.AbsListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.act.ImageShowActivity;
import dalvilor.asun.smoothly.antpig.act.ReportTaskActivity;
import dalvilor.asun.smoothly.antpig.act.SchoolListActivity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.welcome.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class RadarPageTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test keeps posts and comments added by one test out of the next;
		// tearDown must stop it again.
		server = Stand.startServer();
		Stand.loggedIn("1", "13800000001", "123456");
		// School and student flags are cached before any activity is built, and the tests expect
		// rows of school 1 only (see the post moved to SchoolId 2);
		// withoutSchoolTheRadarPageAsksForOne clears SchoolID later to reach the other branch.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "SchoolID", "1");
		CacheUtils.putBoolean(RuntimeEnvironment.getApplication(), "IsStudent", true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The main screen on its radar page, once the list has rows. */
	static MenuActivity radarPage() throws Exception {
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.right_tab).performClick();
		// The adapter count includes footer views (rows subtracts them), so the wait is for more
		// than one item rather than for any item.
		Stand.waitFor(() -> list(menu).getAdapter().getCount() > 1);
		return menu;
	}

	static ListView list(MenuActivity menu) {
		return (ListView) menu.findViewById(R.id.listview_right);
	}

	/** The data row at this position, laid out. */
	static View row(MenuActivity menu, int position) {
		ListView list = list(menu);
		// setSelection brings the position on screen and idling the main looper runs the layout; a
		// ListView only holds children for visible rows, so the child index is the position minus
		// the first visible one, e.g. position 12 with first visible 5 is child 7.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String content(View row) {
		return ((TextView) row.findViewById(R.id.issuer_contents)).getText().toString();
	}

	/** Scrolls a list to its end and lets it come to rest. */
	public static void scrollToEnd(ListView list, AbsListView.OnScrollListener owner) {
		// setSelection jumps without a touch scroll, so the list reports no scroll-state change
		// itself; the idle state is handed to owner by hand once layout has settled, as a finished
		// scroll would report it.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		owner.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private int rows(MenuActivity menu) {
		// Data rows only: the footer views that the adapter count includes are taken off.
		return list(menu).getAdapter().getCount() - list(menu).getFooterViewsCount();
	}

	@Test
	public void categoriesAreCachedAtStart() throws Exception {
		// The cached IsFirstComming value makes the splash skip the intro (StartTest covers both
		// paths); the test only ends once ClassicType holds the server's radarTypes array as the
		// same JSON text.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "IsFirstComming", "1");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Stand.waitFor(() -> server.seedArray("radarTypes").toString().equals(CacheUtils.getString(RuntimeEnvironment.getApplication(), "ClassicType")));
	}

	@Test
	public void radarPageListsRefreshesAndLoadsMore() throws Exception {
		// Twelve paid posts, then one unpaid (last argument 0) and one moved to school 2; those
		// two are added after 信息12, yet row 0 must still be 信息12, so neither may head the list.
		for (int i = 1; i <= 12; i++) {
			server.radar.add("2", "信息" + i, "兼职信息", i + "元", "", 1);
		}
		server.radar.add("2", "未付费", "兼职信息", "1元", "", 0);
		server.radar.add("2", "别校", "兼职信息", "1元", "", 1).put("SchoolId", "2");
		final MenuActivity menu = radarPage();
		assertEquals("全部雷达", Stand.text(menu, R.id.bar_center_title));
		assertEquals(10, rows(menu));
		View first = row(menu, 0);
		assertEquals("信息12", content(first));
		assertEquals("兼职信息", ((TextView) first.findViewById(R.id.classic_tag)).getText().toString());
		assertEquals("12元", ((TextView) first.findViewById(R.id.reward_tv)).getText().toString());
		assertEquals("小红", ((TextView) first.findViewById(R.id.issuer_name)).getText().toString());

		// The fragment is the list's scroll listener; get(0) relies on it being the first fragment
		// the activity holds.
		AnpHelprFragment fragment = (AnpHelprFragment) menu.getSupportFragmentManager().getFragments().get(0);
		scrollToEnd(list(menu), fragment);
		// The first page holds 10 rows and the next page brings 14; a second scroll to the end
		// must only show the no-more-data toast and leave the count at 14.
		Stand.waitFor(() -> rows(menu) == 14);
		scrollToEnd(list(menu), fragment);
		Stand.waitForToast("没有更多数据");
		assertEquals(14, rows(menu));

		// A post added after the first load only appears after a pull to refresh, which must also
		// reset the list to one page of 10 rows with the new post first.
		server.radar.add("2", "最新", "二手闲置", "1元", "", 1);
		Stand.pull((SwipeRefreshLayout) menu.findViewById(R.id.swipeRefreshLayout_right));
		Stand.waitFor(() -> rows(menu) == 10 && content(row(menu, 0)).equals("最新"));
	}

	@Test
	public void titleFiltersByCategory() throws Exception {
		server.radar.add("2", "拼车去机场", "拼车出行", "20元", "", 1);
		// Categories are cached up front, so the title dialog is built from the seed radarTypes
		// without the download that categoriesAreCachedAtStart covers.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "ClassicType", server.seedArray("radarTypes").toString());
		final MenuActivity menu = radarPage();
		menu.findViewById(R.id.bar_center_title).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Entry 4 must filter to the one post of the category added here and put that category in
		// the title; entry 0 must bring back the all-radar title and three rows.
		assertEquals(5, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(4);
		Stand.waitFor(() -> rows(menu) == 1);
		assertEquals("拼车去机场", content(row(menu, 0)));
		assertEquals("拼车出行", Stand.text(menu, R.id.bar_center_title));

		menu.findViewById(R.id.bar_center_title).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Stand.waitFor(() -> rows(menu) == 3);
		assertEquals("全部雷达", Stand.text(menu, R.id.bar_center_title));
	}

	@Test
	public void withoutSchoolTheRadarPageAsksForOne() throws Exception {
		// An empty category array is cached, yet item 0 can still be clicked, so the dialog's
		// first entry does not come from the cached categories.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "ClassicType", "[]");
		MenuActivity menu = radarPage();
		// SchoolID is cleared only after the first load, so it is the reload chosen from the
		// dialog that finds no school and must show the toast and open SchoolListActivity.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "SchoolID", "");
		// Earlier activity starts are dropped so the next recorded start is the one the choice
		// caused.
		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.bar_center_title).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(ShadowToast.showedToast("您可以选择一个学校后浏览数据"));
		Stand.next(menu, SchoolListActivity.class);
	}

	static int comments(View row) {
		return ((ListView) row.findViewById(R.id.comments_lv)).getAdapter().getCount();
	}

	/** A post with 12 comments, a minute apart, the oldest "评论1". */
	static JSONObject postWithComments(BackendServer server, String userId) throws Exception {
		// Comment times are set after posting: i = 1 gives 10:01:00 and i = 12 gives 10:12:00, so
		// 评论1 is the oldest by time.
		JSONObject post = server.radar.add(userId, "求购自行车", "二手闲置", "100元", "", 1);
		for (int i = 1; i <= 12; i++) {
			server.radar.comment(post, server.account.user("2"), "评论" + i).put("CreateTime", String.format("2024-05-01 10:%02d:00", i));
		}
		return post;
	}

	@Test
	public void rowCommentsOpenLoadMorePostAndClose() throws Exception {
		final JSONObject post = postWithComments(server, "2");
		// Unread is set false first, so the later assertTrue shows that posting a comment set it
		// again.
		post.put("Unread", false);
		final MenuActivity menu = radarPage();
		// row(menu, 0) is looked up again after every action rather than kept, since the adapter
		// may rebind the row and a held View could be stale.
		row(menu, 0).findViewById(R.id.comment_btn).performClick();
		// Opening comments shows 10 of the 12 and the more button; more must bring all 12 with the
		// oldest at index 0 and hide the button as INVISIBLE, not GONE.
		Stand.waitFor(() -> comments(row(menu, 0)) == 10);
		assertEquals(View.VISIBLE, row(menu, 0).findViewById(R.id.more_btn).getVisibility());
		row(menu, 0).findViewById(R.id.more_btn).performClick();
		Stand.waitFor(() -> comments(row(menu, 0)) == 12);
		assertEquals("评论1", ((CommentEntity) ((ListView) row(menu, 0).findViewById(R.id.comments_lv)).getAdapter().getItem(0)).getCommentContent());
		assertEquals(View.INVISIBLE, row(menu, 0).findViewById(R.id.more_btn).getVisibility());

		// An empty field only gives a toast; a real comment must raise the list and the count text
		// to 13, clear the field, and reach the server as comment 12 with the logged-in user's ID
		// 1.
		row(menu, 0).findViewById(R.id.send_btn).performClick();
		assertTrue(ShadowToast.showedToast("评论内容不能为空"));
		((EditText) row(menu, 0).findViewById(R.id.comment_content_et)).setText("还在吗");
		row(menu, 0).findViewById(R.id.send_btn).performClick();
		Stand.waitFor(() -> comments(row(menu, 0)) == 13);
		assertEquals("13", ((TextView) row(menu, 0).findViewById(R.id.comment_numbers)).getText().toString());
		assertEquals("", ((EditText) row(menu, 0).findViewById(R.id.comment_content_et)).getText().toString());
		JSONObject last = post.getJSONArray("comments").getJSONObject(12);
		assertEquals("还在吗", last.getString("Content"));
		assertEquals("1", last.getString("UserID"));
		assertTrue(post.getBoolean("Unread"));

		// A second press on the comment button folds the section (GONE); the list behind it still
		// answers a click on item 12, the logged-in user's own comment, which must open that
		// user's card.
		row(menu, 0).findViewById(R.id.comment_btn).performClick();
		assertEquals(View.GONE, row(menu, 0).findViewById(R.id.comment_ll).getVisibility());
		((ListView) row(menu, 0).findViewById(R.id.comments_lv)).performItemClick(null, 12, 12);
		Stand.waitFor(() -> "小明".equals(Stand.text(menu, R.id.center_user_name)));
	}

	@Test
	public void rowOpensImagesReportAndTheUsersCard() throws Exception {
		// Two one-byte JPEG files are stored on the server; the post's image field joins their
		// returned paths with !!!, and the row must split them back into the two entries of
		// imagesList.
		String a = server.putFile("antpigradar/a", new byte[] { 1 }, "image/jpeg"), b = server.putFile("antpigradar/b", new byte[] { 2 }, "image/jpeg");
		JSONObject post = server.radar.add("2", "出售教材", "二手闲置", "30元", a + "!!!" + b, 1);
		final MenuActivity menu = radarPage();
		// The images sit in a LinearLayout that is the first child of issuer_images_ll; clicking
		// child 1 must open ImageShowActivity with both paths and index 1.
		LinearLayout images = (LinearLayout) ((ViewGroup) row(menu, 0).findViewById(R.id.issuer_images_ll)).getChildAt(0);
		images.getChildAt(1).performClick();
		Intent show = shadowOf(menu).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(Arrays.asList(a, b), show.getStringArrayListExtra("imagesList"));
		assertEquals(1, show.getIntExtra("index", -1));

		// A long press opens a dialog with the share button hidden; report must start
		// ReportTaskActivity with the post ID and type 2, where TaskPageTest expects type 1 for a
		// task.
		row(menu, 0).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.shared_btn).getVisibility());
		dialog.findViewById(R.id.report_btn).performClick();
		Intent report = shadowOf(menu).getNextStartedActivity();
		assertEquals(ReportTaskActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(post.getString("ID"), report.getStringExtra("releateID"));
		assertEquals("2", report.getStringExtra("type"));

		// Tapping the issuer name must open the card of the publisher, user 2.
		row(menu, 0).findViewById(R.id.issuer_name).performClick();
		Stand.waitFor(() -> "小红".equals(Stand.text(menu, R.id.center_user_name)));
	}
}
