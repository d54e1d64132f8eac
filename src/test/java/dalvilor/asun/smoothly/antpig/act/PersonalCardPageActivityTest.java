/*
 * Tests the personal card screen against a local BackendServer, and holds helpers that
 * PersonalEditPageActivityTest reuses. logIn caches a seed user's login and waits for DataService
 * to report success. card opens a user's card and waits until the nickname shows. started checks
 * and returns the next launched activity. The tests follow and unfollow another user, open chat
 * and the home page, and use the management rows on the user's own card. They also recover after
 * the server's sessions are cleared, and refuse chat without enough index, a guest's follow and a
 * card with no user ID.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovik.bytheway.R;
import com.easemob.chatuidemo.ui.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.utils.CacheUtils;

@RunWith(RobolectricTestRunner.class)
public class PersonalCardPageActivityTest {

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

	/** Opens the card of a user as the list rows do, and waits for it to load. */
	public static PersonalCardPageActivity card(String userId, final String nickName) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCardPageActivity.class).putExtra("userID", userId);
		final PersonalCardPageActivity card = Robolectric.buildActivity(PersonalCardPageActivity.class, intent).setup().get();
		// A matching nickname marks the card's data as loaded.
		Stand.waitFor(() -> nickName.equals(Stand.text(card, R.id.center_user_name)));
		return card;
	}

	public static void pullToRefresh(Activity activity) {
		Stand.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout));
	}

	/** Logs a seed user in as the app does at start (the cached login, then User/Login). */
	public static void logIn(String userId, String phone) throws Exception {
		Stand.loggedIn(userId, phone, "123456");
		// The student flag and school ID are cached alongside the login. A one-element array
		// carries the callback's result out of the lambda, and the wait ends once it is true.
		CacheUtils.putBoolean(RuntimeEnvironment.getApplication(), "IsStudent", true);
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "SchoolID", "1");
		final boolean[] done = { false };
		DataService.loginForOverTime(RuntimeEnvironment.getApplication(), ok -> done[0] = ok);
		Stand.waitFor(() -> done[0]);
	}

	public static Intent started(Activity from, Class<?> type) {
		// Takes and removes the next started intent from the shadow, so consecutive calls check
		// consecutive launches.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static int icon(Activity activity, int id) {
		// Compares icons by the resource ID the drawable was created from, as recorded by the
		// Robolectric shadow.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void anotherUsersCardFollowsChatsAndOpensTheHomePage() throws Exception {
		final PersonalCardPageActivity card = card("2", "小红");
		// User 2 has one identity and three messages left today. The management rows are hidden on
		// another user's card.
		assertEquals("学生会干事\n", Stand.text(card, R.id.center_authen_tv));
		assertEquals("(今天还有3次)", Stand.text(card, R.id.send_msg_counds));
		assertFalse(card.findViewById(R.id.my_manager_ll).isShown());

		// The right bar button toggles following. The server records the follow under the key 1>2
		// and the icon changes; a second tap removes the follow.
		card.findViewById(R.id.bar_right_icon_one_btn).performClick();
		Stand.waitForToast("成功关注");
		assertTrue(server.personal.follows.contains("1>2"));
		assertEquals(R.drawable.b_stary, icon(card, R.id.bar_right_one_icon));
		card.findViewById(R.id.bar_right_icon_one_btn).performClick();
		Stand.waitForToast("取消关注");
		assertFalse(server.personal.follows.contains("1>2"));

		card.findViewById(R.id.to_personal_page).performClick();
		Intent home = started(card, PersonalHomePageActivity.class);
		assertEquals("2", home.getStringExtra("ID"));
		assertEquals("小红", home.getStringExtra("NickName"));
		assertEquals(2, home.getIntExtra("Gender", 0));

		// Opening chat with user 2 makes the two users friends on the server and starts chat with
		// the id hx_2. After a refresh, the remaining-count text is hidden.
		card.findViewById(R.id.send_msg_ll).performClick();
		Stand.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
		assertEquals("hx_2", started(card, ChatActivity.class).getStringExtra("userId"));
		assertTrue(server.message.isFriend("1", "2"));
		pullToRefresh(card);
		Stand.waitFor(() -> card.findViewById(R.id.send_msg_counds).getVisibility() == View.GONE);
	}

	@Test
	public void myOwnCardOpensTheEditorAndMyPages() throws Exception {
		final PersonalCardPageActivity card = card("1", "小明");
		assertTrue(card.findViewById(R.id.my_manager_ll).isShown());
		assertEquals("12", Stand.text(card, R.id.cj_point));
		assertEquals("5", Stand.text(card, R.id.lz_point));
		// Changing the signature on the server and then pulling to refresh shows that the card
		// reloads its data from the server.
		server.account.user("1").put("Signature", "期末加油");
		pullToRefresh(card);
		Stand.waitFor(() -> "期末加油".equals(Stand.text(card, R.id.personal_sign)));

		// On the user's own card, the bar button opens the editor instead of following.
		card.findViewById(R.id.bar_right_icon_one_btn).performClick();
		started(card, PersonalEditPageActivity.class);
		card.findViewById(R.id.my_wallet_rl).performClick();
		started(card, WalletIndexActivity.class);
		card.findViewById(R.id.task_manager_rl).performClick();
		started(card, AnpTaskManagerActivity.class);
		card.findViewById(R.id.classic_manager_rl).performClick();
		started(card, ClassicInfoManagerActivity.class);
		card.findViewById(R.id.act_manager_rl).performClick();
		started(card, AllTheChipsManagerActivity.class);
	}

	@Test
	public void anExpiredSessionLogsInAgainAndRetries() throws Exception {
		PersonalCardPageActivity card = card("2", "小红");
		// Clearing the server's private sessions map by reflection expires the login. The follow
		// must still succeed and be recorded.
		ReflectionHelpers.<Map<?, ?>>getField(server, "sessions").clear();
		card.findViewById(R.id.bar_right_icon_one_btn).performClick();
		Stand.waitForToast("成功关注");
		assertTrue(server.personal.follows.contains("1>2"));
	}

	@Test
	public void chatNeedsAWeightIndexFollowALoginAndTheCardAnId() throws Exception {
		// Logged in as user 2, the test expects chat with user 1 to be refused for too low an
		// index, and no friendship to be made.
		logIn("2", "13800000002");
		card("1", "小明").findViewById(R.id.send_msg_ll).performClick();
		Stand.waitForToast("懒猪指数不足，无法进行聊天");
		assertFalse(server.message.isFriend("1", "2"));

		CacheUtils.putString(RuntimeEnvironment.getApplication(), "IsLogin", "0");// 游客
		// With IsLogin set to 0 and the sessions cleared, following asks the guest to log in and
		// records nothing.
		ReflectionHelpers.<Map<?, ?>>getField(server, "sessions").clear();
		card("2", "小红").findViewById(R.id.bar_right_icon_one_btn).performClick();
		TextView hint = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hint_tv);
		assertEquals("游客不能做此操作，前往登陆？", hint.getText().toString());
		assertTrue(server.personal.follows.isEmpty());

		// Built without a userID extra, the card toasts that the data has expired and finishes.
		PersonalCardPageActivity noId = Robolectric.buildActivity(PersonalCardPageActivity.class).setup().get();
		assertEquals("数据已过期，请重新尝试", ShadowToast.getTextOfLatestToast());
		assertTrue(noId.isFinishing());
	}
}
