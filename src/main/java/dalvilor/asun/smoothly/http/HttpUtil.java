package dalvilor.asun.smoothly.http;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil extends Activity {

	/**
	 * One client is shared by every static call, so the timeout below applies to all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// The timeout is in milliseconds, so this is 20 seconds.
		client.setTimeout(20000);
	}

	public static void get(String type, String urlString,
			AsyncHttpResponseHandler res) {
		// The type must be exactly "get" or "post", in lower case. Any other value sends nothing
		// and the handler is never called, and a null type throws.
		if (type.equals("get")) {
			client.get(urlString, res);
		}
		if (type.equals("post")) {
			client.post(urlString, res);
		}
	}

	public static void get(String type, String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		if (type.equals("get")) {
			client.get(urlString, params, res);
		}
		if (type.equals("post")) {
			client.post(urlString, params, res);
		}
	}

	public static void get(String type, String urlString,
			JsonHttpResponseHandler res) {
		if (type.equals("get")) {
			client.get(urlString, res);
		}
		if (type.equals("post")) {
			client.post(urlString, res);
		}
	}

	public static void get(String type, String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		if (type.equals("get")) {
			client.get(urlString, params, res);
		}
		if (type.equals("post")) {
			client.post(urlString, params, res);
		}
	}

	/**
	 * Binary downloads are always sent as GET, with no type switch.
	 */
	public static void get(String uString, BinaryHttpResponseHandler bHandler) {
		client.get(uString, bHandler);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}
}
