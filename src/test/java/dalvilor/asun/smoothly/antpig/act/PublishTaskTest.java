/*
 * Robolectric tests for the task publish form, run against the backend returned by Tasks.start(),
 * which begins with two tasks. form builds a new main screen, opens the task form from its title
 * bar and fills content, reward, hours and places. photo writes a real JPEG and hands it back as
 * the gallery result. The tests press publish and check the stored task, the confirmation dialog,
 * the pay page and the main list after payment. Others check the toasts when validation or the
 * upload fails, and that nothing new is stored then.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alrovik.bytheway.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.BackendServer;
import backend.TaskApi;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.utils.CacheUtils;

/** Publishing a task from the main screen's title bar, up to the pay page; a task is public once paid. */
@RunWith(RobolectricTestRunner.class)
public class PublishTaskTest {

	private BackendServer server;
	/**
	 * Set by each form call, so it always holds the latest main screen; the validation test writes
	 * the cache through it.
	 */
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		server = Tasks.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PublishAnpTaskPageActivity form(String content, String reward, String hours, String places) {
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// No tab switch here, so the title-bar button opens the task form rather than the radar
		// form.
		menu.findViewById(R.id.bar_right_tv_btn).performClick();
		PublishAnpTaskPageActivity publish = Stand.next(menu, PublishAnpTaskPageActivity.class);
		((EditText) publish.findViewById(R.id.push_contents)).setText(content);
		((EditText) publish.findViewById(R.id.reward_money_et)).setText(reward);
		((EditText) publish.findViewById(R.id.remain_time_tv)).setText(hours);
		((EditText) publish.findViewById(R.id.task_accepte_counts_et)).setText(places);
		return publish;
	}

	/** Picks a photo from the gallery for the task. */
	private static void photo(PublishAnpTaskPageActivity publish) throws Exception {
		File photo = new File(publish.getCacheDir(), "lunch.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A decodable 60x40 JPEG, unlike the plain-text files the radar test uses.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		GridView grid = (GridView) publish.findViewById(R.id.image_gv);
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_btn).performClick();
		Intent gallery = shadowOf(publish).getNextStartedActivity();
		assertEquals(LocalImageGridViewActivity.class.getName(), gallery.getComponent().getClassName());
		LocalImageModel picked = new LocalImageModel();
		picked.setPath(photo.getPath());
		ArrayList<LocalImageModel> pickedList = new ArrayList<LocalImageModel>();
		pickedList.add(picked);
		shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra(LocalImageGridViewActivity.EXTRA_RESULT_SELECTED_IMAGES, pickedList));
		// Two cells: the picked photo plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void publishingWithAPhotoOpensThePayPageAndTheTaskIsPublicOncePaid() throws Exception {
		// Hours are left empty, and the stored end time below shows the default that applies then.
		PublishAnpTaskPageActivity publish = form("帮我买一份午饭", "5", "", "2");
		assertEquals("发布任务平台将收取信息费，单接任务1.0元，多接任务2.0元", Stand.text(publish, R.id.two_hint_tv));
		// "帮我买一份午饭" is 7 characters, so 200 − 7 = 193 remain.
		assertEquals("剩余: 193字", Stand.text(publish, R.id.counts_hint));
		photo(publish);

		publish.findViewById(R.id.bar_right_tv_btn).performClick();
		// Waits for the third task to be stored and for the confirmation dialog that offers
		// payment.
		Stand.waitFor(() -> server.task.tasks.size() == 3 && ShadowDialog.getLatestDialog().findViewById(R.id.parent_hint_btn) != null);
		JSONObject task = new ArrayList<JSONObject>(server.task.tasks.values()).get(2);
		assertEquals(0, task.getInt("Status"));
		// 12.0 matches the 5 reward × 2 places = 10, plus the 2.0 multi-accept fee shown in the
		// hint.
		assertEquals(12.0, task.getDouble("PigPayReward"), 0);
		// Empty hours give an end time 36 hours ahead; only the first 13 characters, down to the
		// hour, are compared, so minutes and seconds can differ.
		assertEquals(TaskApi.time(36).substring(0, 13), task.getString("EndTime").substring(0, 13));
		String url = task.getString("WantImg");
		assertTrue(url.startsWith(server.url() + "/files/antpighelp/"));
		// 7 is the length of "/files/", so this yields the storage key of the uploaded photo.
		assertNotNull(server.file(url.substring(url.indexOf("/files/") + 7)));

		ShadowDialog.getLatestDialog().findViewById(R.id.agreen_btn).performClick();
		Intent pay = shadowOf(publish).getNextStartedActivity();
		assertEquals(PayPageActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(task.getString("ID"), pay.getStringExtra("ID"));
		// Type 0 marks a task payment, as opposed to 1 for a radar post.
		assertEquals(0, pay.getIntExtra("type", -1));

		final MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.listview_left);
		// A fresh main screen shows only the two seeded tasks while the new one is unpaid.
		Stand.waitFor(() -> Tasks.rows(list) == 2);
		// Task orders are kept under type 0.
		server.orders.get(0).paid(task.getString("ID"));
		// A pull-to-refresh reloads the list after payment, and the paid task then appears first.
		Stand.pull((SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout_left));
		Stand.waitFor(() -> Tasks.rows(list) == 3);
		assertEquals("帮我买一份午饭", Tasks.text(Tasks.row(list, 0), R.id.issuer_contents));
	}

	@Test
	public void aFailedPhotoUploadPublishesNothing() throws Exception {
		// Forces the photo upload to fail through an expired upload policy.
		server.route("Common/GetUploadPolicy", call -> BackendServer.ok(new JSONObject().put("upPolicy", "expired")));
		PublishAnpTaskPageActivity publish = form("帮我买一份午饭", "5", "", "2");
		photo(publish);
		publish.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitForToast("上传失败!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Still only the two seeded tasks.
		assertEquals(2, server.task.tasks.size());
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
		// Each row holds content, reward, hours, places and the expected toast, and breaks exactly
		// one rule: empty content, under 1 hour, reward at 1000000, and more than 1000 places.
		String[][] cases = { { "", "5", "2", "1", "请描述任务内容" }, { "取快递", "5", "0.5", "1", "任务时间不能小于1小时" },
				{ "取快递", "1000000", "2", "1", "赏金的金额在0-1000000元之间" }, { "取快递", "5", "2", "1001", "每个任务最大支持1000人接单" } };
		for (String[] c : cases) {
			PublishAnpTaskPageActivity publish = form(c[0], c[1], c[2], c[3]);
			publish.findViewById(R.id.bar_right_tv_btn).performClick();
			Stand.waitForToast(c[4]);
		}
		// Non-students are refused only after all field checks pass, so a valid form is used here.
		CacheUtils.putBoolean(menu, "IsStudent", false);
		PublishAnpTaskPageActivity publish = form("取快递", "5", "2", "1");
		publish.findViewById(R.id.bar_right_tv_btn).performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("未通过学生认证的用户不能做此操作，前往认证？", Tasks.text(hint.getWindow().getDecorView(), R.id.hint_tv));
		// The refusal happens before anything is sent, so the task count is unchanged.
		assertEquals(2, server.task.tasks.size());
	}
}
