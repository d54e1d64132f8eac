/*
 * Keeps one shared list of open activities so the whole app can be closed at once. Pages are
 * expected to register with putActivity and unregister with removeActivity; exit finishes every
 * page still in the list and empties it.
 */
package dalvilor.asun.smoothly.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理：记录所有打开的页面，退出时全部关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Creates the single shared instance on first call. The method is synchronized so two threads
	 * calling at the same moment cannot each create their own instance.
	 */
	public static synchronized ActivityManager getActivityManager(Context context) {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void putActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		// Loops over a copy of the list, so a removeActivity call made while pages are finishing
		// cannot break the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
