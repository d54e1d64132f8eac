/*
 * Wraps one shared AsyncHttpClient with a 20-second timeout in static helpers. Each type-based get
 * overload chooses GET or POST from its type string and passes the URL through url() before
 * sending. The binary overload always uses GET.
 */
package dalvilor.asun.smoothly.http;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil extends Activity {

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// The timeout is in milliseconds: 20000 ms is 20 seconds.
		client.setTimeout(20000);
	}

	/**
	 * The system property smoothly.server, where set (e.g. http://127.0.0.1:8806), replaces the
	 * fixed server base in every request.
	 */
	public static String url(String urlString) {
		String server = System.getProperty("smoothly.server");
		// Without the property, the URL is returned unchanged; otherwise each occurrence of the
		// fixed base is replaced, so the path and query stay the same.
		return server == null ? urlString : urlString.replace("https://203.0.113.10:806", server);
	}

	public static void get(String type, String urlString,
			AsyncHttpResponseHandler res) {
		// type must be exactly "get" or "post" (case-sensitive); any other value sends nothing,
		// and a null type throws NullPointerException.
		if (type.equals("get")) {
			client.get(url(urlString), res);
		}
		if (type.equals("post")) {
			client.post(url(urlString), res);
		}
	}

	public static void get(String type, String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		if (type.equals("get")) {
			client.get(url(urlString), params, res);
		}
		if (type.equals("post")) {
			client.post(url(urlString), params, res);
		}
	}

	public static void get(String type, String urlString,
			JsonHttpResponseHandler res) {
		if (type.equals("get")) {
			client.get(url(urlString), res);
		}
		if (type.equals("post")) {
			client.post(url(urlString), res);
		}
	}

	public static void get(String type, String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		if (type.equals("get")) {
			client.get(url(urlString), params, res);
		}
		if (type.equals("post")) {
			client.post(url(urlString), params, res);
		}
	}

	public static void get(String uString, BinaryHttpResponseHandler bHandler) {
		client.get(url(uString), bHandler);
	}

	/**
	 * Settings changed on the returned client apply to every later helper call, since all of them
	 * share it.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}
}
