/*
 * Uploads the images of one post in the background. It first asks the server for an upload policy,
 * then uploads each image to Qiniu on a worker thread. Once every upload callback has fired, it
 * sends the keys in path order to the server, and on confirmation deletes the local pending
 * record. Both server steps handle status -1 by logging in again and repeating the same step with
 * the same arguments.
 */
package dalvilor.asun.smoothly.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DataUtils;
import dalvilor.asun.smoothly.utils.ImgBitmap;
import dalvilor.asun.smoothly.utils.JsonDbUtils;

/**
 * 后台上传说说的图片: 获取上传凭证 -> 七牛逐张上传 -> 通知服务器上传完成 -> 删除本地待上传记录
 */
public class UploadService extends Service {

	/**
	 * One UploadManager is shared by every upload this service starts.
	 */
	private UploadManager uploadManager = new UploadManager();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// mPaths must have been put into the Intent as a Serializable List, such as an ArrayList;
		// START_NOT_STICKY means the Intent is not redelivered.
		getUploadPolicyUrl(intent.getStringExtra("ID"), (List<String>) intent.getSerializableExtra("mPaths"), startId);
		return START_NOT_STICKY;
	}

	private void getUploadPolicyUrl(final String ID, final List<String> mPaths, final int startId) {
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Common/GetUploadPolicy",
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						stopSelf(startId);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status -1 means the session has expired. After a successful re-login
							// the whole step is retried; on failed login nothing further happens.
							if (status == -1) {
								DataService.loginForOverTime(UploadService.this, new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											getUploadPolicyUrl(ID, mPaths, startId);
										}
									}
								});
								return;
							}
							JSONObject dataObject = response.getJSONObject("data");
							// Uploading starts only when status is 0 and data.state is true.
							// upPolicy is the token passed to every put call.
							if (status == 0 && dataObject.getBoolean("state")) {
								pushImgItem(ID, mPaths, dataObject.getJSONObject("value").getString("upPolicy"), startId);
							} else {
								stopSelf(startId);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void pushImgItem(final String ID, final List<String> mPaths, final String upPolicy, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Keys are stored by index, so the final string follows the order of mPaths no
				// matter which upload finishes first.
				final String[] keys = new String[mPaths.size()];
				// An AtomicInteger is used because completion callbacks may run on other threads,
				// and exactly one of them must see the final count.
				final AtomicInteger total = new AtomicInteger();
				for (int i = 0; i < mPaths.size(); i++) {
					String path = mPaths.get(i);
					// Key is "antpigtalk/" plus milliseconds plus 32 hex characters. Only GIF
					// paths get a ".gif" suffix; other images get no extension.
					keys[i] = DataUtils.getImageName("antpigtalk/")
							+ (path.contains(".gif") || path.contains(".GIF") ? ".gif" : "");
					// GIFs are sent as raw bytes; other images are scaled toward 480x800 and
					// re-encoded as JPEG. This reads files or the network, which is why it runs on
					// this thread.
					byte[] byteData = ImgBitmap.getByteByUrl(UploadService.this, path, 480, 800);
					uploadManager.put(byteData, keys[i], upPolicy, new UpCompletionHandler() {
						@Override
						public void complete(String retkey, ResponseInfo info, JSONObject response) {
							// 全部上传完成后, 按图片顺序拼接key(每个key后跟"!!!")
							if (total.incrementAndGet() == keys.length) {
								String imgstring = "";
								for (String key : keys) {
									imgstring += key + "!!!";
								}
								confirmUploadComplete(ID, imgstring, startId);
							}
						}
					}, null);
				}
			}
		}).start();
	}

	private void confirmUploadComplete(final String ID, final String imgstring, final int startId) {
		RequestParams params = new RequestParams();
		params.put("talkid", ID);
		params.put("imgstring", imgstring);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/ConfirmUploadComplete", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						stopSelf(startId);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							int status = response.getInt("status");
							if (status == -1) {
								DataService.loginForOverTime(UploadService.this, new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											confirmUploadComplete(ID, imgstring, startId);
										}
									}
								});
								return;
							}
							// The local draft is deleted only when the server confirms with status
							// 0 and state true. Any other non-relogin reply still stops the
							// service.
							if (status == 0 && response.getJSONObject("data").getBoolean("state")) {
								// 上传完成, 删除本地保存的待上传说说
								JsonDbUtils.deleteDataForPublishTalkById(UploadService.this, ID);
							}
							stopSelf(startId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
