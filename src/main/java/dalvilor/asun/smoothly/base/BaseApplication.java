/*
 * Custom Application that saves the application Context and a main-thread Handler in static
 * fields, so code without its own Context can reach them after startup.
 */
package dalvilor.asun.smoothly.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * 应用入口：保存全局上下文和主线程Handler
 */
public class BaseApplication extends Application {

	public static boolean isComming = false;// 是否从欢迎页进入
	private static Context context;
	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Application.onCreate runs on the main thread, so this no-argument Handler is bound to
		// the main looper and posts run on the UI thread.
		handler = new Handler();
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}
}
