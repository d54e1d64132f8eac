/*
 * Shared by the task tests: start brings up the backend and fills the cache with user 1's login
 * and account settings. The list helpers count data rows, take a row as drawn or freshly built,
 * and flick a list to its end with touch events. The main looper is idled for 100 ms before rows
 * are read from the screen, so layout and animations have settled. start is called from setUp,
 * before any activity is built.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.utils.CacheUtils;

/** Helpers of the task tests: a logged-in student, waiting with the clock running, list rows. */
public class Tasks {

	/** Seed user 1 (小明) logged in, a student of school 1, with a bound Alipay account. */
	public static BackendServer start() throws Exception {
		BackendServer server = Stand.startServer();
		// The cache is filled after the server is up, so Stand.loggedIn runs with the backend
		// already started.
		student();
		return server;
	}

	/** The cache as the log-in of 小明 leaves it (with the fees of the seed). */
	public static void student() {
		Context app = RuntimeEnvironment.getApplication();
		Stand.loggedIn("1", "13800000001", "123456");
		CacheUtils.putString(app, "SchoolID", "1");
		CacheUtils.putBoolean(app, "IsStudent", true);
		CacheUtils.putString(app, "ZhiFuBao", "xiaoming@example.com");
		// Fees go into the cache as strings, not numbers.
		CacheUtils.putString(app, "SingleTaskFee", "1");
		CacheUtils.putString(app, "MultiTaskFee", "2");
	}

	/** Number of data rows of a list (footer left out). */
	public static int rows(ListView list) {
		// Casts to HeaderViewListAdapter, which a ListView uses once a header or footer is added;
		// a list without one would fail here.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i of a list as it is on the screen (rows that animate away must be these). */
	public static View shown(ListView list, int i) {
		// Running the main looper 100 ms ahead lets pending layout and animations finish before
		// children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children are indexed from the first visible position, so row i must be on screen;
		// otherwise getChildAt returns null.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Row i of a list as the list shows it. */
	public static View row(ListView list, int i) {
		// Builds a new, unattached view on every call, so it follows the adapter's current data
		// rather than what is drawn.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Flicks a list from its top to its end with a finger, as a user does to load more. (The list starts from its
	 * top as on a phone: Robolectric's window is not in touch mode, where a list keeps its footer in view.)
	 */
	public static void scrollToEnd(ListView list) {
		list.setSelection(0);
		// Idling after setSelection lets the list lay out from its top before the gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The finger starts at the horizontal centre, 10 px above the bottom edge.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves, 50 ms apart and 100 px higher each, carry the finger 2000 px up in 1000
		// ms.
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - 100 * i, 0));
		}
		// Lifting 100 ms after the last move, at the same point, ends the gesture as a flick.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - 2000, 0));
	}

	/** The text of the TextView with this id under parent (a row, a dialog). */
	public static String text(View parent, int id) {
		// A view that is not a TextView throws ClassCastException, and a missing id throws
		// NullPointerException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
