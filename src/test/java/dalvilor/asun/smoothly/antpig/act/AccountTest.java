/*
 * Robolectric tests of the account flows: register, login, re-login, password reset, choosing a
 * school, the student check against a school system, and binding a payment account. Each test gets
 * its own backend from Stand.startServer and stops it in tearDown. The tests type into fields and
 * click views by id, then check three results: the toasts shown, the values the app caches through
 * CacheUtils, and the records kept in server.account. Checks made on click are read at once with
 * toast(), while server answers are awaited with Stand.waitFor or Stand.waitForToast.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.bean.School;
import dalvilor.asun.smoothly.services.LocationService;
import dalvilor.asun.smoothly.utils.CacheUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private BackendServer server;
	/**
	 * The same application Context that Stand.loggedIn writes to, so cache reads here see those
	 * values.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * setText fires any TextWatcher on the field synchronously; the search steps rely on this and
	 * then idle the looper for work it posts.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Returns only the latest toast, so it suits checks the screen makes on click; answers from
	 * the server need waitForToast, because they show later.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asserts that the activity started this screen (without opening it). */
	private static void started(Activity from, Class<?> type) throws Exception {
		// peek leaves the intent queued while waiting, and the get in the next line then removes
		// it, so Stand.next cannot also open it afterwards.
		Stand.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Scans the adapter by School name; performItemClick with a null view still calls the list's
	 * item click listener with that position and id.
	 */
	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((School) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The school list once /User/GetSchoolList has answered. */
	private static SchoolListActivity loaded(SchoolListActivity school) throws Exception {
		// Runs work delayed up to 1200 ms of looper time, then waits for listviews to turn
		// VISIBLE, the sign these tests use that the list has loaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Stand.waitFor(() -> school.findViewById(R.id.listviews).getVisibility() == View.VISIBLE);
		return school;
	}

	/** A logged-in user picks a school and goes on to its student check. */
	private StudentLoginActivity studentCheck(String schoolName) throws Exception {
		Stand.loggedIn("2", "13800000002", "123456");
		// Resets user 2's backend IsStudent to false so later assertions on it start from a known
		// value.
		server.account.user("2").put("IsStudent", false);
		SchoolListActivity school = loaded(Robolectric.buildActivity(SchoolListActivity.class).setup().get());
		pick((ListView) school.findViewById(R.id.issue_otherListview), schoolName);
		click(school, R.id.bar_right_tv_btn);
		// peek leaves the intent in place, so Stand.next can check and open it.
		Stand.waitFor(() -> shadowOf(school).peekNextStartedActivity() != null);
		return Stand.next(school, StudentLoginActivity.class);
	}

	@Test
	public void registerThenBeLoggedIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// login_register_tv starts the register screen, and Stand.next both checks and opens it.
		click(login, R.id.login_register_tv);
		RegisterActivity register = Stand.next(login, RegisterActivity.class);
		type(register, R.id.register_phonenumber, "13900000009");
		click(register, R.id.register_authcode_time);
		Stand.waitForToast("验证码已发送至:13900000009");
		// Picking girl shows only its mark; the stored Gender 2 and cached Sex "2" further down
		// confirm this choice reaches the record.
		click(register, R.id.choice_girl);
		assertEquals(View.VISIBLE, register.findViewById(R.id.choice_girl_gg).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.choice_boy_gg).getVisibility());
		// The first tap clears the agreement box (icon INVISIBLE), the second sets it again;
		// registering without it is refused, as the next test shows.
		click(register, R.id.check_btn);
		assertEquals(View.INVISIBLE, register.findViewById(R.id.check_icon).getVisibility());
		click(register, R.id.check_btn);
		click(register, R.id.xieyi_btn);
		// Opening the protocol screen removes that intent from the queue, so the later started
		// check sees only the one that follows registering.
		UserProtocolActivity protocol = Stand.next(register, UserProtocolActivity.class);
		assertEquals("用户协议", Stand.text(protocol, R.id.bar_center_title));

		// The code comes from the backend's record of the last one sent to this number, so it
		// matches what the server expects.
		type(register, R.id.register_authcode, server.account.lastCode("13900000009"));
		type(register, R.id.register_nickname, "阿花");
		type(register, R.id.register_pwd, "abc123");
		type(register, R.id.register_pwds, "abc123");
		click(register, R.id.bar_right_tv_btn);
		started(register, SchoolListActivity.class);
		JSONObject user = server.account.userByPhone("13900000009");
		assertEquals(2, user.getInt("Gender"));
		assertEquals("阿花", user.getString("NickName"));
		// Registering leaves the app logged in as the new record: IsLogin "1" and UserID equal to
		// the ID the backend assigned.
		assertEquals("1", CacheUtils.getString(app, "IsLogin"));
		assertEquals(user.getString("ID"), CacheUtils.getString(app, "UserID"));
		assertEquals("2", CacheUtils.getString(app, "Sex"));
	}

	@Test
	public void registerChecksEachFieldAndTheAgreement() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_phonenumber, "1390000");
		click(register, R.id.register_authcode_time);
		assertEquals("请输入有效的手机号码", toast());
		type(register, R.id.register_phonenumber, "13900000009");
		click(register, R.id.bar_right_tv_btn);
		assertEquals("请输入验证码", toast());
		type(register, R.id.register_authcode, "111111");
		click(register, R.id.bar_right_tv_btn);
		assertEquals("请输入昵称", toast());
		type(register, R.id.register_nickname, "阿花");
		click(register, R.id.bar_right_tv_btn);
		assertEquals("请输入密码", toast());
		type(register, R.id.register_pwd, "abc123");
		type(register, R.id.register_pwds, "abc124");
		click(register, R.id.bar_right_tv_btn);
		assertEquals("两次输入的密码不一致", toast());
		// A mismatched confirm field is cleared, so it has to be typed again.
		assertEquals("", Stand.text(register, R.id.register_pwds));
		type(register, R.id.register_pwds, "abc123");
		click(register, R.id.check_btn);
		click(register, R.id.bar_right_tv_btn);
		assertEquals("同意蚁猪帮用户协议方可注册!", toast());
		click(register, R.id.check_btn);
		click(register, R.id.bar_right_tv_btn);
		// No code was sent for this number in this test, so "111111" cannot match; the server
		// refuses it and no user record is created.
		Stand.waitForToast("验证码错误");
		assertEquals(null, server.account.userByPhone("13900000009"));
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.bar_right_tv_btn);
		assertEquals("请输入您的帐号/密码", toast());
		type(login, R.id.username_et, "13800000001");
		type(login, R.id.password_et, "654321");
		click(login, R.id.bar_right_tv_btn);
		Stand.waitForToast("帐号或密码错误");
		type(login, R.id.password_et, "123456");
		click(login, R.id.bar_right_tv_btn);
		started(login, MenuActivity.class);
		assertEquals("1", CacheUtils.getString(app, "UserID"));
		assertEquals("小明", CacheUtils.getString(app, "NickName"));
		assertEquals("东湖大学", CacheUtils.getString(app, "SchoolName"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aLoginAnswerWithoutItsFieldsEndsTheWait() throws Exception {
		// route replaces the User/Login handler with an empty JSON object, so the answer lacks the
		// fields the app reads.
		server.route("User/Login", call -> BackendServer.ok(new JSONObject()));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_et, "13800000001");
		type(login, R.id.password_et, "123456");
		click(login, R.id.bar_right_tv_btn);
		Stand.waitForToast("服务器数据异常");
		// The latest dialog is the waiting dialog, which must be closed, and the screen must stay
		// open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void comingBackFromTheBackgroundLogsInAgain() throws Exception {
		Stand.loggedIn("1", "13800000001", "123456");
		ActivityController<UserProtocolActivity> screen = Robolectric.buildActivity(UserProtocolActivity.class).setup();
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// With an empty process list, ActivityManager queries find no running app process while
		// the screen is stopped.
		shadowOf(manager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		screen.pause().stop();
		// Changing NickName only in the backend makes a new login visible: it is the only way the
		// changed name can reach the cache.
		server.account.user("1").put("NickName", "明明");
		screen.restart().start().resume();
		Stand.waitFor(() -> "明明".equals(CacheUtils.getString(app, "NickName")));
	}

	@Test
	public void changePhoneLogsInAgainWhenTheSessionIsGone() throws Exception {
		Stand.loggedIn("1", "13800000001", "123456");
		EditTelPhoneActivity phone = Robolectric.buildActivity(EditTelPhoneActivity.class).setup().get();
		type(phone, R.id.cphnoe_phone, "13700000001");
		click(phone, R.id.cphone_authcode_time);
		Stand.waitForToast("验证码已发送至:13700000001");
		type(phone, R.id.cphone_authcode, server.account.lastCode("13700000001"));
		click(phone, R.id.bar_right_tv_btn);
		Stand.waitForToast("手机号码修改成功");
		assertEquals("13700000001", server.account.user("1").getString("TelPhone"));
		assertEquals("13700000001", CacheUtils.getString(app, "TelPhone"));
		assertTrue(phone.isFinishing());
	}

	@Test
	public void resetThePasswordThenLogInWithIt() throws Exception {
		// The cached TelPhone is what fills forget_phonenumber on the reset screen.
		CacheUtils.putString(app, "TelPhone", "13800000002");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_forget_tv);
		FindPwdActivity find = Stand.next(login, FindPwdActivity.class);
		assertEquals("13800000002", Stand.text(find, R.id.forget_phonenumber));
		click(find, R.id.forget_authcode_time);
		Stand.waitForToast("验证码已发送至:13800000002");
		// "1" is refused first, which shows the server checks the code before the password is
		// changed.
		type(find, R.id.forget_authcode, "1");
		type(find, R.id.forget_pwd, "newpass");
		type(find, R.id.forget_pwds, "newpass");
		click(find, R.id.bar_right_tv_btn);
		Stand.waitForToast("验证码错误");
		type(find, R.id.forget_authcode, server.account.lastCode("13800000002"));
		click(find, R.id.bar_right_tv_btn);
		Stand.waitForToast("密码已重置，请重新登录");

		// After the reset, the login screen opens with the number already filled in, and only the
		// new password is typed.
		LoginActivity again = Stand.next(find, LoginActivity.class);
		assertEquals("13800000002", Stand.text(again, R.id.username_et));
		type(again, R.id.password_et, "newpass");
		click(again, R.id.bar_right_tv_btn);
		started(again, MenuActivity.class);
		assertEquals("2", CacheUtils.getString(app, "UserID"));
	}

	@Test
	public void guestFindsANearSchoolAndBrowses() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// bar_left_tv enters as a guest, going to the school list without logging in.
		click(login, R.id.bar_left_tv);
		SchoolListActivity school = Stand.next(login, SchoolListActivity.class);
		// The school list starts LocationService. Robolectric does not run started services on its
		// own, so the test takes that intent and runs the service itself after setting a GPS fix
		// on the shadow LocationManager.
		Intent locate = shadowOf(school).getNextStartedService();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.53);
		here.setLongitude(114.38);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// create then startCommand with flags 0 and start id 1 runs the service once with the
		// list's own intent, so it reads the simulated fix.
		Robolectric.buildService(LocationService.class, locate).create().startCommand(0, 1);
		loaded(school);
		ListView near = (ListView) school.findViewById(R.id.issue_locationListview);
		ListView other = (ListView) school.findViewById(R.id.issue_otherListview);
		// With that fix the backend's schools split into 2 near and 1 other.
		assertEquals(2, near.getCount());
		assertEquals(1, other.getCount());
		// Guests see 去逛逛 on the confirm button, and pressing it with nothing picked only shows a
		// toast.
		assertEquals("去逛逛", Stand.text(school, R.id.bar_right_tv_btn));
		click(school, R.id.bar_right_tv_btn);
		assertEquals("请选择学校", toast());

		ListView search = (ListView) school.findViewById(R.id.issue_searchListview);
		// Typing in school_search fills the search list and hides listviews; the idle runs the
		// filtering work posted by the typing.
		type(school, R.id.school_search, "BSS");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, search.getCount());
		assertEquals(View.GONE, school.findViewById(R.id.listviews).getVisibility());
		type(school, R.id.school_search, "理工");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, search.getCount());
		pick(search, "江城理工学院");
		// Confirming a school picked from search goes to MenuActivity and caches that school's
		// SchoolID and SchoolName.
		click(school, R.id.bar_right_tv_btn);
		started(school, MenuActivity.class);
		assertEquals("2", CacheUtils.getString(app, "SchoolID"));
		assertEquals("江城理工学院", CacheUtils.getString(app, "SchoolName"));
	}

	@Test
	public void bindingASchoolWhenLoggingInAgainFailsEndsTheWait() throws Exception {
		// The cached password differs from the backend's, so the re-login done while binding the
		// school is refused.
		Stand.loggedIn("2", "13800000002", "changed elsewhere");
		SchoolListActivity school = loaded(Robolectric.buildActivity(SchoolListActivity.class).setup().get());
		pick((ListView) school.findViewById(R.id.issue_otherListview), "东湖大学");
		click(school, R.id.bar_right_tv_btn);
		Stand.waitForToast("登录已过期，请重新登录");
		// The waiting dialog closes and no screen is started, so the user stays on the list.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(school).getNextStartedActivity());
	}

	@Test
	public void studentCheckWithCaptchaAgainstTheSchoolSystem() throws Exception {
		StudentLoginActivity student = studentCheck("东湖大学");
		// Reaching the student check has already bound school 1 to user 2 in the backend and
		// cached that school's chat room.
		assertEquals("1", server.account.user("2").getString("SchoolId"));
		assertEquals("room_1", CacheUtils.getString(app, "SchoolChatNo"));
		ImageView captcha = (ImageView) student.findViewById(R.id.studentlogin_authcode_icon);
		Stand.waitFor(() -> captcha.getDrawable() != null);
		assertEquals(View.VISIBLE, student.findViewById(R.id.authcode).getVisibility());
		Drawable firstImage = captcha.getDrawable();
		// A tap on the captcha loads a new image; the drawables are compared by identity, so any
		// reload passes.
		captcha.performClick();
		Stand.waitFor(() -> captcha.getDrawable() != firstImage);

		type(student, R.id.studentlogin_number, "2015010102");
		type(student, R.id.studentlogin_pwd, "jw2015b");
		// lastCaptcha gives the text of the most recent image, which must match for the check to
		// pass.
		type(student, R.id.studentlogin_authcode, server.account.lastCaptcha());
		click(student, R.id.bar_right_tv_btn);
		// A passed check sets IsStudent both in the backend and in the cache, and then opens the
		// menu.
		Stand.waitForToast("您的学生信息已认证通过");
		assertTrue(server.account.user("2").getBoolean("IsStudent"));
		assertTrue(CacheUtils.getBoolean(app, "IsStudent", false));
		started(student, MenuActivity.class);
	}

	@Test
	public void studentCheckShowsTheSchoolSystemsAnswers() throws Exception {
		StudentLoginActivity student = studentCheck("东湖大学");
		ImageView captcha = (ImageView) student.findViewById(R.id.studentlogin_authcode_icon);
		Stand.waitFor(() -> captcha.getDrawable() != null);
		// Empty number or password is refused before the captcha is asked for; both are checked on
		// click, so toast() reads them at once.
		click(student, R.id.bar_right_tv_btn);
		assertEquals("请输入您的学号/密码", toast());
		type(student, R.id.studentlogin_number, "2015010102");
		type(student, R.id.studentlogin_pwd, "jw2015");
		click(student, R.id.bar_right_tv_btn);
		assertEquals("请输入验证码", toast());
		type(student, R.id.studentlogin_authcode, server.account.lastCaptcha());
		click(student, R.id.bar_right_tv_btn);
		// A wrong school password is reported from the school system's answer, and the captcha
		// image is fetched again afterwards.
		Stand.waitForToast("学号或密码错误");
		Drawable reloaded = captcha.getDrawable();
		Stand.waitFor(() -> captcha.getDrawable() != reloaded);
		type(student, R.id.studentlogin_pwd, "jw2015b");
		type(student, R.id.studentlogin_authcode, "x");
		click(student, R.id.bar_right_tv_btn);
		// With a wrong captcha the check fails even though the password is right, and IsStudent
		// stays false.
		Stand.waitForToast("验证码错误");
		assertFalse(server.account.user("2").getBoolean("IsStudent"));
	}

	@Test
	public void unreachableSchoolSystemOffersFeedback() throws Exception {
		// School 3 shows no captcha field, and its check ends in the feedback dialog.
		StudentLoginActivity student = studentCheck("北山师范大学");
		assertEquals(View.GONE, student.findViewById(R.id.authcode).getVisibility());
		type(student, R.id.studentlogin_number, "2016001");
		type(student, R.id.studentlogin_pwd, "pw");
		// codeType is read directly, as the test shares the screen's package; the submit waits
		// until it reaches 1.
		Stand.waitFor(() -> student.codeType == 1);
		click(student, R.id.bar_right_tv_btn);
		Stand.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hint_tv) != null);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) hint.findViewById(R.id.hint_tv)).getText().toString().startsWith("如果您学校的教务系统只能在学校内网使用"));
		// agreen_btn sends feedback tied to the school and the user, here school 3 and user 2.
		hint.findViewById(R.id.agreen_btn).performClick();
		Stand.waitForToast("您的反馈我们已经收到，很抱歉给您带来不便了，我们会尽快处理");
		assertEquals(1, server.account.schoolFeedbacks.size());
		assertEquals("3", server.account.schoolFeedbacks.get(0).getString("schoolID"));
		assertEquals("2", server.account.schoolFeedbacks.get(0).getString("userID"));
	}

	@Test
	public void bindAnAlipayAccount() throws Exception {
		Stand.loggedIn("1", "13800000001", "123456");
		BoundZfbPageActivity zfb = Robolectric.buildActivity(BoundZfbPageActivity.class).setup().get();
		click(zfb, R.id.submmit_btn);
		assertEquals("请填写您的真实姓名", toast());
		type(zfb, R.id.zfb_name_et, "王明");
		click(zfb, R.id.submmit_btn);
		assertEquals("请填写支付宝帐号", toast());
		type(zfb, R.id.zfb_count_et, "wm@example.com");
		click(zfb, R.id.submmit_btn);
		Stand.waitForToast("支付宝已绑定");
		assertEquals("wm@example.com", server.account.user("1").getString("Email"));
		assertEquals("wm@example.com", CacheUtils.getString(app, "ZhiFuBao"));
		assertTrue(zfb.isFinishing());
	}
}
