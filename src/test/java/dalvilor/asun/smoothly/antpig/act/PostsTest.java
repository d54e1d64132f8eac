package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import androidx.test.platform.app.InstrumentationRegistry;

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
import backend.PostApi;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.services.UploadService;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.JsonDbUtils;
import dalvilor.asun.smoothly.welcome.WelcomeActivity;

/** Posts: compose, upload in the background, detail, the device's images, works upload. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	@Rule
	public TemporaryFolder sd = new TemporaryFolder();
	private BackendServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's images as MediaStore lists them (column _data). */
	public static class Media extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		PersonalCardPageActivityTest.logIn("1", "13800000001");
		Media.paths.clear();
		Robolectric.setupContentProvider(Media.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A real JPEG at sd/relative, listed in MediaStore. */
	private String photo(String relative) throws Exception {
		File file = new File(sd.getRoot(), relative);
		file.getParentFile().mkdirs();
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
		grid(page).performItemClick(null, tile, tile);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_btn).performClick();
		final LocalImageGridViewActivity picker = Stand.next(page, LocalImageGridViewActivity.class);
		Stand.waitFor(() -> !Stand.text(picker, R.id.select_xc_btn).isEmpty() && picker.mListHasSelectedModel != null
				&& ((GridView) picker.findViewById(R.id.gv_content)).getAdapter().getCount() > 0);
		return picker;
	}

	/** Ticks cell n of the picker. */
	private static void tick(LocalImageGridViewActivity picker, int n) {
		GridView cells = (GridView) picker.findViewById(R.id.gv_content);
		View cell = cells.getAdapter().getView(n, null, cells);
		cell.findViewById(R.id.icb_selected).performClick();
	}

	/** Hands what a finished screen set as its result back to the screen that started it. */
	private static void back(Activity from, Activity to) {
		assertTrue(ShadowToast.getTextOfLatestToast(), to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	private JSONObject post(String content) throws Exception {
		for (JSONObject post : server.post.posts) {
			if (post.getString("TalkContent").equals(content)) {
				return post;
			}
		}
		return null;
	}

	private static PersonalHomePageActivity myHome() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);// 手机上的列表不保留选中行
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomePageActivity.class).putExtra("ID", "1").putExtra("NickName", "小明");
		final PersonalHomePageActivity home = Robolectric.buildActivity(PersonalHomePageActivity.class, intent).setup().get();
		Stand.waitFor(() -> ((ListView) home.findViewById(R.id.personal_center_lv)).getAdapter().getCount() > 1);
		return home;
	}

	@Test
	public void composesWithPhotosAndAQuestionnaireAndPublishes() throws Exception {
		photo("DCIM/Camera/a.jpg");
		photo("DCIM/Camera/b.jpg");
		String c = photo("DCIM/Camera/c.jpg");
		PersonalHomePageActivity home = myHome();
		click(home, R.id.bar_right_icon_one_btn);
		PublishTakeAboutPageActivity page = Stand.next(home, PublishTakeAboutPageActivity.class);
		fill(page, R.id.push_contents, "周末去爬山");
		assertEquals("剩余: 195字", Stand.text(page, R.id.counts_hint));

		// add three photos from the album, remove the second, replace the first with a new capture
		LocalImageGridViewActivity picker = album(page, 0);
		tick(picker, 0);
		tick(picker, 1);
		tick(picker, 2);
		click(picker, R.id.bar_right_tv_btn);
		back(page, picker);
		assertEquals(4, grid(page).getAdapter().getCount());
		grid(page).getAdapter().getView(1, null, grid(page)).findViewById(R.id.iv_close).performClick();
		assertEquals(3, grid(page).getAdapter().getCount());
		grid(page).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_camera_btn).performClick();
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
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
		for (int i = 0; i < 3; i++) {
			((EditText) options.getChildAt(i).findViewById(R.id.xuanxiang_et)).setText("山" + i);
		}
		click(poll, R.id.add_xuanxiang_btn);
		Stand.waitFor(() -> options.getChildCount() == 4);
		((EditText) options.getChildAt(3).findViewById(R.id.xuanxiang_et)).setText("山3");
		click(poll, R.id.multiselect_btn);
		click(poll, R.id.bar_right_tv_btn);
		back(page, poll);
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
		assertEquals("", post.getString("TalkImg"));
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
		assertEquals(post.getString("ID"), upload.getStringExtra("ID"));
		assertEquals(expected, upload.getSerializableExtra("mPaths"));
		assertEquals(expected, JsonDbUtils.getAllDataForPublishTalk(app).get(0).getIssuerImages());
	}
	@Test
	public void photosOfAPostSavedLocallyAreUploadedAtStartOnceAndShowOnTheHomePage() throws Exception {
		final JSONObject post = server.post.addPost("1", "周末去爬山", "", PostApi.now());
		List<String> paths = new ArrayList<String>();
		paths.add("file://" + photo("DCIM/Camera/a.jpg"));
		paths.add("file://" + photo("DCIM/Camera/b.jpg"));
		JsonDbUtils.PackDta(app, post.getString("ID"), "1", "小明", "", false, "周末去爬山", paths, 0, 0, false, post.getString("CreateTime"), "0", "",
				new ArrayList<CommentEntity>(), false);
		CacheUtils.putString(app, "IsFirstComming", "1");

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Stand.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Stand.waitFor(() -> JsonDbUtils.getAllDataForPublishTalk(app).isEmpty());
		String[] urls = post.getString("TalkImg").split("!!!");
		assertEquals(2, urls.length);
		for (String url : urls) {
			assertTrue(url.startsWith(server.fileUrl("antpigtalk/")));
			assertTrue(server.file(url.substring(server.fileUrl("").length())).length > 0);
		}

		// the next start has nothing left to send
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		shadowOf(app).clearStartedServices();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(app).peekNextStartedService());

		PersonalHomePageActivity home = myHome();
		ViewGroup photos = (ViewGroup) ((ListView) home.findViewById(R.id.personal_center_lv)).getChildAt(0).findViewById(R.id.issuer_images_ll);
		assertEquals(2, ((ViewGroup) photos.getChildAt(0)).getChildCount());
		((ViewGroup) photos.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(Arrays.asList(urls), PersonalCardPageActivityTest.started(home, ImageShowActivity.class).getStringArrayListExtra("imagesList"));
	}
}
