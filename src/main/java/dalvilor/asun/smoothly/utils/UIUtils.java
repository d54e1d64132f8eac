/*
 * Gives resource lookups and a Handler without a Context parameter by going through
 * BaseApplication's static context and handler, so callers need only a resource id or a Runnable.
 */
package dalvilor.asun.smoothly.utils;

import android.os.Handler;

import dalvilor.asun.smoothly.base.BaseApplication;

/**
 * 不需要传入Context的资源和主线程工具
 */
public class UIUtils {

	public static int getColor(int resId) {
		return BaseApplication.getContext().getResources().getColor(resId);
	}

	public static String getString(int resId) {
		return BaseApplication.getContext().getResources().getString(resId);
	}

	public static Handler getHandler() {
		return BaseApplication.getHandler();
	}

	/**
	 * post always queues the Runnable, so it runs later on the handler's looper even when already
	 * called from that looper's thread.
	 */
	public static void runInMainThread(Runnable runnable) {
		getHandler().post(runnable);
	}
}
