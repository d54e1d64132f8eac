/*
 * Adds a status-bar-height view to the top of the window's decor and pads the content view down by
 * the same amount. The strip stays hidden until enabled and takes its color from a resource.
 */
package dalvilor.asun.smoothly.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 给透明状态栏垫一块颜色
 */
public class SystemBarTintManager {

	private View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		// Reads the platform "status_bar_height" dimen. If it is missing, the height is 0, so the
		// strip is empty and no padding is added.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		// TOP gravity places the strip at the top of the decor FrameLayout, where the status bar
		// sits.
		params.gravity = Gravity.TOP;
		statusBarTintView = new View(activity);
		statusBarTintView.setLayoutParams(params);
		// The strip starts hidden; setStatusBarTintEnabled(true) shows it.
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView);
		// 页面内容从状态栏下方开始
		decorView.findViewById(android.R.id.content).setPadding(0, height, 0, 0);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}
}
