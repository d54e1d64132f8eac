/*
 * Tests the profile editor reached from the user's own card, against a local BackendServer. It
 * covers changing the avatar through gallery, crop and upload, and editing the nickname, signature
 * and gender through dialogs. It also covers applying for and removing identities, binding a
 * payment account, logging out, and rejecting bad input. setUp logs user 1 in with the card test's
 * helper and caches the profile fields the editor shows. editor opens the card and its edit
 * button, enter fills and confirms the latest edit dialog, and the gallery and crop results are
 * fed back with receiveResult. Checks read server.account, server.personal and the CacheUtils
 * store.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovik.bytheway.R;
import com.easemob.chat.EMChatManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.utils.CacheUtils;

@RunWith(RobolectricTestRunner.class)
public class PersonalEditPageActivityTest {

	private BackendServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		PersonalCardPageActivityTest.logIn("1", "13800000001");
		// 登录时缓存的资料
		CacheUtils.putString(app, "NickName", "小明");
		// The editor shows the cached nickname, gender 1 and school name.
		// confirmingNoGenderClosesTheProgressDialog replaces the cached gender before opening the
		// editor.
		CacheUtils.putString(app, "Sex", "1");
		CacheUtils.putString(app, "SchoolName", "东湖大学");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** My card, then its edit button. */
	private static PersonalEditPageActivity editor() throws Exception {
		PersonalCardPageActivity card = PersonalCardPageActivityTest.card("1", "小明");
		card.findViewById(R.id.bar_right_icon_one_btn).performClick();
		// Stand.next returns the editor that the edit button started.
		return Stand.next(card, PersonalEditPageActivity.class);
	}

	/** Types into the edit dialog the screen opened and confirms. */
	private static void enter(String text) {
		// Reads the latest alert dialog, so call this right after the click that opened the edit
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_content)).setText(text);
		dialog.findViewById(R.id.agreen_btn).performClick();
	}

	private static Intent startedForResult(Activity activity) {
		// Takes the next activity started for a result, so the gallery and crop intents are read
		// in the order they were launched.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void changesTheAvatarWithAPhotoFromTheGallery() throws Exception {
		PersonalEditPageActivity edit = editor();
		edit.findViewById(R.id.edit_headicon_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_btn).performClick();
		Intent gallery = startedForResult(edit);
		assertEquals(LocalImageGridViewActivity.class.getName(), gallery.getComponent().getClassName());
		// Returning one picked image from the gallery makes the editor start a crop intent for
		// that file's path.
		LocalImageModel photo = new LocalImageModel();
		photo.setPath("/sdcard/DCIM/me.jpg");
		ArrayList<LocalImageModel> picked = new ArrayList<LocalImageModel>();
		picked.add(photo);
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra(LocalImageGridViewActivity.EXTRA_RESULT_SELECTED_IMAGES, picked));
		Intent crop = startedForResult(edit);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("/sdcard/DCIM/me.jpg", crop.getData().getPath());
		// A 200 by 200 bitmap returned as the crop's data is uploaded. The new HeadImg URL must be
		// cached, lie under the server's antpiguser folder and name a stored file, found by
		// stripping the file URL prefix.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		Stand.waitForToast("头像修改成功");
		String headImg = server.account.user("1").getString("HeadImg");
		assertEquals(headImg, CacheUtils.getString(app, "HeadImg"));
		assertTrue(headImg.startsWith(server.fileUrl("antpiguser/")));
		assertNotNull(server.file(headImg.substring(server.fileUrl("").length())));
	}

	@Test
	public void aFailedAvatarUploadIsNotReportedToTheServer() throws Exception {
		// Serving the policy value expired from GetUploadPolicy makes the upload fail here.
		// onCropComplete is called directly to skip the gallery and crop screens.
		server.route("Common/GetUploadPolicy", call -> BackendServer.ok(new JSONObject().put("upPolicy", "expired")));
		PersonalEditPageActivity edit = editor();
		edit.onCropComplete(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		Stand.waitForToast("头像上传失败");
		// The progress dialog must be closed, and HeadImg keeps its seeded value, so nothing was
		// reported to the server.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", server.account.user("1").getString("HeadImg"));
	}

	@Test
	public void confirmingNoGenderClosesTheProgressDialog() throws Exception {
		// With no gender cached and none picked, confirming must toast a request to choose one and
		// also dismiss the progress dialog.
		CacheUtils.putString(app, "Sex", "");
		PersonalEditPageActivity edit = editor();
		edit.findViewById(R.id.edit_sex_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.agreen_btn).performClick();
		assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editsNicknameSignatureAndGender() throws Exception {
		final PersonalEditPageActivity edit = editor();
		// Each edit is saved on the server and shown on screen. Gender 2 is also cached as the
		// string 2.
		edit.findViewById(R.id.edit_nickname_btn).performClick();
		enter("明明");
		Stand.waitForToast("昵称修改成功");
		assertEquals("明明", Stand.text(edit, R.id.nick_name));
		assertEquals("明明", server.account.user("1").getString("NickName"));

		edit.findViewById(R.id.edit_write_btn).performClick();
		enter("期末加油");
		Stand.waitFor(() -> "期末加油".equals(Stand.text(edit, R.id.write_content)));
		assertEquals("期末加油", server.account.user("1").getString("Signature"));

		edit.findViewById(R.id.edit_sex_btn).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		sex.findViewById(R.id.girl_ll).performClick();
		sex.findViewById(R.id.agreen_btn).performClick();
		Stand.waitFor(() -> "女".equals(Stand.text(edit, R.id.user_sex)));
		assertEquals(2, server.account.user("1").getInt("Gender"));
		assertEquals("2", CacheUtils.getString(app, "Sex"));
	}

	@Test
	public void appliesForAndRemovesAnIdentity() throws Exception {
		final PersonalEditPageActivity edit = editor();
		final ListView list = (ListView) edit.findViewById(R.id.authen_list);
		// The seed user starts with one identity row.
		assertEquals(1, list.getAdapter().getCount());
		// A new application is stored as a second identity with VIPState 0 and hides the row v_rl.
		// After the looper idles, the new row shows that it awaits review.
		edit.findViewById(R.id.apply_authentication_btn).performClick();
		enter("篮球队队长");
		Stand.waitForToast("已提交申请，请耐心等候...");
		assertEquals(2, server.personal.identities.get("1").size());
		assertEquals(0, server.personal.identities.get("1").get(1).getInt("VIPState"));
		assertEquals(View.GONE, edit.findViewById(R.id.v_rl).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(等待审核)", ((TextView) list.getChildAt(1).findViewById(R.id.i_hint)).getText().toString());

		// Deleting row 0, the seeded identity, leaves only the application on the server and in
		// the cached UserIdentity list. v_rl is then shown again.
		list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		Stand.waitForToast("该认证已删除");
		assertEquals(1, server.personal.identities.get("1").size());
		Stand.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// 行收起的动画
			return list.getAdapter().getCount() == 1;
		});
		JSONArray cached = new JSONArray(CacheUtils.getString(app, "UserIdentity"));// onResume 由此重建列表
		assertEquals(1, cached.length());
		assertEquals("篮球队队长", cached.getJSONObject(0).getString("VIPIdentity"));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.v_rl).getVisibility());
	}

	@Test
	public void removesTwoIdentitiesTappedOneAfterTheOther() throws Exception {
		// A second identity is seeded so the list starts with two rows.
		server.personal.identities.get("1").add(new JSONObject().put("ID", server.newId()).put("VIPState", 0)
				.put("VIPIdentity", "篮球队队长").put("VIPCreateTime", "2024-05-01 09:00:00"));
		final ListView list = (ListView) editor().findViewById(R.id.authen_list);
		shadowOf(Looper.getMainLooper()).idle();
		// Both deletes are tapped before either reply arrives. The loop idles the looper every 20
		// ms, for at most 1000 rounds, until both toasts have shown, and then waits for both rows
		// to go.
		list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		list.getChildAt(1).findViewById(R.id.delete_btn).performClick();
		for (int i = 0; i < 1000 && ShadowToast.shownToastCount() < 2; i++) {// 两个回复都在行收起之前到
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Stand.waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(server.personal.identities.get("1").isEmpty());
	}

	@Test
	public void bindsAnAlipayAccount() throws Exception {
		PersonalEditPageActivity edit = editor();
		// right_tab shows the account binding form.
		edit.findViewById(R.id.right_tab).performClick();
		((EditText) edit.findViewById(R.id.zfb_name_et)).setText(" ");
		edit.findViewById(R.id.submmit_btn).performClick();
		assertEquals("请填写您的真实姓名", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.zfb_name_et)).setText("王明");
		((EditText) edit.findViewById(R.id.zfb_count_et)).setText("");
		edit.findViewById(R.id.submmit_btn).performClick();
		assertEquals("请填写支付宝帐号", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.zfb_count_et)).setText("wangming@example.com");
		// A valid pair stores the account as Email and the name as Name on the server, and caches
		// the account under ZhiFuBao.
		edit.findViewById(R.id.submmit_btn).performClick();
		Stand.waitForToast("支付宝绑定成功");
		assertEquals("wangming@example.com", server.account.user("1").getString("Email"));
		assertEquals("王明", server.account.user("1").getString("Name"));
		assertEquals("wangming@example.com", CacheUtils.getString(app, "ZhiFuBao"));
	}

	@Test
	public void logsOutToTheMainScreenAsAGuest() throws Exception {
		// Chat is logged in first so the test can see logout clear the current chat user.
		EMChatManager.getInstance().login("hx_1");
		PersonalEditPageActivity edit = editor();
		edit.findViewById(R.id.login_out_btn).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		Stand.next(edit, MenuActivity.class);
		assertEquals("0", CacheUtils.getString(app, "IsLogin"));
		assertEquals("", CacheUtils.getString(app, "UserID"));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// The server-side logout is seen by waiting for the private sessions map to empty.
		final Map<?, ?> sessions = ReflectionHelpers.getField(server, "sessions");
		Stand.waitFor(() -> sessions.isEmpty());
	}

	@Test
	public void checksInputAndOpensPhoneAndSchoolScreens() throws Exception {
		PersonalEditPageActivity edit = editor();
		// A blank nickname and an empty identity are refused by toast and change nothing on the
		// server.
		edit.findViewById(R.id.edit_nickname_btn).performClick();
		enter("  ");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.apply_authentication_btn).performClick();
		enter("");
		assertEquals("请填写认证的身份!", ShadowToast.getTextOfLatestToast());
		assertEquals("小明", server.account.user("1").getString("NickName"));
		assertEquals(1, server.personal.identities.get("1").size());

		edit.findViewById(R.id.edit_telphone_btn).performClick();
		PersonalCardPageActivityTest.started(edit, EditTelPhoneActivity.class);
		// For a student, the school button starts nothing. Once IsStudent is cleared, a new editor
		// opens the school list, and applying for an identity asks the user to verify as a student
		// first.
		edit.findViewById(R.id.edit_school_btn).performClick();
		assertNull(shadowOf(edit).getNextStartedActivity());
		CacheUtils.putBoolean(app, "IsStudent", false);
		edit = editor();
		edit.findViewById(R.id.edit_school_btn).performClick();
		PersonalCardPageActivityTest.started(edit, SchoolListActivity.class);
		edit.findViewById(R.id.apply_authentication_btn).performClick();
		TextView hint = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hint_tv);
		assertEquals("未通过学生认证的用户不能做此操作，前往认证？", hint.getText().toString());
	}
}
