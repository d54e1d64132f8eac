// Stand-in for the JPush push service SDK: no push server here, so the life-cycle calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
