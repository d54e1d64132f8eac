/*
 * Callback with a single method that receives the clicked view.
 */
package dalvilor.asun.smoothly.adapter;

import android.view.View;

public interface TaskListCallBack {
	public void click(View v);
}
