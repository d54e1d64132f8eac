/*
 * Lets the user pick one photo, write a description against a 100-character counter, preview the
 * entry, and publish it. Publishing is a chain of asynchronous steps. It fetches a download base
 * URL, then an upload policy, then sends the rescaled bitmap to Qiniu storage on a worker thread.
 * The resulting URL comes back through mHandler and is posted with cached user fields to the
 * server. mListModel is shared by the grid adapter, the picker callbacks and the upload thread. A
 * progress dialog opened on the upload click is closed by the chain's outcome callbacks and in
 * onDestroy.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvevan.photo.ActivityPhtotoPop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.adapter.PublishPageGridViewAdapter;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DataUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImgBitmap;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.SDCollectionUtil;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyGridView;

// 作品上传页面

public class PublishWorksPageActivity extends ActivityPhtotoPop implements
		View.OnClickListener {
	@ViewInject(R.id.image_gv)
	private MyGridView image_gv;
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.push_contents)
	private EditText push_contents;
	@ViewInject(R.id.counts_hint)
	private TextView counts_hint;
	@ViewInject(R.id.upload_btn)
	private TextView upload_btn;
	@ViewInject(R.id.liulan_btn)
	private TextView liulan_btn;

	/**
	 * The page handles a single photo. The gallery popup receives this limit, and addDefaultImage
	 * pads the list only while it is smaller than this.
	 */
	private static final int MAX_UPLOAD_IMAGE_COUNT = 1;
	PublishPageGridViewAdapter adapter;

	/**
	 * Backs the grid adapter. Index 0 is the only entry that preview and upload read. After
	 * bindUploadImageData, an empty list holds one placeholder with a null path, so the click
	 * checks test the path and not just the size.
	 */
	private List<LocalImageModel> mListModel = new ArrayList<LocalImageModel>();
	/**
	 * Holds the last tapped grid row id, which onCaptureComplete matches against list positions to
	 * decide which entry receives the camera file.
	 */
	int tagInt;
	UploadManager uploadManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_works_page_activity);
		// Injection must run before initData, because the @ViewInject fields stay null until then.
		ViewUtils.inject(this);

		initData();
		// Seeds the placeholder entry so the grid shows one tappable cell before any photo is
		// chosen.
		bindUploadImageData();
	}

	private void initData() {
		uploadManager = new UploadManager();
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setVisibility(View.VISIBLE);
		bar_center_title.setText("上传作品");
		push_contents.addTextChangedListener(mTextWatcher);
		liulan_btn.setOnClickListener(this);
		upload_btn.setOnClickListener(this);
		adapter = new PublishPageGridViewAdapter(context, mListModel);
		image_gv.setAdapter(adapter);
		image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				tagInt = (int) id;
				popup(PublishWorksPageActivity.this,
						mListModel,
						MAX_UPLOAD_IMAGE_COUNT);
			}
		});
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Computed from the current length and not clamped here, so 30 typed characters shows
			// 70, and 105 would show -5.
			counts_hint.setText("剩余: " + (100 - s.length()) + "字");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.liulan_btn:
			String pushContentStr = push_contents.getText().toString();
			// A real photo at index 0 is checked before the description, so a missing photo is
			// reported first.
			if (mListModel.size() > 0
					&& !StringUtils.isEmpty(mListModel.get(0).getPath())) {
				if (!pushContentStr.equals("")) {
					Intent intent = new Intent(context,
							WorksPreviewPageActivity.class);
					// Preview only passes the local image and the text onward; nothing is uploaded
					// on this path.
					intent.putExtra("imgUrl", mListModel.get(0).getPathLoad());
					intent.putExtra("description", pushContentStr);
					startActivity(intent);
					overridePendingTransition(
							R.anim.right_in, R.anim.left_out);
				} else {
					showMsg("请说说这张照片的故事~");
				}
			} else {
				showMsg("请上传一张参赛照片");
			}
			break;

		case R.id.upload_btn:
			// When MyViewUtils.isConformTheRulesThree returns false, the click does nothing here.
			if (MyViewUtils.isConformTheRulesThree(context)) {
				String pushContentStr2 = push_contents.getText().toString();
				if (mListModel.size() > 0
						&& !StringUtils.isEmpty(mListModel.get(0).getPath())) {
					
					if (!pushContentStr2.equals("")) {
						// The dialog stays open across the whole chain started by
						// getQiniuDownloadUrl and is closed by that chain's callbacks.
						DialogHandlerServer.showProgressDialog(context, "正在上传作品...");
						getQiniuDownloadUrl();
					} else {
						showMsg("请说说这张照片的故事~");
					}
				} else {
					showMsg("请上传一张参赛照片");
				}
			}
			break;
		}
	}

	@Override
	protected void onCaptureComplete(File captureFile) {
		if (captureFile != null) {
			// Only the entry whose index equals tagInt gets the new path. If no index matches, the
			// file is dropped, but the grid is still refreshed.
			for (int i = 0; i < mListModel.size(); i++) {
				if (tagInt == i) {
					mListModel.get(i).setPath(captureFile.getPath());
				}
			}
			bindUploadImageData();
		}
	}

	@Override
	protected void onGalleryComplete(List<LocalImageModel> listModel) {
		if (listModel != null && listModel.size() > 0) {
			// The gallery result replaces the whole list, placeholder included, instead of merging
			// with it.
			mListModel.clear();
			for (int i = 0; i < listModel.size(); i++) {
				mListModel.add(listModel.get(i));
			}
			bindUploadImageData();
		}
	}

	/**
	 * Call this after every change to mListModel so the placeholder rule is applied before the
	 * adapter redraws.
	 */
	public void bindUploadImageData() {
		addDefaultImage();
		adapter.notifyDataSetChanged();
	}

	private void addDefaultImage() {
		int size = mListModel.size();
		// With a limit of 1, only an empty list gets a placeholder, because the branch requiring 0
		// < size < 1 cannot be reached.
		if (size < MAX_UPLOAD_IMAGE_COUNT) {
			boolean addImage = false;
			if (size == 0) {
				addImage = true;
			} else if (size > 0 && size < MAX_UPLOAD_IMAGE_COUNT) {
				LocalImageModel localImage = SDCollectionUtil.getLast(mListModel,
						0);
				if (localImage != null && !localImage.isAddImage()) {
					addImage = true;
				}

			}
			if (addImage) {
				LocalImageModel model = new LocalImageModel();
				// The null path is what marks this entry as the placeholder for the checks in
				// onClick.
				model.setPath(null);
				mListModel.add(model);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity is destroyed while the upload chain is still
		// pending.
		DialogHandlerServer.closeProgressDialog();
	}

	/** 获取七牛下载的URL */
	public void getQiniuDownloadUrl() {
		// First step of the chain. The downloadUrl it returns later becomes the prefix of the
		// stored image's URL in pushImgItem.
		String HttpUrl = "https://203.0.113.10:806/AntWithPig/Common/GetQiniuDownloadUrl";

		HttpUtil.get("post", HttpUrl, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				DialogHandlerServer.closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					// Status -1 triggers a re-login. After a successful re-login, the same request
					// is issued again, so an expired session costs one extra round trip.
					if (status == -1) {
						DataService.loginForOverTime(context,
								new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											getQiniuDownloadUrl();
										}
									}
								});
					} else {
						JSONObject data = response.getJSONObject("data");
						boolean state = data.getBoolean("state");
						// Only status 0 combined with state true moves on. Otherwise "value" holds
						// a message string that is shown to the user.
						if (status == 0 && state) {
							JSONObject valueObject = data.getJSONObject("value");
							String downloadUrl = valueObject
									.getString("downloadUrl");
							getUploadPolicyUrl(downloadUrl);
						} else {
							showMsg(data.getString("value"));
							DialogHandlerServer.closeProgressDialog();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/***  获取上传密钥 ***/
	public void getUploadPolicyUrl(final String downloadUrl) {

		String HttpUrl = "https://203.0.113.10:806/AntWithPig/Common/GetUploadPolicy";

		// Second step, which fetches the policy token that UploadManager.put needs for the storage
		// upload.
		HttpUtil.get("post", HttpUrl, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				DialogHandlerServer.closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == -1) {
						DataService.loginForOverTime(context,
								new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											// The retry reuses the downloadUrl captured from the
											// first step, so that step is not repeated.
											getUploadPolicyUrl(downloadUrl);
										}
									}
								});
					} else {
						JSONObject data = response.getJSONObject("data");
						boolean state = data.getBoolean("state");
						if (status == 0 && state) {
							JSONObject valueObject = data.getJSONObject("value");
							String upPolicy = valueObject
									.getString("upPolicy");
							pushImgItem(upPolicy, downloadUrl);
						} else {
							DialogHandlerServer.closeProgressDialog();
							showMsg(data.getString("value"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/***  上传图片   ***/
	public void pushImgItem(final String upPolicy, final String qnUrl) {
		// Decoding and compressing the bitmap run on this worker thread. mListModel is read here
		// while the UI thread can still change it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The key is generated under the "votes/" prefix. The URL built below uses the
				// retkey reported back by the upload rather than this local variable.
				final String key = DataUtils.getImageName("votes/");
				if (mListModel.size() > 0) {
					
					final Bitmap myBitmap = ImgBitmap.getBitmapByUrl(context, "file://"
							+ mListModel.get(0).getPath(), 720, 1280);
					uploadManager.put(DataUtils.BitmapBytes(myBitmap), key,
							upPolicy, new UpCompletionHandler() {
								@Override
								public void complete(String retkey,
										ResponseInfo info, JSONObject response) {
									if (info.isOK()) {
										Message message = new Message();
										message.what = 1;
										// The public URL is the download base from the first step
										// followed directly by the stored key, with no separator
										// added.
										message.obj = qnUrl + retkey;
										mHandler.sendMessage(message);
									} else {
										showMsg("上传失败!");
										DialogHandlerServer.closeProgressDialog();
									}
									
									// The bitmap is recycled in both outcomes, once the upload has
									// reported back.
									ImgBitmap.MyRecycle(myBitmap);
								}
							}, null);

				}
			}
		}).start();
	}

	/**
	 * Created during activity construction, so handleMessage runs on the main thread, where
	 * UploadPictureUrl reads the EditText and starts the request.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String imgUrl = (String) msg.obj;
				UploadPictureUrl(imgUrl);
				break;
			}
		};
	};

	/***  发布图片shuoshuo  ***/
	public void UploadPictureUrl(String imgUrl) {
		// The identity fields are read from CacheUtils and sent along with the image URL and text.
		String TelPhone = CacheUtils.getString(context, "TelPhone");
		String PasswordCode = CacheUtils.getString(context, "PasswordCode");
		String SchoolName = CacheUtils.getString(context, "SchoolName");
		String HeadImg = CacheUtils.getString(context, "HeadImg");
		String NickName = CacheUtils.getString(context, "NickName");
		String pushContentStr = push_contents.getText().toString();

		RequestParams params = new RequestParams();
		params.put("userName", NickName);
		params.put("userPhoto", HeadImg);
		params.put("telphone", TelPhone);
		params.put("userPass", PasswordCode);
		params.put("userSchool", SchoolName);
		params.put("imgUrl", imgUrl);
		params.put("description", pushContentStr);

		String yuming = CacheUtils.getString(context, "YuMing");
		// The base address comes from the cached "YuMing" value, unlike the two earlier steps,
		// which use fixed addresses.
		String HttpUrl = yuming + "/Votes/CreateVotePhoto.action";
		HttpUtil.get("post", HttpUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Closing the dialog first means every parsed outcome below dismisses
							// it.
							DialogHandlerServer.closeProgressDialog();
							JSONObject data = response.getJSONObject("data");
							String status = data.getString("status");
							if (status.equals("success")) {
								// Sets the static MyWebViewActivity.isRefresh flag before the page
								// finishes; its effect is handled in that class.
								MyWebViewActivity.isRefresh = true;
								showMsg("您的作品已上传成功");
								finish();
							} else if (status.equals("failure")) {
								showMsg("作品上传失败");
							} else if (status.equals("illegal")) {
								// Any status other than these three is ignored without a message.
								showMsg("非法调用");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// This overload and the array overload below handle failure bodies that
						// are not a JSON object, each with the same toast and dismissal.
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT)
								.show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT)
								.show();
						DialogHandlerServer.closeProgressDialog();
					}
				});

	}

}
