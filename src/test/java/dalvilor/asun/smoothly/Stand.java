/*
 * Helpers the Robolectric tests share. A test calls startServer in setUp to get its own backend
 * and point the app's HTTP client at it, may seed a cached login with loggedIn, and then drives
 * screens: next opens the activity that the last click started, and waitFor, waitForToast and pull
 * move the paused main looper forward while background requests answer. All of them work on the
 * one main looper and the one application context.
 */
package dalvilor.asun.smoothly;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;

/**
 * Test helpers: the backend stand-in on a free port, waiting for answers on the main looper, and
 * opening screens as the app does.
 */
public class Stand {

	/**
	 * Starts a fresh backend stand-in and points the app at it. The JVM's httpclient 4.5, standing in for
	 * Android's own, reads the connection from the app client's one shared context in its proxy step, so
	 * two requests at once could break each other there; no proxy is used here, so that step is left out.
	 */
	public static BackendServer startServer() throws Exception {
		// Port 0 lets the system pick a free port; url() then carries the chosen one, so runs
		// cannot clash over a fixed port.
		BackendServer server = BackendServer.start(0);
		System.setProperty("smoothly.server", server.url());
		((DefaultHttpClient) HttpUtil.getClient().getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		return server;
	}

	/** Runs the main looper, its clock moving on 100 ms a round (delays, animations), until the condition holds (20 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round moves the looper clock by 100 ms and sleeps 20 ms of real time, so 1000
		// rounds come to about 20 s of wall time and 100 s of looper time.
		for (int i = 0; i < 1000; i++) {
			// Runs every task due within the next 100 ms of looper time, including posted HTTP
			// answers and timer callbacks, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			// The real sleep gives background request threads time to finish and post their
			// results for the next round to run.
			Thread.sleep(20);
		}
		// fail throws AssertionError, so the test stops here.
		fail("timed out");
	}

	/** Pulls a list to refresh as a swipe does (the layout's own listener), and lets the reload's delay pass. */
	public static void pull(SwipeRefreshLayout layout) {
		// setRefreshing alone never calls the refresh listener, so the listener is read from the
		// layout's private mListener field and called directly.
		layout.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
		// 500 ms of looper time lets the reload's posted delay run before the caller's next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Waits until a toast with this text shows. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Opens the screen that an activity started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns; a null intent short-circuits the
		// check before getComponent is called, and fail then reports what was found.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + ", got " + intent);
		}
		// Building with the same intent passes its extras to the new screen; setup runs it through
		// create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs a seed user in, as the app keeps a login (the cached fields the login screens write). */
	public static void loggedIn(String userId, String phone, String password) {
		// The app reads its login from these cached keys; the password saved here is what a later
		// re-login sends, so a value the backend does not accept makes that re-login fail.
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "IsLogin", "1");
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "UserID", userId);
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "TelPhone", phone);
		CacheUtils.putString(RuntimeEnvironment.getApplication(), "Password", password);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen lacks it.
	 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
