/*
 * Answers whether the device has a connected network by asking the system ConnectivityManager
 * through the Context given at construction.
 */
package dalvilor.asun.smoothly.welcome;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态管理
 */
public class NetManager {

	private Context context;

	public NetManager(Context context) {
		this.context = context;
	}

	/** 是否有可用的网络 */
	public boolean isOpenNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so null counts as offline.
		return info != null && info.isConnected();
	}
}
