/*
 * Robolectric tests cover publishing posts, from the compose screen with photos, questionnaires
 * and viewpoint pairs, through the background photo upload, the post detail page, the local image
 * picker and the contest works upload, all against a local BackendServer. The picker reads the
 * device's images from the Media provider below, which lists whatever photo() has written into a
 * temporary folder, so each test decides which files and folders exist. Child screens are finished
 * and their results handed back with back() or pick(), since Robolectric does not return results
 * on its own. Server state, the pending-upload store from JsonDbUtils and cached login values are
 * read after each step to check what the app sent.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.ImageBean;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.services.UploadService;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.JsonDbUtils;
import dalvilor.asun.smoothly.welcome.WelcomeActivity;

/** Posts: compose, upload in the background, detail, the device's images, works upload. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	/**
	 * Holds the JPEG files photo() writes; deleted after each test, so file paths differ between
	 * tests.
	 */
	@Rule
	public TemporaryFolder sd = new TemporaryFolder();
	private BackendServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's images as MediaStore lists them (column _data). */
	public static class Media extends ContentProvider {
		/**
		 * Static because the provider instance is created by Robolectric; cleared in setUp so
		 * images from one test never show up in the next.
		 */
		static final List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores projection, selection and sort order and returns one _data row per path, in the
		 * order photo() added them, so the picker's order follows the test.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		// 只读
		public String getType(Uri uri) { return null; }
		/**
		 * Writes are not supported: insert returns null and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		PersonalCardPageActivityTest.logIn("1", "13800000001");
		Media.paths.clear();
		// "media" is the MediaStore authority, so queries for the device's images reach this
		// provider.
		Robolectric.setupContentProvider(Media.class, "media");
		// Mounted external storage is the default here; one test removes it to check the picker's
		// message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A real JPEG at sd/relative, listed in MediaStore. */
	private String photo(String relative) throws Exception {
		// The relative path's folders matter: the picker groups images by their parent folder.
		File file = new File(sd.getRoot(), relative);
		file.getParentFile().mkdirs();
		// A real 64x48 JPEG so that code decoding or uploading the image receives valid image
		// bytes rather than an empty file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		Media.paths.add(file.getPath());
		return file.getPath();
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.image_gv);
	}

	/** Taps a tile of the photo grid, then "相册" in the pop-up: the picker, once it has read the device's images. */
	private static LocalImageGridViewActivity album(Activity page, int tile) throws Exception {
		// Tile is both position and id; tile 0 of an empty grid is the add-photo tile, which opens
		// the source pop-up.
		grid(page).performItemClick(null, tile, tile);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_btn).performClick();
		final LocalImageGridViewActivity picker = Stand.next(page, LocalImageGridViewActivity.class);
		// The picker loads the device's images asynchronously, so it is returned only after at
		// least one cell appears.
		Stand.waitFor(() -> cells(picker).getAdapter().getCount() > 0);
		return picker;
	}

	private static GridView cells(LocalImageGridViewActivity picker) {
		return (GridView) picker.findViewById(R.id.gv_content);
	}

	/** Ticks cell n of the picker. */
	private static void tick(LocalImageGridViewActivity picker, int n) {
		// Builds a fresh cell view with no convertView and clicks its checkbox, relying on the
		// adapter's click listener to update the selection it holds.
		cells(picker).getAdapter().getView(n, null, cells(picker)).findViewById(R.id.icb_selected).performClick();
	}

	/** Hands what a finished screen set as its result back to the screen that started it. */
	private static void back(Activity from, Activity to) {
		// The latest toast is the failure message, so a validation toast that kept the screen open
		// explains the failure.
		assertTrue(ShadowToast.getTextOfLatestToast(), to.isFinishing());
		// Passes the request intent, result code and result data of the finished screen to
		// onActivityResult of the starting one.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** Hands the screen one photo, as the album returns it. */
	private static void pick(Activity page, String path) {
		// Skips the picker screen: only the album request is opened, and the result is the list
		// shape the picker returns under EXTRA_RESULT_SELECTED_IMAGES.
		ArrayList<LocalImageModel> picked = new ArrayList<LocalImageModel>();
		picked.add(new LocalImageModel());
		picked.get(0).setPath(path);
		grid(page).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_btn).performClick();
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra(LocalImageGridViewActivity.EXTRA_RESULT_SELECTED_IMAGES, picked));
	}

	private static void assertNoProgressDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only a ProgressDialog still showing fails; other dialogs, and progress dialogs
			// already dismissed, are accepted.
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	private JSONObject post(String content) throws Exception {
		for (JSONObject post : server.post.posts) {
			if (post.getString("TalkContent").equals(content)) {
				return post;
			}
		}
		// Null when no post matches, so callers fail with a NullPointerException on a missing
		// post.
		return null;
	}

	private static PersonalHomePageActivity myHome() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);// 手机上的列表不保留选中行
		// Opens user "1"'s home directly with the ID and NickName extras, without going through
		// the card screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomePageActivity.class).putExtra("ID", "1").putExtra("NickName", "小明");
		final PersonalHomePageActivity home = Robolectric.buildActivity(PersonalHomePageActivity.class, intent).setup().get();
		// More than 1 because the list counts one item besides the posts.
		Stand.waitFor(() -> ((ListView) home.findViewById(R.id.personal_center_lv)).getAdapter().getCount() > 1);
		return home;
	}

	@Test
	public void composesWithPhotosAndAQuestionnaireAndPublishes() throws Exception {
		photo("DCIM/Camera/a.jpg");
		photo("DCIM/Camera/b.jpg");
		// Three images in DCIM/Camera, the folder the picker opens on; only c's path is kept
		// because a and b are replaced or removed.
		String c = photo("DCIM/Camera/c.jpg");
		PersonalHomePageActivity home = myHome();
		click(home, R.id.bar_right_icon_one_btn);
		PublishTakeAboutPageActivity page = Stand.next(home, PublishTakeAboutPageActivity.class);
		fill(page, R.id.push_contents, "周末去爬山");
		// "周末去爬山" has 5 characters, so 195 remain of a 200-character limit.
		assertEquals("剩余: 195字", Stand.text(page, R.id.counts_hint));

		// add three photos from the album, remove the second, replace the first with a new capture
		LocalImageGridViewActivity picker = album(page, 0);
		tick(picker, 0);
		tick(picker, 1);
		tick(picker, 2);
		click(picker, R.id.bar_right_tv_btn);
		back(page, picker);
		// Three photos plus the add-photo tile make 4.
		assertEquals(4, grid(page).getAdapter().getCount());
		// Removes the second photo, b, leaving a, c and the add tile.
		grid(page).getAdapter().getView(1, null, grid(page)).findViewById(R.id.iv_close).performClick();
		assertEquals(3, grid(page).getAdapter().getCount());
		// Tapping an existing photo tile, here a, offers to replace it, and the camera capture
		// takes its place.
		grid(page).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera_btn).performClick();
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture intent names the output file; the test writes a real 48x64 JPEG there, as a
		// camera app would, before reporting RESULT_OK with no data.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		List<String> expected = new ArrayList<String>();
		expected.add("file://" + shot.getPath());
		expected.add("file://" + c);

		// a questionnaire: theme, four options, multiple choice
		click(page, R.id.select_public_model);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wenjuan_btn).performClick();
		final PublishNewQuestionnaireActivity poll = Stand.next(page, PublishNewQuestionnaireActivity.class);
		fill(poll, R.id.themes_et, "去哪座山？");
		final ListView options = (ListView) poll.findViewById(R.id.xuanxiang_lv);
		// The editor starts with three option rows; a fourth is added below.
		for (int i = 0; i < 3; i++) {
			((EditText) options.getChildAt(i).findViewById(R.id.xuanxiang_et)).setText("山" + i);
		}
		click(poll, R.id.add_xuanxiang_btn);
		// The fourth row appears only after the list lays out again.
		Stand.waitFor(() -> options.getChildCount() == 4);
		((EditText) options.getChildAt(3).findViewById(R.id.xuanxiang_et)).setText("山3");
		click(poll, R.id.multiselect_btn);
		click(poll, R.id.bar_right_tv_btn);
		back(page, poll);
		// Once a questionnaire is attached, the button that chooses a post type is hidden, so only
		// one attachment is possible.
		assertEquals(View.GONE, page.findViewById(R.id.select_public_model).getVisibility());
		assertEquals("去哪座山？", Stand.text(page, R.id.wjdc_title));
		ViewGroup shown = (ViewGroup) page.findViewById(R.id.wjdc_contents_ll);
		assertEquals(4, shown.getChildCount());
		assertEquals("山3", ((TextView) shown.getChildAt(3).findViewById(R.id.xuanxiang_content)).getText().toString());

		click(page, R.id.bar_right_tv_btn);
		Stand.waitForToast("已发布");
		assertTrue(page.isFinishing());
		JSONObject post = post("周末去爬山");
		assertEquals("1", post.getString("UserID"));
		// The post is created with no images; photos go to the server afterwards in the
		// background.
		assertEquals("", post.getString("TalkImg"));
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
		assertEquals(post.getString("ID"), upload.getStringExtra("ID"));
		assertEquals(expected, upload.getSerializableExtra("mPaths"));
		// The same paths are kept in the local pending-upload store, which lets a later start
		// resend them.
		assertEquals(expected, JsonDbUtils.getAllDataForPublishTalk(app).get(0).getIssuerImages());
	}

	@Test
	public void aMalformedPublishReplyClosesTheDialogWithAMessage() throws Exception {
		// The publish call succeeds but returns an empty JSON object, which the app reports with
		// the network error toast.
		server.route("PigStyTalk/PubNewTalk", call -> BackendServer.ok(new JSONObject()));
		PublishTakeAboutPageActivity page = Robolectric.buildActivity(PublishTakeAboutPageActivity.class).setup().get();
		pick(page, photo("DCIM/Camera/a.jpg"));
		click(page, R.id.bar_right_tv_btn);
		Stand.waitForToast("网络异常，请检查您的网络");
		assertNoProgressDialog();
		// The compose screen stays open so that nothing entered is lost.
		assertFalse(page.isFinishing());
	}

	@Test
	public void photosOfAPostSavedLocallyAreUploadedAtStartOnceAndShowOnTheHomePage() throws Exception {
		// A post already on the server with no images, as left by a publish whose upload has not
		// run yet.
		final JSONObject post = server.post.addPost("1", "周末去爬山", "", BackendServer.now());
		List<String> paths = new ArrayList<String>();
		paths.add("file://" + photo("DCIM/Camera/a.jpg"));
		paths.add("file://" + photo("DCIM/Camera/b.jpg"));
		JsonDbUtils.PackDta(app, post.getString("ID"), "1", "小明", "", false, "周末去爬山", paths, 0, 0, false, post.getString("CreateTime"), "0", "",
				new ArrayList<CommentEntity>(), false);
		// Cached before the welcome screen starts, so it takes the path that looks for pending
		// uploads.
		CacheUtils.putString(app, "IsFirstComming", "1");

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Stand.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		// Robolectric only records the started service, so the test creates it and runs
		// startCommand itself.
		Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Stand.waitFor(() -> JsonDbUtils.getAllDataForPublishTalk(app).isEmpty());
		// The uploaded URLs are stored in TalkImg joined by "!!!"; two paths give two URLs.
		String[] urls = post.getString("TalkImg").split("!!!");
		assertEquals(2, urls.length);
		for (String url : urls) {
			assertTrue(url.startsWith(server.fileUrl("antpigtalk/")));
			// Strips the server's base file URL to get the stored path and checks the file has
			// bytes.
			assertTrue(server.file(url.substring(server.fileUrl("").length())).length > 0);
		}

		// the next start has nothing left to send
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Delayed work of the first start has already run, so only services started by the second
		// start are counted.
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// With the pending store empty, the second start starts no upload service.
		assertNull(shadowOf(app).peekNextStartedService());

		PersonalHomePageActivity home = myHome();
		ViewGroup photos = (ViewGroup) ((ListView) home.findViewById(R.id.personal_center_lv)).getChildAt(0).findViewById(R.id.issuer_images_ll);
		// Both uploaded photos appear as thumbnails in one row of the first post.
		assertEquals(2, ((ViewGroup) photos.getChildAt(0)).getChildCount());
		((ViewGroup) photos.getChildAt(0)).getChildAt(1).performClick();
		// Tapping the second thumbnail opens the viewer with all URLs of the post, in stored
		// order.
		assertEquals(Arrays.asList(urls), PersonalCardPageActivityTest.started(home, ImageShowActivity.class).getStringArrayListExtra("imagesList"));
	}

	private static TextView comment(Activity detail, int row, int id) {
		// Row is a child position among laid-out rows, so only visible comments can be read.
		return (TextView) ((ListView) detail.findViewById(R.id.comments_lv)).getChildAt(row).findViewById(id);
	}

	@Test
	public void aDeletedPostsDetailStopsLoadingAndSaysSo() throws Exception {
		// "404" is an ID no post has, so the detail request finds nothing.
		Intent intent = new Intent(app, AnpCircleSingleSsDetailActivity.class).putExtra("talkid", "404");
		AnpCircleSingleSsDetailActivity detail = Robolectric.buildActivity(AnpCircleSingleSsDetailActivity.class, intent).setup().get();
		Stand.waitForToast("该说说已删除");
		assertFalse(((SwipeRefreshLayout) detail.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
		// One child in the empty view means the placeholder was added once.
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.empty_data_view)).getChildCount());
	}

	@Test
	public void postDetailLikesCommentsRepliesDeletesRefreshesAndOpensCardsAndImages() throws Exception {
		final JSONObject post = post("图书馆三楼的自习室今天人好少，适合复习");
		// Appends a second image URL with the "!!!" separator, so the detail shows two photos.
		post.put("TalkImg", post.getString("TalkImg") + "!!!" + server.putFile("talks/second.jpg", new byte[] { 1 }, "image/jpeg"));
		final JSONArray stored = post.getJSONArray("Comments");
		Intent intent = new Intent(app, AnpCircleSingleSsDetailActivity.class).putExtra("talkid", post.getString("ID"));
		final AnpCircleSingleSsDetailActivity detail = Robolectric.buildActivity(AnpCircleSingleSsDetailActivity.class, intent).setup().get();
		// The content block becomes visible only after the detail has loaded.
		Stand.waitFor(() -> detail.findViewById(R.id.content_rl).getVisibility() == View.VISIBLE);
		assertEquals("小明", Stand.text(detail, R.id.issuer_name));
		assertEquals("1 2", Stand.text(detail, R.id.praise_numbers) + " " + Stand.text(detail, R.id.comment_numbers));
		// Row 1 is a seeded reply, whose name line joins replier and replied-to user.
		assertEquals("小明回复小红: ", comment(detail, 1, R.id.comment_name).getText().toString());

		click(detail, R.id.praise_btn);
		Stand.waitFor(() -> "2".equals(Stand.text(detail, R.id.praise_numbers)));
		assertEquals("[\"2\",\"1\"]", post.getJSONArray("Likes").toString());
		click(detail, R.id.praise_btn);
		Stand.waitFor(() -> "1".equals(Stand.text(detail, R.id.praise_numbers)));
		assertEquals("[\"2\"]", post.getJSONArray("Likes").toString());

		// reply to 小红's comment, then delete it again
		comment(detail, 0, R.id.comment_contents).performClick();
		// Tapping row 0's text, a comment by user "2", starts a reply to that user.
		assertEquals("回复 小红", ((EditText) detail.findViewById(R.id.comment_content_et)).getHint().toString());
		fill(detail, R.id.comment_content_et, "几点？");
		click(detail, R.id.send_btn);
		Stand.waitFor(() -> "3".equals(Stand.text(detail, R.id.comment_numbers)));
		// The reply is appended at index 2 with replyUserID "2".
		assertEquals("几点？ 2", stored.getJSONObject(2).getString("Content") + " " + stored.getJSONObject(2).getString("replyUserID"));
		// The third row is laid out only after the list refreshes, and it must exist before it can
		// be tapped.
		Stand.waitFor(() -> ((ListView) detail.findViewById(R.id.comments_lv)).getChildCount() == 3);
		comment(detail, 2, R.id.comment_contents).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_btn).performClick();
		Stand.waitForToast("已删除");
		// Deleting this user's own reply leaves the two seeded comments.
		assertEquals(2, stored.length());
		assertEquals("2", Stand.text(detail, R.id.comment_numbers));

		// A comment added on the server side reaches the page only through pull to refresh.
		stored.put(new JSONObject().put("ID", server.newId()).put("UserID", "2").put("Content", "我占座").put("CreateTime", BackendServer.now()).put("replyUserID", ""));
		PersonalCardPageActivityTest.pullToRefresh(detail);
		Stand.waitFor(() -> "3".equals(Stand.text(detail, R.id.comment_numbers)));

		click(detail, R.id.issuer_head_icon);
		// The poster's head icon opens user "1"'s card, while a commenter's name opens that
		// commenter's card.
		assertEquals("1", PersonalCardPageActivityTest.started(detail, PersonalCardPageActivity.class).getStringExtra("userID"));
		comment(detail, 0, R.id.comment_name).performClick();
		assertEquals("2", PersonalCardPageActivityTest.started(detail, PersonalCardPageActivity.class).getStringExtra("userID"));

		// the second photo, large: two pages, the counter follows the page, "保存" keeps a copy
		ViewGroup photos = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.issuer_images_ll)).getChildAt(0);
		photos.getChildAt(1).performClick();
		final ImageShowActivity show = Stand.next(detail, ImageShowActivity.class);
		// Opened from the second photo: page 2 of 2.
		assertEquals("2 2", Stand.text(show, R.id.imge_num) + " " + Stand.text(show, R.id.imge_total));
		((ViewPager) show.findViewById(R.id.imager_viewpager)).setCurrentItem(0, false);
		// The counter follows the page after the ViewPager switches.
		Stand.waitFor(() -> "1".equals(Stand.text(show, R.id.imge_num)));
		click(show, R.id.bar_right_tv_btn);
		// String.valueOf lets the check run while no toast exists yet, when the latest text is
		// null.
		Stand.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到"));
		File[] folders = Environment.getExternalStorageDirectory().listFiles();
		// The save writes one file, under a single folder in external storage, whose name ends in
		// "_capture.jpg".
		assertEquals(1, folders.length);
		assertTrue(folders[0].list()[0].endsWith("_capture.jpg"));
	}

	@Test
	public void pickerOpensOnTheCameraFolderSwitchesFoldersAndShowsAnImageLarge() throws Exception {
		// One image in Pictures/Screenshots and two in DCIM/Camera give two folders.
		String shot = photo("Pictures/Screenshots/s.jpg");
		photo("DCIM/Camera/a.jpg");
		String b = photo("DCIM/Camera/b.jpg");
		PublishTakeAboutPageActivity page = Robolectric.buildActivity(PublishTakeAboutPageActivity.class).setup().get();
		final LocalImageGridViewActivity picker = album(page, 0);
		// The picker opens on the camera folder, so only its two images show, in provider order.
		assertEquals(2, cells(picker).getAdapter().getCount());
		assertEquals(b, ((LocalImageModel) cells(picker).getAdapter().getItem(1)).getPath());
		click(picker, R.id.bar_right_tv_btn);
		// Confirming with nothing ticked is refused with a toast and the picker stays open.
		assertEquals("您还未选择图片", ShadowToast.getTextOfLatestToast());

		click(picker, R.id.select_xc_btn);
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.local_image_file_lv);
		// The test does not rely on folder order, so it finds the Screenshots row first.
		int screenshots = ((ImageBean) folders.getAdapter().getItem(0)).getFolderName().equals("Screenshots") ? 0 : 1;
		View row = folders.getAdapter().getView(screenshots, null, folders);
		// A folder row shows the folder name and its image count.
		assertEquals("Screenshots 1张", ((TextView) row.findViewById(R.id.folder_name_tv)).getText() + " " + ((TextView) row.findViewById(R.id.image_counts_tv)).getText());
		folders.performItemClick(row, screenshots, screenshots);
		assertEquals(1, cells(picker).getAdapter().getCount());
		cells(picker).performItemClick(null, 0, 0);
		ImageShowActivity show = Stand.next(picker, ImageShowActivity.class);
		assertEquals(Arrays.asList("file://" + shot), show.urls);
		assertEquals("1 1", Stand.text(show, R.id.imge_num) + " " + Stand.text(show, R.id.imge_total));
		// The save button is hidden for a local image.
		assertEquals(View.GONE, show.findViewById(R.id.bar_right_tv_btn).getVisibility());

		tick(picker, 0);
		assertEquals("已选(1)", Stand.text(picker, R.id.checked_numbers));
		click(picker, R.id.bar_right_tv_btn);
		back(page, picker);
		// One picked photo plus the add tile make 2.
		assertEquals(2, grid(page).getAdapter().getCount());
		assertEquals(shot, ((LocalImageModel) grid(page).getAdapter().getItem(0)).getPath());
	}

	@Test
	public void worksUploadFromTheContestPageChecksPreviewsAndSendsTheWork() throws Exception {
		photo("DCIM/Camera/a.jpg");
		photo("DCIM/Camera/b.jpg");
		// Logs in to fill the cached name, school and password code.
		DataService.login(app);// the cached name, school and password code of a login
		// Login runs asynchronously; a non-empty password code shows it has finished.
		Stand.waitFor(() -> !CacheUtils.getString(app, "PasswordCode").isEmpty());
		Intent page = new Intent(app, MyWebViewActivity.class).putExtra("msgUrl", server.fileUrl("pages/contest.html")).putExtra("title", "校园摄影大赛");
		MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, page).setup().get();
		WebView webview = (WebView) web.findViewById(R.id.webview);
		// The WebView client takes over the upload page's URL and opens the works upload screen
		// instead of loading it.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, server.fileUrl("pages/uploadPhoto.html")));
		PublishWorksPageActivity works = Stand.next(web, PublishWorksPageActivity.class);
		click(works, R.id.liulan_btn);
		// Both preview and upload are refused until a photo is chosen.
		assertEquals("请上传一张参赛照片", ShadowToast.getTextOfLatestToast());
		click(works, R.id.upload_btn);
		assertEquals("请上传一张参赛照片", ShadowToast.getTextOfLatestToast());

		// one photo at most
		LocalImageGridViewActivity picker = album(works, 0);
		tick(picker, 0);
		// The picker here allows one photo, so the second tick is rejected and the count stays at
		// 1.
		tick(picker, 1);
		assertEquals("最多选择1张照片", ShadowToast.getTextOfLatestToast());
		assertEquals("已选(1)", Stand.text(picker, R.id.checked_numbers));
		click(picker, R.id.bar_right_tv_btn);
		back(works, picker);
		// With the one allowed photo chosen, the grid shows no add tile.
		assertEquals(1, grid(works).getAdapter().getCount());
		click(works, R.id.upload_btn);
		// A photo alone is not enough; a description is required.
		assertEquals("请说说这张照片的故事~", ShadowToast.getTextOfLatestToast());
		fill(works, R.id.push_contents, "夕阳下的操场");
		// "夕阳下的操场" has 6 characters, so 94 remain of a 100-character limit.
		assertEquals("剩余: 94字", Stand.text(works, R.id.counts_hint));

		click(works, R.id.liulan_btn);
		WorksPreviewPageActivity preview = Stand.next(works, WorksPreviewPageActivity.class);
		assertEquals("小明 东湖大学 图片描述: 夕阳下的操场", Stand.text(preview, R.id.user_name) + " " + Stand.text(preview, R.id.user_school_name) + " "
				+ Stand.text(preview, R.id.user_works_description));

		// the contest host takes the work only with the user's phone and password code
		String code = CacheUtils.getString(app, "PasswordCode");
		// A wrong password code makes the contest host refuse the call; the real one is restored
		// after.
		CacheUtils.putString(app, "PasswordCode", "x");
		click(works, R.id.upload_btn);
		Stand.waitForToast("非法调用");
		// The refused call must also dismiss its progress dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
		CacheUtils.putString(app, "PasswordCode", code);
		click(works, R.id.upload_btn);
		Stand.waitForToast("您的作品已上传成功");
		// On success the screen finishes and the static flag tells the web page to reload.
		assertTrue(works.isFinishing() && MyWebViewActivity.isRefresh);
		assertEquals(1, server.post.contest.works.size());
		JSONObject work = server.post.contest.works.get(0);
		// The work is sent with the cached phone, name and school from the login, plus the
		// description.
		assertEquals("13800000001 小明 东湖大学 夕阳下的操场", work.getString("telphone") + " " + work.getString("userName") + " " + work.getString("userSchool") + " "
				+ work.getString("description"));
		assertTrue(work.getString("imgUrl").startsWith(server.fileUrl("votes/")));
	}

	@Test
	public void aWorkWhosePhotoFailsToUploadIsNotSent() throws Exception {
		// The upload policy comes back unusable, so the photo upload fails before any work is
		// sent.
		server.route("Common/GetUploadPolicy", call -> BackendServer.ok(new JSONObject().put("upPolicy", "expired")));
		// The cached host value points at the test server, since this test never logs in to set
		// it.
		CacheUtils.putString(app, "YuMing", server.url());
		PublishWorksPageActivity works = Robolectric.buildActivity(PublishWorksPageActivity.class).setup().get();
		pick(works, photo("DCIM/Camera/a.jpg"));
		fill(works, R.id.push_contents, "夕阳下的操场");
		click(works, R.id.upload_btn);
		Stand.waitForToast("上传失败!");
		assertNoProgressDialog();
		// No work reaches the contest host when its photo did not upload.
		assertTrue(server.post.contest.works.isEmpty());
	}

	@Test
	public void composeChecksEditorsChecksNoStorageAndExpiredSession() throws Exception {
		PublishTakeAboutPageActivity page = Robolectric.buildActivity(PublishTakeAboutPageActivity.class).setup().get();
		click(page, R.id.bar_right_tv_btn);
		// Publishing with no photo is refused with a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("必须要有靓照哦~"));

		// questionnaire: a theme, three options at least, ten at most
		click(page, R.id.select_public_model);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wenjuan_btn).performClick();
		final PublishNewQuestionnaireActivity poll = Stand.next(page, PublishNewQuestionnaireActivity.class);
		click(poll, R.id.bar_right_tv_btn);
		// The theme is checked before the options.
		assertEquals("请输入投票主题", ShadowToast.getTextOfLatestToast());
		fill(poll, R.id.themes_et, "去哪座山？");
		ListView options = (ListView) poll.findViewById(R.id.xuanxiang_lv);
		((EditText) options.getChildAt(0).findViewById(R.id.xuanxiang_et)).setText("山0");
		((EditText) options.getChildAt(2).findViewById(R.id.xuanxiang_et)).setText("山2");
		click(poll, R.id.bar_right_tv_btn);
		// Two filled rows out of three are not enough; all three are needed.
		assertEquals("至少输入三个选项", ShadowToast.getTextOfLatestToast());
		// Seven clicks take the editor from three rows to ten.
		for (int i = 3; i < 10; i++) {
			click(poll, R.id.add_xuanxiang_btn);
		}
		// At ten options the add button is hidden.
		assertEquals(View.GONE, poll.findViewById(R.id.add_xuanxiang_btn).getVisibility());
		// Finished directly, so its empty result is never handed back to the compose screen.
		poll.finish();

		// viewpoint pair: both sides, shown on the page, reopened with both
		click(page, R.id.select_public_model);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.zhengfan_btn).performClick();
		PublishNewViewpointActivity pair = Stand.next(page, PublishNewViewpointActivity.class);
		fill(pair, R.id.red_viewpoint_et, "考研好");
		click(pair, R.id.bar_right_tv_btn);
		// Both sides must be filled; one side alone is refused.
		assertEquals("请将正反双方的观点填写完整", ShadowToast.getTextOfLatestToast());
		fill(pair, R.id.blue_viewpoint_et, "工作好");
		click(pair, R.id.bar_right_tv_btn);
		back(page, pair);
		assertEquals("考研好 工作好", Stand.text(page, R.id.red_tv) + " " + Stand.text(page, R.id.blue_tv));
		click(page, R.id.blue_view_ll);
		// Tapping a shown side reopens the editor with both sides filled in.
		assertEquals("工作好", Stand.text(Stand.next(page, PublishNewViewpointActivity.class), R.id.blue_viewpoint_et));

		// With storage unmounted, the picker opens but shows a message and no images.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		grid(page).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_btn).performClick();
		Stand.next(page, LocalImageGridViewActivity.class);
		assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());

		// an expired session: the app logs in again and publishes
		ArrayList<LocalImageModel> picked = new ArrayList<LocalImageModel>();
		// A photo is handed over directly, so the publish has a valid image.
		picked.add(new LocalImageModel());
		picked.get(0).setPath(photo("DCIM/Camera/a.jpg"));
		grid(page).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_btn).performClick();
		Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra(LocalImageGridViewActivity.EXTRA_RESULT_SELECTED_IMAGES, picked));
		// The new server instance does not know the earlier session, so the app must log in again
		// before the publish succeeds.
		server.stop();
		server = Stand.startServer();
		click(page, R.id.bar_right_tv_btn);
		Stand.waitForToast("已发布");
		// The post was never given text, so it is found by its empty content; this needs no seeded
		// post with empty content.
		assertEquals("1", post("").getString("UserID"));
	}
}
