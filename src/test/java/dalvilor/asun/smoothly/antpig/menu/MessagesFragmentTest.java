/*
 * Tests the messages tab of the main menu: loading with chat conversations, paging,
 * pull-to-refresh, opening each message type, unread dots, deleting, and entry to the school chat
 * room. Each test starts its own backend and logs the chat client out, so no chat session carries
 * over between tests; logIn then rebuilds a session in the same order the app uses. openMessages
 * must run before row, rows, tap, delete, pull, started, fragment and dotShown, because it sets
 * the shared controller, menu and list fields they read. Tests seed server data first and open the
 * tab afterwards, so the first load already sees it.
 */
package dalvilor.asun.smoothly.antpig.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovik.bytheway.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.TaskApi;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.act.MyWebViewActivity;
import dalvilor.asun.smoothly.antpig.act.TaskStatusActivity;
import dalvilor.asun.smoothly.antpig.act.WalletTransactionRecordActivity;
import dalvilor.asun.smoothly.bean.NewsEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;

@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {

	private BackendServer server;
	/**
	 * Application context from Robolectric, used for cache writes, login calls and the intents
	 * built here.
	 */
	private Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;
	/**
	 * Assigned inside the waitFor condition in openMessages and null until then; every row helper
	 * reads it.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		EMChatManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** User 1 logs in as the app does after a restart (server session, cached profile, chat). */
	private void logIn() throws Exception {
		Stand.loggedIn("1", "13800000001", "123456");
		DataService.login(app);
		// DataService.login finishes asynchronously, and the cached chat room number is what the
		// room button later uses as its target, so the chat login waits for it.
		Stand.waitFor(() -> "room_1".equals(CacheUtils.getString(app, "SchoolChatNo")));
		HuanXinDataServerUtils.loginHX(app);
	}

	/** Sends a chat text with the chat stand-in, as a user does on the chat screen. */
	private void chat(String hxId, String text) {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("userId", hxId)).setup().get();
		// The chat screen's views are found by position: child 2 of the content root is filled
		// with the text and child 3 is clicked to send. Any change to that layout's child order
		// shifts these indexes.
		ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) root.getChildAt(2)).setText(text);
		root.getChildAt(3).performClick();
	}

	/** Opens the main screen's messages tab and waits until a row with this title shows. */
	private void openMessages(String title) throws Exception {
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		menu.findViewById(R.id.tab_message).performClick();
		// Runs delayed main-thread work over 600 ms of fake time so the tab's first load can start
		// before polling begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// With a null title it only waits for the list view to exist, which the chat-room test
		// needs before any row is loaded.
		Stand.waitFor(() -> (list = (ListView) menu.findViewById(R.id.message_lv)) != null && (title == null || row(title) != null));
	}

	/** The row with this title, scrolled into view, or null. */
	private View row(String title) {
		for (int i = 0; i < rows(); i++) {
			if (title.equals(((NewsEntity) list.getItemAtPosition(i)).getTitle())) {
				// Selecting the position scrolls the row into view. getChildAt only covers visible
				// children, so the index is offset by the first visible position: position 21 with
				// first visible 15 gives child 6.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				// Returns null when the bound view's title does not match the adapter item, so a
				// child still showing older data is not taken for the row.
				return title.equals(text(row, R.id.message_title)) ? row : null;
			}
		}
		return null;
	}

	private int rows() {
		// The adapter count includes the load-more footer, so footers are subtracted; 21 messages
		// plus one footer give a count of 22 and 21 rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void tap(String title) {
		View row = row(title);
		int position = list.getPositionForView(row);
		// Passes the real position and item id, so the fragment's click listener gets the same
		// arguments as it would from a touch.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private void delete(String title) {
		View row = row(title);
		int position = list.getPositionForView(row);
		// Calls the long-click listener directly; it opens a dialog, and clicking that dialog's
		// delete button confirms the deletion.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_btn).performClick();
	}

	/** Pulls the list down to refresh and waits for the answer. */
	private void pull() throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) menu.findViewById(R.id.swipeRefreshLayout);
		Stand.pull(swipe);
		Stand.waitFor(() -> !swipe.isRefreshing());
	}

	/** The screen the app started next (waits for it). */
	private Intent started(Class<?> type) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// peekNextStartedActivity leaves the intent in the queue, so this read and the one below
		// both see the same intent.
		Stand.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent intent = shadowOf(menu).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private MessagesFragment fragment() {
		// The menu holds several tab fragments, so the messages fragment is found by type; this
		// gives null if it has not been added yet.
		for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MessagesFragment) {
				return (MessagesFragment) fragment;
			}
		}
		return null;
	}

	private boolean dotShown() {
		// This dot is the unread badge on the menu's messages tab, not a mark inside the list.
		return menu.findViewById(R.id.news_tags).getVisibility() == View.VISIBLE;
	}

	@Test
	public void loadsMessagesWithChatsThenRefreshesAndLoadsMore() throws Exception {
		logIn();
		chat("hx_2", "在吗");
		for (int i = 1; i <= 20; i++) {
			server.message.add("1", 5, "钱包到账" + i, "+" + i + "元", "");
		}
		openMessages("小红");
		assertEquals("在吗", text(row("小红"), R.id.message_content));
		assertEquals(21, rows());

		// Scrolls to the last row, then delivers the idle scroll state directly, because
		// setSelection alone does not report a change in scroll state; this triggers loading the
		// next page.
		list.setSelection(21);
		shadowOf(Looper.getMainLooper()).idle();
		fragment().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitFor(() -> rows() == 22);
		list.setSelection(22);
		shadowOf(Looper.getMainLooper()).idle();
		fragment().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second attempt past the end finds nothing more, shows the toast and removes the
		// footer, so the assertion below expects zero footers.
		Stand.waitForToast("没有更多信息");
		assertEquals(0, list.getFooterViewsCount());

		server.message.add("1", 2, "任务有新进度", "你的任务已被接单", "7");
		pull();
		assertEquals("你的任务已被接单", text(row("任务有新进度"), R.id.message_content));
		assertEquals(1, list.getFooterViewsCount());
		// After the pull the footer is back and the count is 21 again, not 22, so a refresh
		// replaces the paged list instead of adding to it.
		assertEquals(21, rows());
	}

	@Test
	public void opensAChat() throws Exception {
		logIn();
		chat("hx_2", "在吗");
		openMessages("小红");
		tap("小红");
		Intent intent = started(ChatActivity.class);
		assertEquals("hx_2", intent.getStringExtra("userId"));
		assertEquals("小红", intent.getStringExtra("NickName"));
	}

	@Test
	public void opensAWalletMessageOnceMarkedRead() throws Exception {
		logIn();
		server.wallet.trade("1", 10, "充值");
		openMessages("钱包交易提醒");
		assertTrue(dotShown());
		tap("钱包交易提醒");
		started(WalletTransactionRecordActivity.class);
		// Pausing and resuming acts like coming back from the wallet screen; the dot must clear
		// once the message has been marked read.
		controller.pause().resume();
		Stand.waitFor(() -> !dotShown());
	}

	@Test
	public void guestOpensASchoolNoticePage() throws Exception {
		CacheUtils.putString(app, "SchoolID", "1");
		openMessages("校园公告");
		tap("校园公告");
		Intent intent = started(MyWebViewActivity.class);
		assertEquals(server.fileUrl("pages/notice.html"), intent.getStringExtra("msgUrl"));
		assertEquals("校园公告", intent.getStringExtra("title"));
	}

	@Test
	public void aNoticeThatTakesMyLoginDataGetsItInTheRequestBody() throws Exception {
		CacheUtils.putString(app, "SchoolID", "1");
		CacheUtils.putString(app, "TelPhone", "13800000001");
		// Reaches into the server's private notice list to set Reserve to 1 on the first notice;
		// with that flag the tap sends the cached phone number and password as post data.
		ReflectionHelpers.<List<JSONObject>>getField(server.message, "notices").get(0).put("Reserve", 1);
		openMessages("校园公告");
		tap("校园公告");
		Intent intent = started(MyWebViewActivity.class);
		assertEquals(server.fileUrl("pages/notice.html"), intent.getStringExtra("msgUrl"));
		// Only the prefix is checked, because the password value follows it.
		assertTrue(intent.getStringExtra("postData").startsWith("telphone=13800000001&userpassword="));
	}

	@Test
	public void opensATaskMessageAndTheDotGoes() throws Exception {
		logIn();
		// Publishing by user 1 and accepting by user 2 produces the task message for user 1 that
		// the test opens.
		String taskId = server.task.publish("1", "帮忙取快递", "", TaskApi.time(24), 5, 1).getString("ID");
		server.task.accept(taskId, "2");
		openMessages("任务被接");
		Stand.waitFor(() -> dotShown());
		tap("任务被接");
		Intent intent = started(TaskStatusActivity.class);
		assertEquals("1", intent.getStringExtra("type"));
		// Robolectric records started activities without launching them, so the test builds the
		// status screen from the recorded intent itself.
		TaskStatusActivity status = Robolectric.buildActivity(TaskStatusActivity.class, intent).setup().get();
		assertEquals("任务通知", Stand.text(status, R.id.bar_center_title));
		assertEquals(2, ((ListView) status.findViewById(R.id.task_status_list)).getAdapter().getCount());
		// Opening the status screen marks the message read, so both the tab dot and the row's tag
		// must clear.
		assertFalse(dotShown());
		assertEquals(View.GONE, row("任务被接").findViewById(R.id.message_tag).getVisibility());
	}

	@Test
	public void leavingBeforeATaskMessageAnswersOpensNothing() throws Exception {
		logIn();
		String taskId = server.task.publish("1", "帮忙取快递", "", TaskApi.time(24), 5, 1).getString("ID");
		server.task.accept(taskId, "2");
		openMessages("任务被接");
		tap("任务被接");
		// Destroys the menu while the tap's request is still pending; the progress dialog must
		// close and nothing must be started afterwards.
		controller.pause().stop().destroy();
		Stand.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(menu).peekNextStartedActivity());
	}

	@Test
	public void schoolNoticesStayAboveNewerMessages() throws Exception {
		logIn();
		server.message.add("1", 5, "钱包到账", "+1元", "");
		openMessages("校园公告");
		assertEquals("校园公告", ((NewsEntity) list.getItemAtPosition(0)).getTitle());
		assertEquals("钱包到账", ((NewsEntity) list.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void opensACrowdfundingMessageAfterLoggingInAgain() throws Exception {
		logIn();
		server.message.add("1", 4, "众筹有新支持", "有人支持了你的众筹", "5");
		openMessages("众筹有新支持");
		// A one-element array lets the anonymous handler set a flag that the lambda below can
		// read.
		final boolean[] out = { false };
		// Ends the server session behind the app's back, so the tap that follows has to work after
		// the session is gone.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/Logout", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				out[0] = true;
			}
		});
		Stand.waitFor(() -> out[0]);
		// Reads the message ID before the tap so it can be compared with the MsgId extra.
		String msgId = ((NewsEntity) list.getItemAtPosition(list.getPositionForView(row("众筹有新支持")))).getMsgID();
		tap("众筹有新支持");
		Intent intent = started(TaskStatusActivity.class);
		assertEquals("2", intent.getStringExtra("type"));
		assertEquals(msgId, intent.getStringExtra("MsgId"));
		TaskStatusActivity status = Robolectric.buildActivity(TaskStatusActivity.class, intent).setup().get();
		assertEquals("活动通知", Stand.text(status, R.id.bar_center_title));
	}

	@Test
	public void aTipShowsItsTextThenGoes() throws Exception {
		logIn();
		server.message.add("1", 3, "小提示", "完成任务可提升权重", "");
		openMessages("小提示");
		tap("小提示");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Stand.waitForToast("完成任务可提升权重");
		// A tip row is removed a short time after its toast, so more fake time passes before the
		// check; the pull then shows that the server does not return it either.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(row("小提示"));
		pull();
		assertNull(row("小提示"));
	}

	@Test
	public void deletesMessages() throws Exception {
		logIn();
		server.message.add("1", 5, "钱包到账1", "+1元", "");
		server.message.add("1", 5, "钱包到账2", "+2元", "");
		openMessages("钱包到账1");
		delete("钱包到账1");
		Stand.waitForToast("消息已删除");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(row("钱包到账1"));
		// The remaining row must still be laid out with a nonzero height after the deleted row
		// goes.
		assertTrue(row("钱包到账2").getHeight() > 0);
		pull();
		assertNull(row("钱包到账1"));
	}

	@Test
	public void aDeletedChatStaysGoneAfterARefresh() throws Exception {
		logIn();
		server.message.addFriend("1", "2");
		chat("hx_2", "在吗");
		openMessages("小红");
		delete("小红");
		Stand.waitForToast("消息已删除");
		// Deleting a chat row also removes the friendship on the server, which is why the refresh
		// below does not bring the row back.
		assertFalse(server.message.isFriend("1", "2"));
		pull();
		assertNull(row("小红"));
	}

	@Test
	public void schoolChatRoomNeedsLoginStudentAndRoom() throws Exception {
		CacheUtils.putString(app, "SchoolID", "1");
		openMessages(null);
		View room = menu.findViewById(R.id.chat_rl);
		room.performClick();
		assertEquals("游客不能做此操作，前往登陆？", hint());
		Stand.loggedIn("1", "13800000001", "123456");
		room.performClick();
		assertEquals("未通过学生认证的用户不能做此操作，前往认证？", hint());
		CacheUtils.putBoolean(app, "IsStudent", true);
		room.performClick();
		assertEquals("未发现聊天室", ShadowToast.getTextOfLatestToast());

		logIn();
		// logIn also logs into chat, so logging out here isolates the connection check.
		EMChatManager.getInstance().logout();
		room.performClick();
		assertEquals("未连接聊天服务器,不能进入聊天室", ShadowToast.getTextOfLatestToast());
		HuanXinDataServerUtils.loginHX(app);
		room.performClick();
		Intent intent = started(ChatActivity.class);
		// The room is opened with chatType 3 and the cached room number as userId.
		assertEquals(3, intent.getIntExtra("chatType", 0));
		assertEquals("room_1", intent.getStringExtra("userId"));
	}

	private static String hint() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = ((TextView) dialog.findViewById(R.id.hint_tv)).getText().toString();
		// Dismisses the dialog so the next click's dialog becomes the latest one.
		dialog.dismiss();
		return text;
	}
}
