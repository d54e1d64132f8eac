/*
 * Screen for posting a classified item made of text, an amount label, a category picked from a
 * popup list and up to six images. mListModel feeds the image grid and holds the picked images,
 * plus a trailing entry with a null path whenever there is room for more. Publishing validates the
 * form and opens a progress dialog. Without images it posts at once; with images it fetches an
 * upload policy, uploads each image on a background thread and joins the returned keys. The
 * handler then posts on the main thread, and the cached fee decides whether the next screen is
 * payment or the manager list.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import dalvilor.asun.smoothly.adapter.PublishClassicTypeListAdapter;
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

public class PublishClassicPageActivity extends ActivityPhtotoPop implements
		View.OnClickListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	@ViewInject(R.id.image_gv)
	private MyGridView image_gv;
	@ViewInject(R.id.counts_hint)
	private TextView counts_hint;
	@ViewInject(R.id.push_contents)
	private EditText push_contents;
	@ViewInject(R.id.two_hint_ll)
	private LinearLayout two_hint_ll;
	@ViewInject(R.id.two_hint_tv)
	private TextView two_hint_tv;
	@ViewInject(R.id.pay_money_et)
	private EditText pay_money_et;
	@ViewInject(R.id.please_choice_classic_btn)
	private LinearLayout please_choice_classic_btn;
	@ViewInject(R.id.choice_tv)
	private TextView choice_tv;
	
	/**
	 * Created lazily on the first category click; later clicks only show or dismiss this same
	 * instance.
	 */
	PopupWindow mClassicPopupwindow;
	/**
	 * Category names parsed from the cached "ClassicType" JSON array each time the popup is built;
	 * indexed by the list row id.
	 */
	List<String> typeData;
	UploadManager uploadManager;
	private static final int MAX_UPLOAD_IMAGE_COUNT = 6;
	/**
	 * Chosen category; stays empty until a row in the popup is tapped, and publishing is refused
	 * while it is empty.
	 */
	String InfoType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_classic_task_layout);
		ViewUtils.inject(this);
		// Must run before any input-method use; initTitleBar and bindUploadImageData need the
		// views injected just above.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initTitleBar();
		bindUploadImageData();
	}

	PublishPageGridViewAdapter adapter;
	InputMethodManager imm;

	public void initTitleBar() {

		uploadManager = new UploadManager();
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("信息发布");
		bar_right_tv_btn.setOnClickListener(this);
		
		please_choice_classic_btn.setOnClickListener(this);
		
		push_contents.addTextChangedListener(mTextWatcher);
		
		// The hint row shows only for a cached, non-empty, non-zero fee; for example "2.5" shows
		// the fee text, while "0" or a missing value hides the row.
		String RadarFee = CacheUtils.getString(context, "RadarFee");
		if(!StringUtils.isEmpty(RadarFee)) {
			double RadarFeeDouble = Double.parseDouble(RadarFee);
			if(RadarFeeDouble != 0) {
				two_hint_tv.setText("发布信息平台将收取"+RadarFeeDouble+"元信息费");
			} else {
				two_hint_ll.setVisibility(View.GONE);
			}
		} else {
			two_hint_ll.setVisibility(View.GONE);
		}
		// The adapter shares mListModel itself, so later edits to that list show after
		// notifyDataSetChanged.
		adapter = new PublishPageGridViewAdapter(context, mListModel);
		image_gv.setAdapter(adapter);
		
		image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// Remembers the tapped grid id so onCaptureComplete knows which entry a camera
				// photo replaces.
				tagInt = (int) id;
				popup(PublishClassicPageActivity.this, mListModel,
						MAX_UPLOAD_IMAGE_COUNT);
			}
		});
	
	}

	
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts down from 200; for example 35 typed characters shows 165 remaining.
			counts_hint.setText("剩余: " + (200 - s.length()) + "字");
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
		case R.id.bar_right_tv_btn:
			// Publishing stops silently here whenever this check returns false.
			if (!MyViewUtils.isConformTheRulesThree(context))
				return;
			String pushContents = push_contents.getText().toString().trim();
			String payMoneyLabel = pay_money_et.getText().toString().trim();
			if (StringUtils.isEmpty(pushContents)) {
				showMsg("请填写发布内容");
				return;
			}
			if(StringUtils.isEmpty(payMoneyLabel)) {
				showMsg("请填写金额标签");
				return;
			}
			if(StringUtils.isEmpty(InfoType)) {
				showMsg("请选择所属分类");
				return;
			}
			// The dialog stays open through the upload and post steps; each failure path and the
			// success path close it.
			DialogHandlerServer.showProgressDialog(context, "请稍等...");
			// The placeholder entry has a null path, so a list holding only the placeholder skips
			// uploading and posts with an empty image string.
			if (mListModel.size() > 0
					&& !StringUtils.isEmpty(mListModel.get(0).getPath())) {
				getUploadPolicyUrl();
			}else {
				pubNewRadarInfoUrl("");
			}
			break;
		case R.id.bar_left_btn:
			finish();
			break;
			
		case R.id.please_choice_classic_btn:
			// The first click builds the popup and shows it inside initmPopupWindowView; after
			// that each click toggles it.
			if (mClassicPopupwindow == null) {
				initmPopupWindowView(this ,please_choice_classic_btn);
			} else {
				if (!mClassicPopupwindow.isShowing()) {
					mClassicPopupwindow.showAsDropDown(v, 0, 1);
				} else {
					mClassicPopupwindow.dismiss();
				}
			}
			break;
		}
	}
	
	
	@Override
	protected void onCaptureComplete(File captureFile) {
		if (null != captureFile) {
			// Only the entry at index tagInt gets the new path; a tagInt outside the list changes
			// nothing, but the grid is still refreshed.
			for (int i = 0; i < mListModel.size(); i++) {
				if (tagInt == i) {
					mListModel.get(i).setPath(captureFile.getPath());
				}
			}
		} else {
			return;
		}
		bindUploadImageData();
	}

	int tagInt;

	@Override
	protected void onGalleryComplete(List<LocalImageModel> listModel) {
		// A null or empty gallery result keeps the chosen images and the grid as they are.
		if (null != listModel && listModel.size() > 0) {
			// Clearing also drops the placeholder; bindUploadImageData adds it back when fewer
			// than six images were picked.
			mListModel.clear();
			for (int i = 0; i < listModel.size(); i++) {
				mListModel.add(listModel.get(i));
			}
		} else {
			return;
		}
		bindUploadImageData();
	}

	private List<LocalImageModel> mListModel = new ArrayList<LocalImageModel>();

	public void bindUploadImageData() {
		addDefaultImage();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keeps a single trailing placeholder while fewer than six entries exist. Once the list
	 * reaches six entries, none is added.
	 */
	private void addDefaultImage() {
		int size = mListModel.size();
		boolean needAddImage = false;
		if (size < MAX_UPLOAD_IMAGE_COUNT) {
			if (size == 0) {
				needAddImage = true;
			} else if (size > 0 && size < MAX_UPLOAD_IMAGE_COUNT) {
				// A placeholder is appended only when the last entry's isAddImage() is false, so
				// repeated refreshes do not stack placeholders.
				LocalImageModel lastModel = SDCollectionUtil.getLast(
						mListModel, 0);
				if (null != lastModel && !lastModel.isAddImage()) {
					needAddImage = true;
				}
			}
			if (needAddImage) {
				LocalImageModel model = new LocalImageModel();
				model.setPath(null);
				mListModel.add(model);
			}
		}
	}
	
	/**
	 * The popup fills the whole window and is focusable; tapping the outer layout dismisses it.
	 */
	public void initmPopupWindowView(Activity activity , View v) {
		// 获取自定义布局文件的视图
		View customView = activity.getLayoutInflater().inflate(
				R.layout.publish_classic_popupview, null, false);
		
		// 创建PopupWindow实例,最后两个参数分别是PopupWindow的宽度和高度
		mClassicPopupwindow = new PopupWindow(customView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mClassicPopupwindow.setFocusable(true);
		mClassicPopupwindow.showAsDropDown(v, 0, 1);

		LinearLayout popo_layout = (LinearLayout) customView
				.findViewById(R.id.popo_layout);
		ListView classic_type_lv = (ListView) customView
				.findViewById(R.id.classic_type_lv);
		popo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mClassicPopupwindow.dismiss();
			}
		});
		
		// A malformed cached array stops parsing at the bad element, so the list keeps only the
		// names read before it.
		typeData = new ArrayList<String>();
		String ClassicTypeStr = CacheUtils.getString(activity, "ClassicType");
		if (!StringUtils.isEmpty(ClassicTypeStr)) {
			try {
				JSONArray classicTypeArray = new JSONArray(ClassicTypeStr);
				for (int i = 0; i < classicTypeArray.length(); i++) {
					String type = classicTypeArray.getString(i);
					typeData.add(type);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		PublishClassicTypeListAdapter adapter = new PublishClassicTypeListAdapter(context, typeData);
		classic_type_lv.setAdapter(adapter);
		classic_type_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long id) {
				// The tapped name becomes both the value sent as InfoType and the label shown on
				// the button.
				InfoType = typeData.get((int) id);
				choice_tv.setText(typeData.get((int) id));
				mClassicPopupwindow.dismiss();
			}
		});
	}
	
	
	public void getUploadPolicyUrl() {
		HttpUtil.get(
				"post",
				"https://203.0.113.10:806/AntWithPig/Common/GetUploadPolicy",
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
							int status = response.getInt("status");
							// Status -1 runs the re-login flow and, if that succeeds, requests the
							// policy again while the progress dialog stays open.
							if (status == -1) {
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if(isSuccess) {
													getUploadPolicyUrl();
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								// Uploads start only when status is 0 and data.state is true;
								// otherwise data.value is shown as the error text.
								if ((status == 0) && state) {
									String upPolicy = dataObject
											.getJSONObject("value").getString(
													"upPolicy");
									pushImgItem(upPolicy);
								} else {
									DialogHandlerServer.closeProgressDialog();
									showMsg(dataObject.getString("value"));
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * total counts finished upload callbacks, imagesStr joins the returned keys, and uploadFailed
	 * records any failed callback.
	 */
	int total = 0;
	String imagesStr = "";
	boolean uploadFailed = false;

	public void pushImgItem(final String upPolicy) {
		// The three accumulators are reset before each run, so a repeated publish does not carry
		// keys or failures from an earlier try.
		imagesStr = "";
		total = 0;
		uploadFailed = false;
		// Reading and compressing the images happens off the main thread; the result goes back
		// through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mListModel.size(); i++) {
					String path = mListModel.get(i).getPath();
					if(!StringUtils.isEmpty(path)) {
						String key;
						// A path containing ".gif" in either case keeps a ".gif" suffix on its
						// storage key; other images use the bare generated name.
						if(path.contains(".gif") || path.contains(".GIF")) {
							key = DataUtils.getImageName("antpigradar/") + ".gif";
						} else {
							key = DataUtils.getImageName("antpigradar/");
						}
						byte[] byteData = ImgBitmap.getByteByUrl(context, "file://"+mListModel.get(i).getPath(), 480, 800);
						uploadManager.put(byteData, key, upPolicy, new UpCompletionHandler() {
							
							@Override
							public void complete(String retkey, ResponseInfo arg1,
									JSONObject arg2) {
								total ++ ;
								// A failed upload is still counted, so the post waits for all of
								// them, but it is not sent then.
								if (!arg1.isOK()) {
									uploadFailed = true;
								}
								// Keys are joined in the order the callbacks run, each followed by
								// "!!!"; for example two uploads give "k1!!!k2!!!".
								imagesStr += retkey+"!!!";
								// When the list is full (a sixth entry with a path, so no
								// placeholder), the post waits for six callbacks.
								if(mListModel.size() >= MAX_UPLOAD_IMAGE_COUNT && !StringUtils.isEmpty(mListModel.get(MAX_UPLOAD_IMAGE_COUNT - 1).getPath())) {
									if(total == MAX_UPLOAD_IMAGE_COUNT) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = imagesStr;
										handler.sendMessage(msg);
									}
								}else {
									// Otherwise the last entry is treated as the placeholder; for
									// example three images plus the placeholder make four entries,
									// so the message goes out when total reaches 3.
									if(total == mListModel.size() - 1) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = imagesStr;
										handler.sendMessage(msg);
									}
								}
							}
						}, null);
					}
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread with the activity, so messages from the upload callbacks are
	 * handled there and can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String images =  (String) msg.obj;
				// Any failed upload blocks the post entirely, even when other images succeeded.
				if (uploadFailed) {
					DialogHandlerServer.closeProgressDialog();
					showMsg("图片上传失败");
				} else {
					pubNewRadarInfoUrl(images);
				}
				break;

			default:
				break;
			}
		}

	};
	
	public void pubNewRadarInfoUrl(final String imgstring) {
		RequestParams params = new RequestParams();
		// Both fields are read again when the request is built, so these are the values sent,
		// including on a retry after re-login.
		String pushContents = push_contents.getText().toString().trim();
		String payMoneyLabel = pay_money_et.getText().toString().trim();
		params.put("content", pushContents);
		params.put("imgstring", imgstring);
		params.put("InfoType", InfoType);
		params.put("PayMoneyLabel", payMoneyLabel);
		HttpUtil.get(
				"post",
				"https://203.0.113.10:806/AntWithPig/RadarInfo/PubNewRadarInfo",
				params,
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
							int status = response.getInt("status");
							if (status == -1) {
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if(isSuccess) {
													// The retry reuses the same image string, so images
													// are not uploaded a second time.
													pubNewRadarInfoUrl(imgstring);
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if ((status == 0) && state) {
									// Set before leaving this screen; the flag is inherited and is
									// not read here.
									isFreshAnpClassicFragment = true;
									DialogHandlerServer.closeProgressDialog();
									String ID = dataObject
											.getJSONObject("value").getString(
													"ID");
									double RadarFee;
									// The fee is read from the cache again, so a positive cached
									// value sends the new item's ID to the payment screen with
									// type 1.
									if (!StringUtils.isEmpty(CacheUtils
											.getString(context, "RadarFee"))) {
										RadarFee = Double
												.parseDouble(CacheUtils
														.getString(context,
																"RadarFee"));
									} else {
										RadarFee = 0;
									}
									if (RadarFee > 0) {
										// 跳转支付页面
										Intent direct = new Intent(PublishClassicPageActivity.this,
												PayPageActivity.class);
										// Clears activities above an existing payment screen in
										// the task rather than stacking another one.
										direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										direct.putExtra("ID", ID);
										direct.putExtra("type", 1);
										startActivity(direct);
										commingFinish();
									} else {
										showMsg("信息发布成功");
										forwardRight(ClassicInfoManagerActivity.class);
										commingFinish();
									}
								} else {
									DialogHandlerServer.closeProgressDialog();
									showMsg(dataObject.getString("value"));
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes a progress dialog that would otherwise remain when the screen is destroyed
			// mid-request.
			DialogHandlerServer.closeProgressDialog();
		}
}
