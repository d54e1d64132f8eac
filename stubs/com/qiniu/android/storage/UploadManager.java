// Stand-in for the Qiniu upload SDK (com.qiniu.android.storage): posts the file to the stand-in server's /qiniu/upload.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class UploadManager {

	/**
	 * The options are ignored, so there is no progress callback, cancel signal or extra parameters
	 * as Qiniu's UploadManager gives.
	 */
	public void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
		upload(data, null, key, token, handler);
	}

	public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
		upload(null, filePath, key, token, handler);
	}

	/** 后台线程上传（multipart：token、key、file），完成后在主线程回调一次 */
	private void upload(final byte[] data, final String filePath, final String key, final String token,
			final UpCompletionHandler handler) {
		// Sends one plain POST with no retries or chunking, unlike Qiniu's manager, which retries
		// and splits large files.
		new Thread(new Runnable() {
			public void run() {
				int code = -1;
				JSONObject res = null;
				try {
					byte[] bytes = data;
					if (bytes == null) {
						File file = new File(filePath);
						bytes = new byte[(int) file.length()];
						DataInputStream in = new DataInputStream(new FileInputStream(file));
						in.readFully(bytes);
						in.close();
					}
					String boundary = "----qiniu" + System.currentTimeMillis();
					HttpURLConnection conn = (HttpURLConnection) new URL(
							System.getProperty("smoothly.server") + "/qiniu/upload").openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
							+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + key
							+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + key
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					out.write(bytes);
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					if (code == 200)
						res = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ResponseInfo info = new ResponseInfo(code);
				final JSONObject response = res;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						handler.complete(key, info, response);
					}
				});
			}
		}).start();
	}
}
