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

import java.time.Duration;

import backend.BackendServer;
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
	private Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MenuActivity> controller;
	private MenuActivity menu;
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
		Stand.waitFor(() -> "room_1".equals(CacheUtils.getString(app, "SchoolChatNo")));
		HuanXinDataServerUtils.loginHX(app);
	}

	/** Sends a chat text with the chat stand-in, as a user does on the chat screen. */
	private void chat(String hxId, String text) {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("userId", hxId)).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) root.getChildAt(2)).setText(text);
		root.getChildAt(3).performClick();
	}

	/** Opens the main screen's messages tab and waits until a row with this title shows. */
	private void openMessages(String title) throws Exception {
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		menu = controller.get();
		menu.findViewById(R.id.tab_message).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Stand.waitFor(() -> (list = (ListView) menu.findViewById(R.id.message_lv)) != null && row(title) != null);
	}

	/** The row with this title, scrolled into view, or null. */
	private View row(String title) {
		for (int i = 0; i < rows(); i++) {
			if (title.equals(((NewsEntity) list.getItemAtPosition(i)).getTitle())) {
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				return title.equals(text(row, R.id.message_title)) ? row : null;
			}
		}
		return null;
	}

	private int rows() {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void tap(String title) {
		View row = row(title);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private void delete(String title) {
		View row = row(title);
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_btn).performClick();
	}

	private MessagesFragment fragment() {
		for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MessagesFragment) {
				return (MessagesFragment) fragment;
			}
		}
		return null;
	}

	private boolean dotShown() {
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

		list.setSelection(21);
		shadowOf(Looper.getMainLooper()).idle();
		fragment().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitFor(() -> rows() == 22);
		list.setSelection(22);
		shadowOf(Looper.getMainLooper()).idle();
		fragment().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitForToast("没有更多信息");
		assertEquals(0, list.getFooterViewsCount());

		server.message.add("1", 2, "任务有新进度", "你的任务已被接单", "7");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) menu.findViewById(R.id.swipeRefreshLayout);
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		list.setSelection(0);
		Stand.waitFor(() -> row("任务有新进度") != null);
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(21, rows());
	}
}
