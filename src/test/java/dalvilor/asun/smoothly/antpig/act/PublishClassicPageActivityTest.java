/*
 * Robolectric tests that drive the radar-post publish screen end to end against a local backend
 * started fresh for each test. Each test builds the main screen, opens the publish form from its
 * title bar, fills the text fields and picks a category from the popup list. Some tests also hand
 * picked images back as a gallery result. They then press publish and check what the backend
 * stored, which screen starts next, and the toasts and dialogs shown. setUp writes the login,
 * school, student flag, fee and category list into the cache before any activity is built, and
 * tearDown stops the server.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.bean.ClassicEntity;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.utils.CacheUtils;

@RunWith(RobolectricTestRunner.class)
public class PublishClassicPageActivityTest {

	/**
	 * Recreated in every setUp; tests read its stored posts, orders and uploaded files directly to
	 * check what the app sent.
	 */
	private BackendServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		// Logs in as user "1", which is why the first test expects UserID "1" on the stored post.
		Stand.loggedIn("1", "13800000001", "123456");
		CacheUtils.putString(app, "SchoolID", "1");
		CacheUtils.putBoolean(app, "IsStudent", true);
		// A fee of "1" is what later shows as "1.0元" in the hint and as the 1.0 order amount.
		CacheUtils.putString(app, "RadarFee", "1");
		// The category list is stored as JSON text taken from the server's seed, so choose(page,
		// 1) picks the second seeded type, "失物招领".
		CacheUtils.putString(app, "ClassicType", server.seedArray("radarTypes").toString());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The publish screen, opened from the main screen's title bar on the radar page. */
	private static PublishClassicPageActivity open(MenuActivity menu) {
		// The radar tab must be selected first; without it the same title-bar button opens the
		// task form instead, as PublishTaskTest relies on.
		menu.findViewById(R.id.right_tab).performClick();
		menu.findViewById(R.id.bar_right_tv_btn).performClick();
		return Stand.next(menu, PublishClassicPageActivity.class);
	}

	private static void fill(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static void choose(PublishClassicPageActivity page, int position) {
		page.findViewById(R.id.please_choice_classic_btn).performClick();
		// The popup's list is reached through the screen's own popup field, so the popup must have
		// been opened by the click above first.
		ListView types = (ListView) page.mClassicPopupwindow.getContentView().findViewById(R.id.classic_type_lv);
		types.performItemClick(null, position, types.getAdapter().getItemId(position));
	}

	private static Intent waitForNext(final Activity from) throws Exception {
		// Publishing finishes on another thread, so this polls until a started activity is
		// recorded; peek leaves it in place for getNextStartedActivity to take.
		Stand.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void publishWithImagesOpensThePayPageAndThePaidPostGoesPublic() throws Exception {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		PublishClassicPageActivity page = open(menu.get());
		assertEquals("发布信息平台将收取1.0元信息费", Stand.text(page, R.id.two_hint_tv));
		fill(page, R.id.push_contents, "出售九成新自行车");
		// The content is 8 characters and 192 remain, so the counter counts down from 200.
		assertEquals("剩余: 192字", Stand.text(page, R.id.counts_hint));
		fill(page, R.id.pay_money_et, "200元");
		choose(page, 1);
		assertEquals("失物招领", Stand.text(page, R.id.choice_tv));

		ArrayList<LocalImageModel> picked = new ArrayList<LocalImageModel>();
		// Each file's bytes are its own name, so after upload the stored bytes can be checked to
		// end with ".gif".
		for (String name : new String[] { "a.gif", "b.gif" }) {
			File file = new File(app.getCacheDir(), name);
			Files.write(file.toPath(), name.getBytes());
			LocalImageModel model = new LocalImageModel();
			model.setPath(file.getPath());
			picked.add(model);
		}
		((GridView) page.findViewById(R.id.image_gv)).performItemClick(null, 0, 0);
		Dialog pop = ShadowDialog.getLatestDialog();
		pop.findViewById(R.id.photo_album_btn).performClick();
		Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(LocalImageGridViewActivity.class.getName(), gallery.getComponent().getClassName());
		shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra(LocalImageGridViewActivity.EXTRA_RESULT_SELECTED_IMAGES, picked));
		// Clears the gallery start so waitForNext below sees only the pay page.
		shadowOf(page).clearNextStartedActivities();
		// Three cells: the two picked images plus the add cell.
		assertEquals(3, ((GridView) page.findViewById(R.id.image_gv)).getAdapter().getCount());

		page.findViewById(R.id.bar_right_tv_btn).performClick();
		Intent pay = waitForNext(page);
		assertEquals(PayPageActivity.class.getName(), pay.getComponent().getClassName());
		// Type 1 marks a radar post; the task test expects 0.
		assertEquals(1, pay.getIntExtra("type", -1));
		String id = pay.getStringExtra("ID");
		JSONObject post = server.radar.posts.get(id);
		// Status 0 means the post is stored but unpaid, so it is not public yet.
		assertEquals(0, post.getInt("Status"));
		assertEquals("出售九成新自行车 200元 失物招领 1", post.getString("Content") + " " + post.getString("PayMoneyLabel") + " " + post.getString("InfoType") + " " + post.getString("UserID"));
		// Image URLs are stored joined by "!!!", one part per picked image.
		String[] urls = post.getString("Img").split("!!!");
		assertEquals(2, urls.length);
		for (String url : urls) {
			assertTrue(url.startsWith(server.url() + "/files/antpigradar/"));
			// Strips the server base and "/files/" to get the storage key of the uploaded file.
			byte[] bytes = server.file(url.substring((server.url() + "/files/").length()));
			assertTrue(new String(bytes).endsWith(".gif"));
		}

		// Orders for type 1 hold the radar fee for this post ID; paying it lets the post go
		// public.
		assertEquals(1.0, server.orders.get(1).amount(id), 0);
		server.orders.get(1).paid(id);
		// Pausing and resuming makes the main screen reload its list, so the paid post can show
		// up.
		menu.pause().resume();
		final ListView list = (ListView) menu.get().findViewById(R.id.listview_right);
		Stand.waitFor(() -> list.getAdapter().getCount() > 1 && ((ClassicEntity) list.getAdapter().getItem(0)).getContent().equals("出售九成新自行车"));
	}

	@Test
	public void aFailedImageUploadPublishesNothing() throws Exception {
		// The upload policy is replaced with "expired", so the image upload fails before any post
		// is sent.
		server.route("Common/GetUploadPolicy", call -> BackendServer.ok(new JSONObject().put("upPolicy", "expired")));
		PublishClassicPageActivity page = open(Robolectric.buildActivity(MenuActivity.class).setup().get());
		fill(page, R.id.push_contents, "出售九成新自行车");
		fill(page, R.id.pay_money_et, "200元");
		choose(page, 1);
		File file = new File(app.getCacheDir(), "a.jpg");
		Files.write(file.toPath(), new byte[] { 1 });
		ArrayList<LocalImageModel> picked = new ArrayList<LocalImageModel>();
		picked.add(new LocalImageModel());
		picked.get(0).setPath(file.getPath());
		((GridView) page.findViewById(R.id.image_gv)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_btn).performClick();
		Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra(LocalImageGridViewActivity.EXTRA_RESULT_SELECTED_IMAGES, picked));
		shadowOf(page).clearNextStartedActivities();
		// Post count before publishing, so the test can show that none was added.
		int posts = server.radar.posts.size();

		page.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitForToast("图片上传失败");
		assertEquals(posts, server.radar.posts.size());
		// The progress dialog must be closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void publishChecksInOrderAndWithoutFeeGoesToMyPosts() throws Exception {
		// The fee is zeroed on the server seed and in the cache, so the hint is hidden and
		// publishing skips the pay page.
		server.seed.getJSONObject("fees").put("RadarFee", "0");
		CacheUtils.putString(app, "RadarFee", "0");
		PublishClassicPageActivity page = open(Robolectric.buildActivity(MenuActivity.class).setup().get());
		// The login flag is cleared only after the screen is open, so the check runs when publish
		// is pressed.
		CacheUtils.putString(app, "IsLogin", "0");
		assertEquals(View.GONE, page.findViewById(R.id.two_hint_ll).getVisibility());
		page.findViewById(R.id.bar_right_tv_btn).performClick();
		assertEquals("游客不能做此操作，前往登陆？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_tv)).getText().toString());

		CacheUtils.putString(app, "IsLogin", "1");
		// Each press shows the first check that fails, then the loop fills that field: press 1
		// wants content, press 2 wants the label, press 3 wants a category, which choose supplies
		// below.
		String[] messages = { "请填写发布内容", "请填写金额标签", "请选择所属分类" };
		int[] fields = { R.id.push_contents, R.id.pay_money_et };
		for (int i = 0; i < messages.length; i++) {
			page.findViewById(R.id.bar_right_tv_btn).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				// Padding with spaces checks that content is trimmed before it is stored.
				fill(page, fields[i], "  免费送旧书 ");
			}
		}
		choose(page, 0);
		page.findViewById(R.id.bar_right_tv_btn).performClick();
		assertEquals(ClassicInfoManagerActivity.class.getName(), waitForNext(page).getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("信息发布成功"));
		JSONObject post = server.radar.posts.values().toArray(new JSONObject[0])[server.radar.posts.size() - 1];
		// With no images Img is empty, and Status is 1 because a free post is published at once.
		assertArrayEquals(new Object[] { "免费送旧书", "", 1 }, new Object[] { post.getString("Content"), post.getString("Img"), post.getInt("Status") });
	}
}
