/*
 * Drives the task manager activity under Robolectric against a backend started fresh for each
 * test, logged in as user 1, with accepted tasks in the left list and published tasks in the
 * right. Each test seeds tasks through server.task and server.orders, then opens the activity,
 * either with open or through the menu's name card. It then taps row buttons and confirms dialogs,
 * asserting both the rendered text and the JSON records the server handed back. Those records are
 * read again after the taps, so the assertions rely on the server changing the same objects it
 * returned. setUp must run first, because every helper reads server, and lists, accepter and the
 * tests read manager.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alrovik.bytheway.R;
import com.easemob.chatuidemo.ui.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.TaskApi;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;

/** My tasks: the tasks I accepted (left) and published (right), and what I can do with each. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	/**
	 * Created in setUp and stopped in tearDown; every seeded task, acceptance, comment and order
	 * goes through it.
	 */
	private BackendServer server;
	/**
	 * Assigned by open or by the menu hand-off in the first test, then read by lists, accepter and
	 * the tests.
	 */
	private AnpTaskManagerActivity manager;
	/**
	 * Looked up again by lists each time the activity is opened, so they always belong to the
	 * current manager.
	 */
	private ListView accepted, published;

	@Before
	public void setUp() throws Exception {
		// Tasks.start also fills the cache with user 1's login and account settings before any
		// activity is built.
		server = Tasks.start();
	}

	@After
	public void tearDown() {
		// Stopped after every test so the next setUp begins with a new server and its seed data.
		server.stop();
	}

	/** A task of 小明 (paid unless unpaid). */
	private JSONObject myTask(String content, double reward, int places, boolean paid) throws Exception {
		// Publishes as user "1" with an end time of TaskApi.time(5) and an empty third argument;
		// the returned object is what later assertions read to see the server's changes.
		JSONObject task = server.task.publish("1", content, "", TaskApi.time(5), reward, places);
		if (paid) {
			// Pays through the order handler registered under 0, the same type the pay intent
			// carries for a task (see the unpaid-task test); unpaid tasks skip this.
			server.orders.get(0).paid(task.getString("ID"));
		}
		return task;
	}

	/** One of the seed tasks of 小红: 0 the single place one, 1 the three places one. */
	private JSONObject seedTask(int i) {
		// Indexes the map's iteration order at call time, so 0 and 1 mean the seed tasks only
		// while that order keeps them first.
		return new ArrayList<JSONObject>(server.task.tasks.values()).get(i);
	}

	private void open(int acceptedRows, int publishedRows) throws Exception {
		// The pageSelect extra is the one the pay page sends after a wallet payment (see
		// WalletTest), so this opens the screen the way that hand-off does.
		manager = Robolectric.buildActivity(AnpTaskManagerActivity.class, new Intent().putExtra("pageSelect", "pageSelect")).setup().get();
		lists(acceptedRows, publishedRows);
	}

	private void lists(int acceptedRows, int publishedRows) throws Exception {
		accepted = (ListView) manager.findViewById(R.id.listview_left);
		published = (ListView) manager.findViewById(R.id.listview_right);
		// Both counts must match at once; acting before that would read rows from a half-loaded
		// list, and a wrong expected count leaves the wait unsatisfied.
		Stand.waitFor(() -> Tasks.rows(accepted) == acceptedRows && Tasks.rows(published) == publishedRows);
	}

	private static void confirm(String hint) {
		// Takes the latest dialog, so this must be called right after the tap that opens it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks the hint first, so the test fails if a different confirmation was opened.
		assertEquals(hint, Tasks.text(dialog.getWindow().getDecorView(), R.id.hint_tv));
		dialog.findViewById(R.id.agreen_btn).performClick();
	}

	/** The accepter row of a published task's row. */
	private View accepter(int row) {
		ListView accepters = (ListView) Tasks.row(published, row).findViewById(R.id.accepter_lv);
		// Builds a detached view with no convertView, so the tests call accepter again after each
		// change instead of keeping an old view.
		return accepters.getAdapter().getView(0, null, accepters);
	}

	@Test
	public void opensFromTheNameCardWithBothTabsThatRefreshAndLoadMore() throws Exception {
		// User 1 accepts seed task 0, giving the left list its one row.
		server.task.accept(seedTask(0).getString("ID"), "1");
		// Eleven paid tasks: the first page shows ten of them, as lists(1, 10) expects, and the
		// eleventh is left for load-more.
		for (int i = 0; i < 11; i++) {
			myTask("我的任务" + i, 1, 1, true);
		}
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.tab_me).performClick();
		// The tests wait until the name card shows the logged-in user's name, so the task manager
		// entry is tapped only once the profile has loaded.
		Stand.waitFor(() -> "小明".equals(Stand.text(menu, R.id.center_user_name)));
		menu.findViewById(R.id.task_manager_rl).performClick();
		manager = Stand.next(menu, AnpTaskManagerActivity.class);
		lists(1, 10);
		View row = Tasks.row(accepted, 0);
		assertEquals("小红", Tasks.text(row, R.id.issuer_name));
		assertEquals(seedTask(0).getString("WantContent"), Tasks.text(row, R.id.issuer_contents));
		assertEquals("放弃", Tasks.text(row, R.id.qiang_btn));
		// The list is newest first, so the last one published (index 10) heads the right list,
		// with no accepters on its single place.
		assertEquals("我的任务10", Tasks.text(Tasks.row(published, 0), R.id.issuer_contents));
		assertEquals("已接0/1", Tasks.text(Tasks.row(published, 0), R.id.accepter_num_tv));

		manager.findViewById(R.id.right_tab).performClick();
		// Flicking to the end after switching to the right tab asks for the next page, which
		// brings the count from 10 to 11.
		Tasks.scrollToEnd(published);
		Stand.waitFor(() -> Tasks.rows(published) == 11);

		// This second acceptance shows up in the left list only after its pull-to-refresh.
		server.task.accept(seedTask(1).getString("ID"), "1");
		Stand.pull((SwipeRefreshLayout) manager.findViewById(R.id.swipeRefreshLayout_left));
		Stand.waitFor(() -> Tasks.rows(accepted) == 2);
	}

	@Test
	public void anUnpaidTaskCanBePaidFromItsRow() throws Exception {
		JSONObject task = myTask("帮我取快递", 5, 1, false);
		open(0, 1);
		View row = Tasks.row(published, 0);
		// An unpaid task's row shows the status icon, and its first button offers to continue
		// paying.
		assertEquals(View.VISIBLE, row.findViewById(R.id.status_icon).getVisibility());
		assertEquals("继续支付", Tasks.text(row, R.id.btn_one));
		row.findViewById(R.id.btn_one).performClick();
		// The confirmation is agreed to without checking its hint; the started intent is what is
		// checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.agreen_btn).performClick();
		Intent pay = shadowOf(manager).getNextStartedActivity();
		assertEquals(PayPageActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(task.getString("ID"), pay.getStringExtra("ID"));
		// Type 0 is what the pay page receives for a task; -1 as default catches a missing extra.
		assertEquals(0, pay.getIntExtra("type", -1));
	}

	@Test
	public void aPaidTaskIsCancelledAndAnUnpaidOneDeleted() throws Exception {
		JSONObject paid = myTask("已付款的任务", 5, 1, true);
		JSONObject unpaid = myTask("未付款的任务", 5, 1, false);
		open(0, 2);
		// The paid task sits at row 1 because the unpaid one, published later, is on top.
		assertEquals("取消", Tasks.text(Tasks.row(published, 1), R.id.btn_one));
		Tasks.row(published, 1).findViewById(R.id.btn_one).performClick();
		confirm("确定要取消该任务?");
		Stand.waitForToast("已取消");
		// The record published as paid now holds Status 8, and its cancel button is hidden
		// afterwards.
		assertEquals(8, paid.getInt("Status"));
		assertEquals(View.GONE, Tasks.row(published, 1).findViewById(R.id.btn_one).getVisibility());

		// Row 0 is the unpaid task, taken as it is drawn because the delete animates it away.
		View row = Tasks.shown(published, 0);
		assertEquals("删除", Tasks.text(row, R.id.btn_two));
		row.findViewById(R.id.btn_two).performClick();
		confirm("确定要删除该任务?");
		Stand.waitFor(() -> Tasks.rows(published) == 1);
		// Deletion sets PigHidden on the server record, and the list drops to just the paid task.
		assertTrue(unpaid.getBoolean("PigHidden"));
		assertEquals("已付款的任务", Tasks.text(Tasks.row(published, 0), R.id.issuer_contents));
	}

	@Test
	public void anExpiredTaskIsRepublishedFor1To36Hours() throws Exception {
		// A past EndTime makes the task expired before the screen first loads it.
		JSONObject task = myTask("过期的任务", 5, 1, true).put("EndTime", TaskApi.time(-1));
		open(0, 1);
		// Status reads 2 once the list has loaded this expired task, and the second button offers
		// republishing.
		assertEquals(2, task.getInt("Status"));
		assertEquals("重新发布", Tasks.text(Tasks.row(published, 0), R.id.btn_two));
		Tasks.row(published, 0).findViewById(R.id.btn_two).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_content)).setText("40");
		// 40 hours is outside the allowed 1 to 36, so a toast refuses it and the same dialog stays
		// open for a second value.
		dialog.findViewById(R.id.agreen_btn).performClick();
		Stand.waitForToast("任务时间取值在1-36小时之间");
		((EditText) dialog.findViewById(R.id.edit_content)).setText("5");
		dialog.findViewById(R.id.agreen_btn).performClick();
		Stand.waitForToast("已延期");
		assertEquals(1, task.getInt("Status"));
		// Only the first 13 characters are compared, so the new end time must match five hours
		// from now to that precision, not to the second.
		assertEquals(TaskApi.time(5).substring(0, 13), task.getString("EndTime").substring(0, 13));
	}

	@Test
	public void theUnfilledPlacesOfATaskAreCancelled() throws Exception {
		JSONObject task = myTask("需要三个人", 2, 3, true);
		// User 2 takes one of the three places, leaving two unfilled.
		server.task.accept(task.getString("ID"), "2");
		open(0, 1);
		assertEquals("取消未接", Tasks.text(Tasks.row(published, 0), R.id.btn_one));
		Tasks.row(published, 0).findViewById(R.id.btn_one).performClick();
		Stand.waitForToast("已取消未接名额");
		// CanAcceptCnt falls from 3 to the one place already taken, Status becomes 3, and the row
		// then reads 1 of 1.
		assertEquals(1, task.getInt("CanAcceptCnt"));
		assertEquals(3, task.getInt("Status"));
		assertEquals("已接1/1", Tasks.text(Tasks.row(published, 0), R.id.accepter_num_tv));
	}

	@Test
	public void confirmingTheAccepterFinishesTheTaskWhichCanBePublishedAgain() throws Exception {
		JSONObject task = myTask("帮我打印资料", 5, 1, true);
		// sub is the acceptance record, whose SubStatus the confirmation changes.
		JSONObject sub = server.task.accept(task.getString("ID"), "2");
		open(0, 1);
		assertEquals("小红", Tasks.text(accepter(0), R.id.accepter_name));
		assertEquals("确认完成", Tasks.text(accepter(0), R.id.btn_one));
		accepter(0).findViewById(R.id.btn_one).performClick();
		Stand.waitForToast("已确定完成");
		// After confirmation the accepter shows the status icon, sub holds SubStatus 10, the task
		// Status 30, and the log's last entry records the confirmation.
		assertEquals(View.VISIBLE, accepter(0).findViewById(R.id.status_icon).getVisibility());
		assertEquals(10, sub.getInt("SubStatus"));
		assertEquals(30, task.getInt("Status"));
		JSONArray log = server.task.msgDetail(task.getString("ID")).getJSONArray("taskStatusList");
		assertEquals("小明确认小红完成了任务", log.getJSONObject(log.length() - 1).getString("Content"));

		// The publish-again button appears only after the right list is refreshed.
		Stand.pull((SwipeRefreshLayout) manager.findViewById(R.id.swipeRefreshLayout_right));
		Stand.waitFor(() -> "再次发布".equals(Tasks.text(Tasks.row(published, 0), R.id.btn_two)));
		Tasks.row(published, 0).findViewById(R.id.btn_two).performClick();
		PublishAnpTaskPageActivity again = Stand.next(manager, PublishAnpTaskPageActivity.class);
		assertEquals("帮我打印资料", Stand.text(again, R.id.push_contents));
		// The reward is prefilled as the double's text, 5.0, and the place count as 1.
		assertEquals("5.0", Stand.text(again, R.id.reward_money_et));
		assertEquals("1", Stand.text(again, R.id.task_accepte_counts_et));
	}

	@Test
	public void anExpiredAccepterIsCancelled() throws Exception {
		JSONObject task = myTask("帮我占座", 3, 1, true);
		JSONObject sub = server.task.accept(task.getString("ID"), "2");
		// The end time is moved into the past after the acceptance, so it is the accepter that has
		// expired.
		task.put("EndTime", TaskApi.time(-1));
		open(0, 1);
		assertEquals("取消", Tasks.text(accepter(0), R.id.btn_three));
		accepter(0).findViewById(R.id.btn_three).performClick();
		Stand.waitForToast("已取消");
		// Cancelling sets SubStatus 40 and brings AcceptCnt back to 0, and the accepter's first
		// button turns into delete.
		assertEquals(40, sub.getInt("SubStatus"));
		assertEquals(0, task.getInt("AcceptCnt"));
		assertEquals("删除", Tasks.text(accepter(0), R.id.btn_one));
	}

	@Test
	public void chatWithOrOpenTheAccepterAndThePublisher() throws Exception {
		JSONObject task = myTask("帮我带饭", 5, 1, true);
		// Both rows point at user 2: they accepted user 1's task, and seed task 0 is theirs.
		server.task.accept(task.getString("ID"), "2");
		server.task.accept(seedTask(0).getString("ID"), "1");
		open(1, 1);
		List<View> taps = new ArrayList<View>();
		taps.add(accepter(0).findViewById(R.id.btn_two));
		taps.add(accepter(0).findViewById(R.id.accepter_head_icon));
		taps.add(Tasks.row(accepted, 0).findViewById(R.id.btn_one));
		taps.add(Tasks.row(accepted, 0).findViewById(R.id.issuer_head_icon));
		for (int i = 0; i < taps.size(); i++) {
			taps.get(i).performClick();
			Intent intent = shadowOf(manager).getNextStartedActivity();
			// Even taps are chat buttons expecting ChatActivity with userId "hx_2"; odd taps are
			// head icons expecting PersonalCardPageActivity with userID "2" (the extra keys differ
			// in case).
			Class<? extends Activity> type = i % 2 == 0 ? ChatActivity.class : PersonalCardPageActivity.class;
			assertEquals(type.getName(), intent.getComponent().getClassName());
			assertEquals(i % 2 == 0 ? "hx_2" : "2", intent.getStringExtra(i % 2 == 0 ? "userId" : "userID"));
		}
	}

	@Test
	public void anAcceptedTaskIsGivenUpThenDeleted() throws Exception {
		JSONObject task = seedTask(0);
		JSONObject sub = server.task.accept(task.getString("ID"), "1");
		open(1, 0);
		Tasks.shown(accepted, 0).findViewById(R.id.qiang_btn).performClick();
		confirm("确定要放弃该任务?");
		Stand.waitForToast("任务已放弃");
		// Giving up sets SubStatus 20 and returns the seed task to Status 1.
		assertEquals(20, sub.getInt("SubStatus"));
		assertEquals(1, task.getInt("Status"));
		// The row stays in the list, but its button now offers deletion.
		Stand.waitFor(() -> Tasks.rows(accepted) == 1 && "删除".equals(Tasks.text(Tasks.row(accepted, 0), R.id.qiang_btn)));

		// The row is taken from the screen again because deleting animates it away.
		Tasks.shown(accepted, 0).findViewById(R.id.qiang_btn).performClick();
		confirm("确定要删除该任务?");
		Stand.waitForToast("任务已删除");
		// Deletion only sets AntHidden on the acceptance; the row then leaves the list.
		assertTrue(sub.getBoolean("AntHidden"));
		Stand.waitFor(() -> Tasks.rows(accepted) == 0);
	}

	@Test
	public void theCommentSpinnerStopsWhenCommentsFailToLoadOrToPost() throws Exception {
		JSONObject task = seedTask(0);
		server.task.accept(task.getString("ID"), "1");
		// The stored comment loses its CreateTime before the screen asks for comments, and the
		// spinner must still stop, which the wait below checks.
		server.task.comment(task.getString("ID"), "2", "我也想接").remove("CreateTime");
		open(1, 0);
		Tasks.shown(accepted, 0).findViewById(R.id.comment_btn).performClick();
		// The on-screen row and spinner are kept in final locals so the lambdas and later checks
		// see the same views.
		final View row = Tasks.shown(accepted, 0);
		final View spinner = row.findViewById(R.id.comments_loading_progress);
		Stand.waitFor(() -> spinner.getVisibility() == View.GONE);

		// With the server stopped, sending the comment has to fail.
		server.stop();
		((EditText) row.findViewById(R.id.comment_content_et)).setText("我到了");
		row.findViewById(R.id.send_btn).performClick();
		// The spinner shows as soon as send is tapped, before any answer.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Stand.waitForToast("网络异常，请检查您的网络");
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void newCommentsAreMarkedUntilTheOwnerOpensThem() throws Exception {
		JSONObject task = myTask("帮我买水", 2, 1, true);
		server.task.comment(task.getString("ID"), "2", "我可以");
		open(0, 1);
		// User 2's comment marks the task unread, which shows the new-comment icon.
		assertEquals(View.VISIBLE, Tasks.row(published, 0).findViewById(R.id.news_comment_icon).getVisibility());
		Tasks.row(published, 0).findViewById(R.id.comment_btn).performClick();
		// Opening the comments loads the one comment, hides the icon and clears Unread on the
		// server record.
		Stand.waitFor(() -> ((ListView) Tasks.row(published, 0).findViewById(R.id.comments_lv)).getCount() == 1);
		assertEquals(View.GONE, Tasks.row(published, 0).findViewById(R.id.news_comment_icon).getVisibility());
		assertTrue(!task.getBoolean("Unread"));
	}

	@Test
	public void anAccepterIsBadgedOnceTheirCertificationIsApproved() throws Exception {
		server.task.accept(myTask("帮我拿外卖", 3, 1, true).getString("ID"), "2");
		// put returns the same JSONObject, so certification is user 2's first identity record on
		// the server, starting unapproved.
		JSONObject certification = server.personal.identities.get("2").get(0).put("VIPState", 0);
		open(0, 1);
		assertEquals(View.GONE, accepter(0).findViewById(R.id.accepter_v_icon).getVisibility());
		// Approving on the server shows the badge only after the right list is pulled.
		certification.put("VIPState", 1);
		Stand.pull((SwipeRefreshLayout) manager.findViewById(R.id.swipeRefreshLayout_right));
		Stand.waitFor(() -> accepter(0).findViewById(R.id.accepter_v_icon).getVisibility() == View.VISIBLE);
	}
}
