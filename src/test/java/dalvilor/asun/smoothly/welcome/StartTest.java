/*
 * Covers where the splash screen leads under Robolectric: each test builds WelcomeActivity against
 * a fresh backend, advances the main looper's clock past the splash delay and checks which
 * activity was started next. The cached flags IsFirstComming, IsLogin, TelPhone and Password
 * choose between the intro, the direct path to MenuActivity and a login at start. The no-network
 * dialog and a return during the splash are the other branches.
 */
package dalvilor.asun.smoothly.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.utils.CacheUtils;

import com.alrovik.bytheway.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private BackendServer server;
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private WelcomeActivity splash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Four seconds of main-looper time run all the splash's delayed steps, so the next started
		// activity can be checked right away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return welcome;
	}

	@Test
	public void firstStartShowsTheIntroOnceThenTheMainScreen() {
		// The intro appears on an empty cache; after its start button, a second splash in the same
		// test must go straight to MenuActivity, so the intro must have recorded that it was seen.
		FirstCommingPageActivity intro = Stand.next(splash(), FirstCommingPageActivity.class);
		intro.findViewById(R.id.start_btn).performClick();
		Stand.next(intro, MenuActivity.class);
		Stand.next(splash(), MenuActivity.class);
	}

	@Test
	public void comingBackDuringTheSplashOpensTheMainScreenOnce() {
		CacheUtils.putString(app, "IsFirstComming", "1");
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// back after the fade, while the 2 s delay to the next screen runs
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// After stop and restart during that delay and 4 s more, exactly one MenuActivity start is
		// recorded and the next getNextStartedActivity is null, so coming back must not schedule a
		// second start.
		welcome.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(MenuActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheDialogGoesOnToTheMainScreen() {
		CacheUtils.putString(app, "IsFirstComming", "1");
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the splash show the no-network dialog; its negative button
		// must still lead on to MenuActivity once the posted work has run.
		shadowOf(manager).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Stand.next(welcome, MenuActivity.class);
	}

	@Test
	public void savedLoginLogsInAtStart() throws Exception {
		CacheUtils.putString(app, "IsFirstComming", "1");
		CacheUtils.putString(app, "IsLogin", "1");
		// The cached phone and password belong to seed user 2; the login at start must fill
		// UserID, NickName, SchoolName and IsStudent from the reply before the splash moves on.
		CacheUtils.putString(app, "TelPhone", "13800000002");
		CacheUtils.putString(app, "Password", "123456");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Stand.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(CacheUtils.getString(app, "UserID"));
			}
		});
		assertEquals("小红", CacheUtils.getString(app, "NickName"));
		assertEquals("东湖大学", CacheUtils.getString(app, "SchoolName"));
		assertTrue(CacheUtils.getBoolean(app, "IsStudent", false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Stand.next(welcome, MenuActivity.class);
	}
}
