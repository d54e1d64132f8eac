/*
 * Exercises the left task list of MenuActivity under Robolectric, with a backend started by
 * Tasks.start that already holds the two seed tasks. Tests that need the list call open, which
 * sets the shared menu and list fields and waits for an exact row count. paidTask and chooseSource
 * then add tasks or switch the list's source through the title dialog. Assertions check both the
 * row views, re-read through Tasks.row after each change, and the server's task, sub-task and
 * comment JSON.
 */
package dalvilor.asun.smoothly.antpig.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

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

import backend.BackendServer;
import backend.TaskApi;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.act.ReportTaskActivity;
import dalvilor.asun.smoothly.antpig.act.SchoolListActivity;
import dalvilor.asun.smoothly.antpig.act.Tasks;
import dalvilor.asun.smoothly.utils.CacheUtils;

/** The task page of the help tab: the public list, grabbing, comments, report, the publisher's card. */
@RunWith(RobolectricTestRunner.class)
public class TaskPageTest {

	private BackendServer server;
	/**
	 * Set by open, or directly in withoutASchoolTheListAsksForOne; list is only set by open.
	 */
	private MenuActivity menu;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = Tasks.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The main screen with its task list loaded (the two seed tasks of 小红, the multi-place one first). */
	private void open(int rows) throws Exception {
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		list = (ListView) menu.findViewById(R.id.listview_left);
		// The wait is for exactly this many rows, not a minimum.
		Stand.waitFor(() -> Tasks.rows(list) == rows);
	}

	private String paidTask(String content) throws Exception {
		// Publishes as user 2 and marks the task paid through the first entry of server.orders;
		// the returned ID keys it in the server maps.
		String id = server.task.publish("2", content, "", TaskApi.time(5), 1, 1).getString("ID");
		server.orders.get(0).paid(id);
		return id;
	}

	private void chooseSource(String source) throws Exception {
		menu.findViewById(R.id.bar_center_title).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the campus-task source and item 1 the followed-task source; any other name
		// falls to item 1.
		shadowOf(dialog).clickOnItem(source.equals("校园任务") ? 0 : 1);
	}

	@Test
	public void listLoadsPagesRefreshesAndSwitchesToFollowedTasks() throws Exception {
		// Eleven paid tasks on top of the two seed tasks: the first page shows 10 with the last
		// added, 任务10, first, and the next page brings the count to 13, where row 12 is a seed
		// task.
		for (int i = 0; i < 11; i++) {
			paidTask("任务" + i);
		}
		open(10);
		assertEquals("任务10", Tasks.text(Tasks.row(list, 0), R.id.issuer_contents));
		Tasks.scrollToEnd(list);
		Stand.waitFor(() -> Tasks.rows(list) == 13);
		assertEquals("帮忙去东门快递点取个包裹，送到3号宿舍楼", Tasks.text(Tasks.row(list, 12), R.id.issuer_contents));

		// A pull to refresh goes back to a single page of 10 rows, now headed by the task added
		// after the first load.
		paidTask("新任务");
		Stand.pull((SwipeRefreshLayout) menu.findViewById(R.id.swipeRefreshLayout_left));
		Stand.waitFor(() -> Tasks.rows(list) == 10 && Tasks.text(Tasks.row(list, 0), R.id.issuer_contents).equals("新任务"));

		chooseSource("关注的任务");
		// The followed source has no tasks, so the list must be empty and the empty-data frame
		// filled with a child view; switching back restores 10 rows and the title.
		Stand.waitFor(() -> Tasks.rows(list) == 0 && ((FrameLayout) menu.findViewById(R.id.empty_data_view_left)).getChildCount() > 0);
		assertEquals("关注的任务", Stand.text(menu, R.id.bar_center_title));
		chooseSource("校园任务");
		Stand.waitFor(() -> Tasks.rows(list) == 10);
		assertEquals("校园任务", Stand.text(menu, R.id.bar_center_title));
	}

	@Test
	public void withoutASchoolTheListAsksForOne() throws Exception {
		// SchoolID is cleared before the activity exists, so the very first load must end in the
		// toast and the start of SchoolListActivity.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "SchoolID", "");
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Stand.waitForToast("您可以选择一个学校后浏览数据");
		assertEquals(SchoolListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void grabbingTakesThePlaceAndShowsTheFullBadge() throws Exception {
		open(2);
		// Row 1 is the second seed task; grabbing it must swap the grab button for the status
		// badge after the success toast, and the row is fetched again since the old View may have
		// been rebound.
		View row = Tasks.row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.qiang_btn).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.status_icon).getVisibility());
		row.findViewById(R.id.qiang_btn).performClick();
		Stand.waitForToast("任务已成功拿下!");
		row = Tasks.row(list, 1);
		assertEquals(View.GONE, row.findViewById(R.id.qiang_btn).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.status_icon).getVisibility());
		// On the server the task must move to status 3, and its one sub-task must be accepted by
		// user 1 with SubStatus 1; both are read as the first value of their maps.
		JSONObject task = server.task.tasks.values().iterator().next();
		assertEquals(3, task.getInt("Status"));
		JSONObject sub = server.task.subs.values().iterator().next();
		assertEquals("1", sub.getString("AcceptUser"));
		assertEquals(1, sub.getInt("SubStatus"));
	}

	@Test
	public void grabbingNeedsLoginStudentAndAlipayAndAnOpenTask() throws Exception {
		open(2);
		// Each gate pairs a cache key with the hint the grab dialog must show when that key is
		// unset.
		String[][] gates = { { "IsLogin", "游客不能做此操作，前往登陆？" }, { "IsStudent", "未通过学生认证的用户不能做此操作，前往认证？" },
				{ "ZhiFuBao", "请先设置支付宝账号，方便后续收款" } };
		for (String[] gate : gates) {
			// Tasks.student() restores every requirement before one is removed, so each round
			// fails on exactly one gate; IsStudent is a boolean and is cleared with false, the
			// others with an empty string.
			Tasks.student();
			if (gate[0].equals("IsStudent")) {
				CacheUtils.putBoolean(menu, "IsStudent", false);
			} else {
				CacheUtils.putString(menu, gate[0], "");
			}
			Tasks.row(list, 1).findViewById(R.id.qiang_btn).performClick();
			assertEquals(gate[1], Tasks.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.hint_tv));
		}
		// None of the refused grabs may create a sub-task.
		assertTrue(server.task.subs.isEmpty());

		Tasks.student();
		// With all gates met again, an EndTime of TaskApi.time(-1) must still refuse the grab with
		// the invalid-task toast and no sub-task.
		server.task.tasks.values().iterator().next().put("EndTime", TaskApi.time(-1));
		Tasks.row(list, 1).findViewById(R.id.qiang_btn).performClick();
		Stand.waitForToast("任务已失效");
		assertTrue(server.task.subs.isEmpty());
	}

	@Test
	public void longPressOffersTheReport() throws Exception {
		open(2);
		String id = server.task.tasks.values().iterator().next().getString("ID");
		// A long press offers report; its intent carries the task ID and type 1, where the radar
		// page uses 2.
		Tasks.row(list, 1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.report_btn).performClick();
		Intent report = shadowOf(menu).getNextStartedActivity();
		assertEquals(ReportTaskActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(id, report.getStringExtra("releateID"));
		assertEquals("1", report.getStringExtra("type"));
	}

	@Test
	public void thePublishersHeadOpensTheirCard() throws Exception {
		open(2);
		Tasks.row(list, 0).findViewById(R.id.issuer_head_icon).performClick();
		Stand.waitFor(() -> "小红".equals(Stand.text(menu, R.id.center_user_name)));
		// Opening the card also caches the shown user's ID as YouUserID.
		assertEquals("2", CacheUtils.getString(menu, "YouUserID"));
	}

	@Test
	public void commentsOpenLoadMorePostAndOpenTheCommenter() throws Exception {
		String id = server.task.tasks.values().iterator().next().getString("ID");
		for (int i = 0; i < 12; i++) {
			// Twelve comments by user 2, 评论0 to 评论11, go on the first task in the server map,
			// which the checks below expect in row 1.
			server.task.comment(id, "2", "评论" + i);
		}
		open(2);
		Tasks.row(list, 1).findViewById(R.id.comment_btn).performClick();
		Stand.waitFor(() -> comments(Tasks.row(list, 1)).getCount() == 10);
		View row = Tasks.row(list, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_ll).getVisibility());
		row.findViewById(R.id.comment_btn).performClick();
		assertEquals(View.GONE, Tasks.row(list, 1).findViewById(R.id.comment_ll).getVisibility());
		// A final copy of the row is needed for the lambda; the wait is on its progress view,
		// because the count is already 10 from the first opening and could not show that the
		// reload finished.
		View reopened = row;
		reopened.findViewById(R.id.comment_btn).performClick();
		Stand.waitFor(() -> reopened.findViewById(R.id.comments_loading_progress).getVisibility() == View.GONE);
		row = Tasks.row(list, 1);
		assertEquals(10, comments(row).getCount());
		// The first shown comment is 评论2: with 12 comments and 10 shown, the two oldest stay
		// behind the more button; the item view is built through the adapter rather than read from
		// the laid-out list.
		assertEquals("评论2", Tasks.text(comments(row).getAdapter().getView(0, null, list), R.id.comment_contents));
		row.findViewById(R.id.more_btn).performClick();
		Stand.waitFor(() -> comments(Tasks.row(list, 1)).getCount() == 12);
		assertEquals(View.INVISIBLE, Tasks.row(list, 1).findViewById(R.id.more_btn).getVisibility());

		row = Tasks.row(list, 1);
		row.findViewById(R.id.send_btn).performClick();
		Stand.waitForToast("评论内容不能为空");
		((EditText) row.findViewById(R.id.comment_content_et)).setText("我来帮忙");
		// Posting must raise the shown list, the count text and the server's CommentNum to 13,
		// clear the field and mark the task Unread.
		row.findViewById(R.id.send_btn).performClick();
		Stand.waitFor(() -> comments(Tasks.row(list, 1)).getCount() == 13);
		assertEquals("", ((EditText) row.findViewById(R.id.comment_content_et)).getText().toString());
		assertEquals("13", Tasks.text(Tasks.row(list, 1), R.id.comment_numbers));
		assertEquals(13, server.task.tasks.get(id).getInt("CommentNum"));
		assertTrue(server.task.tasks.get(id).getBoolean("Unread"));

		ListView mine = comments(Tasks.row(list, 1));
		// Item 12 is the comment just posted by the logged-in user 1, so its click must open that
		// user's card.
		mine.performItemClick(null, 12, mine.getAdapter().getItemId(12));
		Stand.waitFor(() -> "小明".equals(Stand.text(menu, R.id.center_user_name)));
	}

	private static ListView comments(View row) {
		return (ListView) row.findViewById(R.id.comments_lv);
	}
}
