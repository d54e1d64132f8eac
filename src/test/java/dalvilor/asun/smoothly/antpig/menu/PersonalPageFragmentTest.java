/*
 * Tests the personal card tab of the main menu: the user's own card and its links, the card shown
 * again after another user's card was opened, another user's card with follow and message actions,
 * and the tab and row dots. logIn, pullToRefresh and started are shared helpers from
 * PersonalCardPageActivityTest. setUp logs in user "1" against a fresh server, and some tests then
 * log in again as someone else. Server data is changed partway through a test, and a refresh or
 * resume is needed before the screen shows it.
 */
package dalvilor.asun.smoothly.antpig.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alrovik.bytheway.R;
import com.easemob.chatuidemo.ui.ChatActivity;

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

import backend.BackendServer;
import backend.TaskApi;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.act.AllTheChipsManagerActivity;
import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.ClassicInfoManagerActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalEditPageActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalHomePageActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalHomePageActivityTest;
import dalvilor.asun.smoothly.antpig.act.WalletIndexActivity;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.welcome.WelcomeActivity;

import static dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivityTest.logIn;
import static dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivityTest.pullToRefresh;
import static dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivityTest.started;

@RunWith(RobolectricTestRunner.class)
public class PersonalPageFragmentTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		logIn("1", "13800000001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void myCardTabShowsMeAndOpensMyPages() throws Exception {
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// The head image is set after the menu is built but before the tab opens, so the tab's
		// first load already includes it.
		server.account.user("1").put("HeadImg", server.fileUrl("antpiguser/me.jpg"));
		menu.findViewById(R.id.tab_me).performClick();
		Stand.waitFor(() -> "小明".equals(Stand.text(menu, R.id.center_user_name)));
		// The identity text ends with a newline, and the home page intent carries the same string.
		assertEquals("计算机学院学生\n", Stand.text(menu, R.id.center_authen_tv));
		assertEquals("5", Stand.text(menu, R.id.lz_point));
		assertTrue(menu.findViewById(R.id.my_manager_ll).isShown());
		server.account.user("1").put("NickName", "明明");
		pullToRefresh(menu);
		Stand.waitFor(() -> "明明".equals(Stand.text(menu, R.id.center_user_name)));

		menu.findViewById(R.id.center_user_head_icon).performClick();
		AlertDialog big = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(big.isShowing() && big.findViewById(R.id.big_img) != null);
		// Clicking the enlarged image closes it before the next click.
		big.findViewById(R.id.big_img).performClick();
		menu.findViewById(R.id.to_personal_page).performClick();
		// started checks the class of the next started activity; it is called after each click in
		// turn so each link is checked on its own.
		Intent home = started(menu, PersonalHomePageActivity.class);
		assertEquals("1", home.getStringExtra("ID"));
		assertEquals("计算机学院学生\n", home.getStringExtra("identityStr"));
		menu.findViewById(R.id.bar_right_icon_one_btn).performClick();
		started(menu, PersonalEditPageActivity.class);
		menu.findViewById(R.id.my_wallet_rl).performClick();
		started(menu, WalletIndexActivity.class);
		menu.findViewById(R.id.task_manager_rl).performClick();
		started(menu, AnpTaskManagerActivity.class);
		menu.findViewById(R.id.act_manager_rl).performClick();
		started(menu, AllTheChipsManagerActivity.class);
		menu.findViewById(R.id.classic_manager_rl).performClick();
		started(menu, ClassicInfoManagerActivity.class);
	}

	@Test
	public void myCardTabShowsMeAgainAfterACommentersCardOpenedFromMyHomePage() throws Exception {
		logIn("2", "13800000002");
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		final MenuActivity menu = controller.get();
		menu.findViewById(R.id.tab_me).performClick();
		Stand.waitFor(() -> "小红".equals(Stand.text(menu, R.id.center_user_name)));
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);// 手机上的列表不保留选中行
		menu.findViewById(R.id.to_personal_page).performClick();
		// Pausing and stopping the menu puts it behind the home page, as happens when the home
		// page is opened from it.
		controller.pause().stop();
		final PersonalHomePageActivity home = Stand.next(menu, PersonalHomePageActivity.class);
		Stand.waitFor(() -> ((ListView) home.findViewById(R.id.personal_center_lv)).getChildCount() > 1);
		PersonalHomePageActivityTest.row(home, 0, R.id.comment_btn).performClick();
		Stand.waitFor(() -> PersonalHomePageActivityTest.comments(home) == 1);
		// Opens the card of the first commenter, who is user 1, from user 2's home page.
		PersonalHomePageActivityTest.comment(home, 0, 0).performClick();
		final PersonalCardPageActivity card = Stand.next(home, PersonalCardPageActivity.class);
		Stand.waitFor(() -> "小明".equals(Stand.text(card, R.id.center_user_name)));

		server.account.user("2").put("NickName", "红红");
		card.finish();
		home.finish();
		// When the menu comes back, the tab must reload for logged-in user 2 with the new
		// nickname, the manager section and the edit icon, and not show the commenter's card.
		controller.restart().resume();
		Stand.waitFor(() -> "红红".equals(Stand.text(menu, R.id.center_user_name)));
		assertTrue(menu.findViewById(R.id.my_manager_ll).isShown());
		assertEquals(R.drawable.b_edit, shadowOf(((ImageView) menu.findViewById(R.id.bar_right_one_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anotherUsersCardTabFollowsAndMessagesThem() throws Exception {
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// YouUserID is cached after the menu is built, and tab 5 reads it to pick whose card to
		// show.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "YouUserID", "2");
		menu.setTabSelection(5);
		Stand.waitFor(() -> "小红".equals(Stand.text(menu, R.id.center_user_name)));
		assertEquals("(今天还有3次)", Stand.text(menu, R.id.send_msg_counds));
		menu.findViewById(R.id.bar_right_icon_one_btn).performClick();
		Stand.waitForToast("成功关注");
		// Follows are stored as "follower>followed", so "1>2" means user 1 follows user 2.
		assertTrue(server.personal.follows.contains("1>2"));

		menu.findViewById(R.id.send_msg_ll).performClick();
		Stand.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals("hx_2", started(menu, ChatActivity.class).getStringExtra("userId"));
		// The first message makes the two users friends on the server, and after that the
		// remaining-count label is hidden.
		assertTrue(server.message.isFriend("1", "2"));
		menu.setTabSelection(5);
		Stand.waitFor(() -> menu.findViewById(R.id.send_msg_counds).getVisibility() == View.GONE);
		menu.findViewById(R.id.send_msg_ll).performClick();
		assertEquals("小红", started(menu, ChatActivity.class).getStringExtra("NickName"));
	}

	@Test
	public void theCardTabIsDottedAtStartForACommentOnMyTaskUntilMyCardShows() throws Exception {
		// A comment by user 2 on user 1's task is seeded before the welcome screen runs, so the
		// start-up check finds it.
		server.task.comment(server.task.publish("1", "帮我买水", "", TaskApi.time(5), 2, 1).getString("ID"), "2", "我可以");
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "IsFirstComming", "1");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Stand.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		// The menu is built from the intent the welcome screen started, and getNextStartedActivity
		// takes that intent off the queue.
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
		MenuActivity menu = controller.get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.me_tags).getVisibility());
		menu.findViewById(R.id.tab_me).performClick();
		Stand.waitFor(() -> menu.findViewById(R.id.task_manager_title_point).isShown());
		// The tab dot clears on the resume that follows the task row's dot being shown.
		controller.pause().resume();
		assertEquals(View.GONE, menu.findViewById(R.id.me_tags).getVisibility());
	}

	@Test
	public void myCardDotsCrowdfundingForAnUnreadCrowdfundingMessage() throws Exception {
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.tab_me).performClick();
		Stand.waitFor(() -> "小明".equals(Stand.text(menu, R.id.center_user_name)));
		assertFalse(menu.findViewById(R.id.act_manager_title_point).isShown());
		// Adds a support record with Status 0 by user 1, then marks support "900" as paid, which
		// should give an unread crowdfunding message that shows up after the refresh.
		server.crowdfunding.supports.add(new JSONObject().put("ID", "900").put("UserID", "1").put("ProjectID", "501").put("LevelID", "5011").put("Status", 0));
		server.orders.get(2).paid("900");
		pullToRefresh(menu);
		Stand.waitFor(() -> menu.findViewById(R.id.act_manager_title_point).isShown());
	}
}
