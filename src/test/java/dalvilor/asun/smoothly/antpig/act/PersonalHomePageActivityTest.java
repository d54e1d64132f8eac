/*
 * Robolectric tests drive the profile page's post list for the logged-in user "1" and for another
 * user, against a local BackendServer whose in-memory posts, comments and likes are read back to
 * check each request. Every test starts the server and logs in as user "1" first. home() reaches
 * the page the way a user does, from the card screen, and waits for the first page of posts. The
 * row and comment helpers always look at the first visible row, so each test acts on the newest
 * post of the list. Tests mutate the server's JSON objects directly and then compare what the
 * screen shows.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;

import static dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivityTest.started;

@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageActivityTest {

	/**
	 * Replaced in every setUp and stopped in tearDown, so no posts, comments or likes carry over
	 * between tests.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		// Each test runs as user "1", so that user's own posts get owner-only controls such as
		// delete and publish.
		PersonalCardPageActivityTest.logIn("1", "13800000001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A user's card, then "home page", and its first page of posts. */
	private static PersonalHomePageActivity home(String userId, String nickName) throws Exception {
		// Card-to-home navigation; the returned activity already holds its first page of posts.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);// 手机上的列表不保留选中行
		PersonalCardPageActivity card = PersonalCardPageActivityTest.card(userId, nickName);
		card.findViewById(R.id.to_personal_page).performClick();
		final PersonalHomePageActivity home = Stand.next(card, PersonalHomePageActivity.class);
		// Runs delayed main-looper work, which the list needs before its load can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The adapter counts one extra item besides the posts, so a count above 1 means at least
		// one post has arrived.
		Stand.waitFor(() -> list(home).getAdapter().getCount() > 1);
		return home;
	}

	private static ListView list(PersonalHomePageActivity home) {
		return (ListView) home.findViewById(R.id.personal_center_lv);
	}

	public static View row(PersonalHomePageActivity home, int index, int id) {
		// Index is a child position among the currently laid-out rows, not an adapter position, so
		// it only works for rows on screen.
		return list(home).getChildAt(index).findViewById(id);
	}

	/** The name (0) or the text (1) of a shown comment of a row. */
	public static TextView comment(PersonalHomePageActivity home, int index, int part) {
		// Always reads the comments shown under row 0; the comment child is a group whose child 0
		// is the commenter's name and child 1 the text.
		return (TextView) ((ViewGroup) ((ViewGroup) row(home, 0, R.id.comments_ll)).getChildAt(index)).getChildAt(part);
	}

	public static int comments(PersonalHomePageActivity home) {
		// Counts only comments currently expanded under row 0, which grows as more pages are
		// loaded or replies are sent.
		return ((ViewGroup) row(home, 0, R.id.comments_ll)).getChildCount();
	}

	private JSONObject post(String content) throws Exception {
		for (JSONObject post : server.post.posts) {
			if (post.getString("TalkContent").equals(content)) {
				return post;
			}
		}
		// Returns null when no post has that exact content, so a caller that dereferences the
		// result fails with a NullPointerException.
		return null;
	}

	@Test
	public void listsMyPostsPagesRefreshesAndPublishes() throws Exception {
		// Ten extra posts on top of the two seeded for user "1" make 12, more than one page of 10.
		for (int i = 0; i < 10; i++) {
			server.post.addPost("1", "旧说说" + i, "", "2024-04-0" + i + " 08:00:00");
		}
		final PersonalHomePageActivity home = home("1", "小明");
		final ListView list = list(home);
		// Example: 10 posts on the first page plus the extra item gives a count of 11, so
		// subtracting 1 yields 10.
		assertEquals(10, list.getAdapter().getCount() - 1);
		assertEquals("图书馆三楼的自习室今天人好少，适合复习", ((TextView) row(home, 0, R.id.issuer_contents)).getText().toString());
		assertEquals("2", ((TextView) row(home, 0, R.id.comment_numbers)).getText().toString());

		ViewGroup photos = (ViewGroup) row(home, 0, R.id.issuer_images_ll);
		((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(post("图书馆三楼的自习室今天人好少，适合复习").getString("TalkImg"),
				started(home, ImageShowActivity.class).getStringArrayListExtra("imagesList").get(0));

		// First visible 0, 11 visible, total 11: the last item is in view, and going idle then
		// asks for the next page.
		home.onScroll(list, 0, 11, 11);
		home.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 11 + 2 remaining posts = 13, the whole list of 12 posts plus the extra item.
		Stand.waitFor(() -> list.getAdapter().getCount() == 13);
		// 2 + 11 reaches the total of 13, so a further page is requested and the server has none
		// left.
		home.onScroll(list, 2, 11, 13);
		home.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitForToast("没有更多说说");
		PersonalCardPageActivityTest.pullToRefresh(home);
		// A refresh drops the extra pages and reloads only the first 10 posts, back to 11 items.
		Stand.waitFor(() -> list.getAdapter().getCount() == 11);

		home.findViewById(R.id.bar_right_icon_one_btn).performClick();
		started(home, PublishTakeAboutPageActivity.class);
	}

	@Test
	public void commentsRepliesAndDeletesMyComment() throws Exception {
		// Seeded with two comments; adding ten gives 12, more than the first page of 10.
		JSONArray stored = post("图书馆三楼的自习室今天人好少，适合复习").getJSONArray("Comments");
		for (int i = 0; i < 10; i++) {
			stored.put(new JSONObject().put("ID", server.newId()).put("UserID", "2").put("Content", "第" + i + "条")
					.put("CreateTime", "2024-05-06 10:0" + i + ":00").put("replyUserID", ""));
		}
		final PersonalHomePageActivity home = home("1", "小明");
		row(home, 0, R.id.comment_btn).performClick();
		// The comment button expands only the first 10 comments.
		Stand.waitFor(() -> comments(home) == 10);
		row(home, 0, R.id.more_btn).performClick();
		// More loads the remaining 2 and then hides itself because nothing is left.
		Stand.waitFor(() -> comments(home) == 12);
		assertEquals("明天我也去", comment(home, 0, 1).getText().toString());
		assertEquals(View.INVISIBLE, row(home, 0, R.id.more_btn).getVisibility());

		// Tapping another user's comment text starts a reply to that user, shown in the input
		// hint.
		comment(home, 0, 1).performClick();
		final EditText input = (EditText) row(home, 0, R.id.comment_content_et);
		Stand.waitFor(() -> "回复 小红".equals(input.getHint().toString()));
		// Whitespace-only input is rejected before any request is sent.
		input.setText("   ");
		row(home, 0, R.id.send_btn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("几点？");
		row(home, 0, R.id.send_btn).performClick();
		Stand.waitFor(() -> comments(home) == 13);
		assertEquals("", input.getText().toString());
		// The new comment is appended at index 12 and records user "2", the author of the comment
		// being answered.
		assertEquals("2", stored.getJSONObject(12).getString("replyUserID"));
		assertEquals("几点？", stored.getJSONObject(12).getString("Content"));

		// Comment 12 is this user's own reply, so tapping it offers delete instead of reply.
		comment(home, 12, 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_btn).performClick();
		Stand.waitForToast("已删除");
		assertEquals(12, stored.length());
		assertEquals(12, comments(home));
	}

	@Test
	public void likesUnlikesAndDeletesMyPost() throws Exception {
		final PersonalHomePageActivity home = home("1", "小明");
		final JSONObject post = post("图书馆三楼的自习室今天人好少，适合复习");
		row(home, 0, R.id.praise_btn).performClick();
		Stand.waitFor(() -> "2".equals(((TextView) row(home, 0, R.id.praise_numbers)).getText().toString()));
		// Likes starts as ["2"]; liking appends "1" and unliking removes only that entry.
		assertEquals("[\"2\",\"1\"]", post.getJSONArray("Likes").toString());
		row(home, 0, R.id.praise_btn).performClick();
		Stand.waitFor(() -> "1".equals(((TextView) row(home, 0, R.id.praise_numbers)).getText().toString()));
		assertEquals("[\"2\"]", post.getJSONArray("Likes").toString());

		row(home, 0, R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agreen_btn).performClick();
		Stand.waitFor(() -> !server.post.posts.contains(post));
		Stand.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// 行收起的动画
			// After deletion the list holds one post plus the extra item; idling keeps the row's
			// collapse animation moving between checks.
			return list(home).getAdapter().getCount() == 2;
		});
		assertEquals("东湖边的樱花开了", ((TextView) row(home, 0, R.id.issuer_contents)).getText().toString());
	}

	@Test
	public void anotherUsersPageOpensACommentersCard() throws Exception {
		final PersonalHomePageActivity home = home("2", "小红");
		// On another user's page the publish button and the per-post delete button are hidden.
		assertFalse(home.findViewById(R.id.bar_right_icon_one_btn).isShown());
		assertEquals(View.GONE, row(home, 0, R.id.delete_btn).getVisibility());
		row(home, 0, R.id.comment_btn).performClick();
		Stand.waitFor(() -> comments(home) == 1);
		((EditText) row(home, 0, R.id.comment_content_et)).setText("我也想去");
		row(home, 0, R.id.send_btn).performClick();
		Stand.waitFor(() -> comments(home) == 2);
		// A comment from user "1" on user "2"'s post sets the post's Unread flag on the server.
		assertTrue(post("社团招新啦，欢迎来二食堂门口找我们").getBoolean("Unread"));

		// Part 0 is the commenter's name; tapping it opens that user's card, here user "1".
		comment(home, 0, 0).performClick();
		assertEquals("1", started(home, PersonalCardPageActivity.class).getStringExtra("userID"));
	}
}
