/*
 * Returns the device model and Android release string straight from the platform's Build
 * constants.
 */
package dalvilor.asun.smoothly.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class SystemUtils {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
}
