/*
 * Lets the user compose and publish a task with a description, reward, time limit, accept count
 * and up to six pictures, optionally prefilled from the launching Intent. Pictures live in
 * mListModel, which the grid adapter displays; a trailing entry with a null path serves as the
 * add-picture slot. The publish button validates the fields, then either publishes at once with no
 * images or fetches an upload policy, uploads each picture on a background thread, and passes the
 * joined keys back through handler. Both server requests re-login and retry themselves when the
 * response status is -1.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Members such as context, popup, showMsg and the capture and gallery callbacks are inherited from
 * the base class rather than declared here.
 */
public class PublishAnpTaskPageActivity extends ActivityPhtotoPop implements View.OnClickListener{
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	@ViewInject(R.id.push_contents)
	private EditText push_contents;
	@ViewInject(R.id.image_gv)
	private MyGridView image_gv;
	@ViewInject(R.id.reward_money_et)
	private EditText reward_money_et;//奖励金
	@ViewInject(R.id.remain_time_tv)
	private EditText remain_time_tv;//剩余时间
	@ViewInject(R.id.task_accepte_counts_et)
	private EditText task_accepte_counts_et;//可接任务人数
	@ViewInject(R.id.counts_hint)
	private TextView counts_hint;
	@ViewInject(R.id.two_hint_ll)
	private LinearLayout two_hint_ll;
	@ViewInject(R.id.two_hint_tv)
	private TextView two_hint_tv;
	
	/**
	 * Built over the same mListModel instance, so list edits only show after notifyDataSetChanged.
	 */
	PublishPageGridViewAdapter adapter;
	private List<LocalImageModel> mListModel = new ArrayList<LocalImageModel>();
	private static final int MAX_UPLOAD_IMAGE_COUNT = 6;//最大的图片数
	/**
	 * Holds the id of the grid item last tapped; onCaptureComplete compares it with list indexes
	 * to pick the entry to replace.
	 */
	int tagInt;
	UploadManager uploadManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asum_st_issue_new);
		// Views must be injected before initTitleBar touches them.
		ViewUtils.inject(this);
		initTitleBar();
		// Runs after the adapter exists, filling the list it already holds, so bindUploadImageData
		// can then append the slot and refresh once.
		getIntentData();
		bindUploadImageData();
	}
	
	/**
	 * 读取传入的任务数据并回填
	 */
	private void getIntentData()
	{
		Intent intent = getIntent();
		String taskcontent = intent.getStringExtra("taskcontent");
		double reward = intent.getDoubleExtra("reward", 0);
		int canAcceptCnt = intent.getIntExtra("canAcceptCnt", 0);
		List<String> imgList = intent.getStringArrayListExtra("imgList");
		if(taskcontent != null)
		{
			push_contents.setText(taskcontent);
			// A double prints with a decimal part, e.g. 12 becomes "12.0", and a missing extra
			// shows "0.0".
			reward_money_et.setText(reward + "");
			task_accepte_counts_et.setText(canAcceptCnt + "");
			
			int size = imgList.size();
			// An empty first path means the task had no pictures, so nothing is added and only the
			// add slot will appear.
			if(size > 0 && StringUtils.isEmpty(imgList.get(0)))
			{
				return;
			}
			
			for (int i = 0; i < imgList.size(); i++) {
				LocalImageModel localImage = new LocalImageModel();
				localImage.setPath(imgList.get(i));
				localImage.setSelected(true);
				mListModel.add(localImage);
			}
		}
	}
	
	public void initTitleBar()
	{
		// Created once here and reused by every pushImgItem run.
		uploadManager = new UploadManager();
		//左侧按钮
		bar_left_btn.setVisibility(View.VISIBLE);
		//右侧按钮
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("任务发布");
		bar_right_tv_btn.setOnClickListener(this);
		push_contents.addTextChangedListener(mTextWatcher);
		adapter = new PublishPageGridViewAdapter(context, mListModel);
		image_gv.setAdapter(adapter);
		image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	// Remembered before the picker opens because the capture result arrives later in a
            	// separate callback.
            	tagInt = (int) id; 
            	popup(PublishAnpTaskPageActivity.this, mListModel, MAX_UPLOAD_IMAGE_COUNT);
            }
        });
		String SingleTaskFee = CacheUtils.getString(context, "SingleTaskFee");
		String MultiTaskFee = CacheUtils.getString(context, "MultiTaskFee");
		// The fee hint shows only when both cached fees exist and both are non-zero; e.g. "2" and
		// "5" yield text with 2.0 and 5.0.
		if(StringUtils.isEmpty(SingleTaskFee) || StringUtils.isEmpty(MultiTaskFee))
		{
			two_hint_ll.setVisibility(View.GONE);
		}else
		{
			double SigleTaskFeeDouble =  Double.parseDouble(SingleTaskFee);
			double MoreTaskFeeDouble =  Double.parseDouble(MultiTaskFee);
			if(SigleTaskFeeDouble != 0 && MoreTaskFeeDouble != 0)
			{
				two_hint_tv.setText("发布任务平台将收取信息费，单接任务" + SigleTaskFeeDouble + "元，多接任务" + MoreTaskFeeDouble + "元");
			}else
			{
				two_hint_ll.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the progress dialog from outliving the activity when it closes mid-request.
		DialogHandlerServer.closeProgressDialog();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			// Publishing stops silently here when this check fails.
			if(!MyViewUtils.isConformTheRulesThree(context))
			{
				break;
			}
			String contents = push_contents.getText().toString().trim();
			String reward = reward_money_et.getText().toString().trim();
			String remainTime = remain_time_tv.getText().toString().trim();
			String accepterCounts = task_accepte_counts_et.getText().toString().trim();
			
			// Blank or lone "." inputs fall back to reward 0, 36 hours and one accepter;
			// PubNewTaskUrl repeats these defaults because it re-reads the fields.
			if(reward.equals("") || reward.equals(".")){reward = "0";}
			if(remainTime.equals("") || remainTime.equals(".")){remainTime = "36";}
			if(accepterCounts.equals("")){accepterCounts = "1";}
			
			if(contents.equals(""))
			{
				showMsg("请描述任务内容");
				break;
			}
			
			float remainTimeFloat = Float.parseFloat(remainTime);
			double rewardDouble = Double.parseDouble(reward);
			int accepterCountsInt = Integer.parseInt(accepterCounts);
			// Negated form also rejects NaN, since NaN >= 1 is false; "0.5" is rejected and "1"
			// accepted.
			if(!(remainTimeFloat >= 1))
			{
				showMsg("任务时间不能小于1小时");
				break;
			}
			// Range is 0 inclusive to 1000000 exclusive, so exactly 1000000 is refused.
			if(!(rewardDouble >= 0 && rewardDouble < 1000000))
			{
				showMsg("赏金的金额在0-1000000元之间");
				break;
			}
			if(accepterCountsInt > 1000)
			{
				showMsg("每个任务最大支持1000人接单");
				break;
			}
			
			// The dialog stays up through the policy request, uploads and publish call and is
			// closed by their failure and finishing branches.
			DialogHandlerServer.showProgressDialog(context, "请稍等...");
			// Uploading starts only if the first entry has a path; a list holding just the add
			// slot publishes with an empty image string.
			if(mListModel.size() > 0 && !StringUtils.isEmpty(mListModel.get(0).getPath()))
			{
				getUploadPolicyUrl();
			}else
			{
				PubNewTaskUrl("");
			}
			break;
		}
	}
	
	/**
     * 拍照完成的回调
     */
    @Override
    protected void onCaptureComplete(File captureFile) {
    	if (captureFile != null)
		{
    		// Only the entry whose index equals tagInt is changed; addDefaultImage then decides
    		// whether a new trailing slot is needed.
    		for (int i = 0; i < mListModel.size(); i++) {
    			if(tagInt == i)
    			{
    				mListModel.get(i).setPath(captureFile.getPath());
	    		}
			}
    		bindUploadImageData();
		}
    }

    /**
     * 图库选择完成的回调
     */
    @Override
    protected void onGalleryComplete(List<LocalImageModel> listModel) {
        // The gallery result replaces the whole list, slot included; bindUploadImageData
        // re-appends the slot when there is room.
        mListModel.clear();
        if (listModel != null && listModel.size() > 0)
		{
			for (int i = 0; i < listModel.size(); i++) {
				mListModel.add(listModel.get(i));
			}
			bindUploadImageData();
		}
    }
    
    /**
     * 绑定上传图片数据
     */
    public void bindUploadImageData() {
    	addDefaultImage();
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * 图片未满时在末尾补一个添加图片的占位项
     */
    private void addDefaultImage() {
    	// Example: three pictures whose last is not the slot get a fourth, null-path entry; a list
    	// already holding six gets nothing.
    	int size = mListModel.size();
    	boolean needAddImage = false;
    	if (size < MAX_UPLOAD_IMAGE_COUNT) {
    		if (size == 0) {
    			needAddImage = true;
    		} else if (size > 0 && size < MAX_UPLOAD_IMAGE_COUNT) {
    			LocalImageModel lastModel = SDCollectionUtil.getLast(mListModel, 0);
    			if (lastModel != null && !lastModel.isAddImage()) {
    				needAddImage = true;
    			}
    		}
    		
    		if (needAddImage) {
    			LocalImageModel imageModel = new LocalImageModel();
    			imageModel.setPath(null);
    			mListModel.add(imageModel);
    		}
    	}
    }
    
    //监听内容编辑框
    TextWatcher mTextWatcher = new TextWatcher() {  
  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
        	// Shows 200 minus the current length, e.g. 35 characters give 165; the count itself
        	// limits nothing.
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
    
	/**
	 * Created with the activity, so messages posted from upload callbacks run PubNewTaskUrl on its
	 * thread; what 1 carries the joined keys.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String images = (String) msg.obj;
				PubNewTaskUrl(images);
				break;
			}
		}
	};
	
	/**
	 * 发布新任务
	 */
	public void PubNewTaskUrl(final String imgstring)
	{
		// Values are re-read from the fields, not passed from onClick, so later edits would be
		// sent.
		String contents = push_contents.getText().toString().trim();
		String reward = reward_money_et.getText().toString().trim();
		String remainTime = remain_time_tv.getText().toString().trim();
		String accepterCounts = task_accepte_counts_et.getText().toString().trim();
		
		if(reward.equals("") || reward.equals(".")){reward = "0";}
		if(remainTime.equals("") || remainTime.equals(".")){remainTime = "36";}
		if(accepterCounts.equals("")){accepterCounts = "1";}	
		
		RequestParams params = new RequestParams();
		params.put("taskcontent", contents);
		params.put("imgstring", imgstring);
		// The hour count, 36 by default, is turned into the validTime value by getTimeAddHH.
		params.put("validTime", StringUtils.getTimeAddHH(Float.parseFloat(remainTime)));
		params.put("reward", reward);
		params.put("canAcceptCnt", accepterCounts);
		
		HttpUtil.get("post",
				"https://203.0.113.10:806/AntWithPig/PurpleTask/PubNewTask", 
				params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context,
								"网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Routes string failures to the JSON overload so both show the same toast
						// and close the dialog.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status -1 triggers a re-login, then the same call with the same
							// imgstring, so uploaded images are not sent again.
							if(status == -1)
							{
								DataService.loginForOverTime(context, new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if(isSuccess)
										{
											PubNewTaskUrl(imgstring);
										}else
										{
											DialogHandlerServer.closeProgressDialog();
											showMsg("登录已过期，请重新登录");
										}
									}
								});
								return;
							}
							
							JSONObject dataObject = response.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							
							// Success needs both status 0 and data.state true; otherwise
							// data.value is shown as the message.
							if(status == 0 && state)
							{
								isFreshAnpHelprFragment = true;
								DialogHandlerServer.closeProgressDialog();
								JSONObject valueObject = dataObject.getJSONObject("value");
								String ID = valueObject.getString("ID");
								// A positive PigPayReward opens the payment window for the new
								// task ID instead of leaving for the manager screen.
								if(valueObject.getDouble("PigPayReward") > 0)
								{
									DialogHandlerServer.showWindowForPay(context, 1,ID);
								}else
								{
									showMsg("任务发布成功");
									forwardRightHasData(AnpTaskManagerActivity.class, "pageSelect");
									commingFinish();
								} 
							}else
							{
								showMsg(dataObject.getString("value"));
								DialogHandlerServer.closeProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showMsg("服务器数据异常");
							DialogHandlerServer.closeProgressDialog();
						}
					}
				});
	}
	
	/**
	 * Shared between pushImgItem and its upload callbacks; both are reset at the start of each
	 * upload round.
	 */
	int total = 0;
	String imagesStr = "";
	public void getUploadPolicyUrl()
	{
		HttpUtil.get("post",
				"https://203.0.113.10:806/AntWithPig/Common/GetUploadPolicy", 
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context,
								"网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							if(status == -1)
							{
								DataService.loginForOverTime(context, new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if(isSuccess)
										{
											// Retrying after re-login fetches a fresh policy
											// rather than reusing the old one.
											getUploadPolicyUrl();
										}else
										{
											DialogHandlerServer.closeProgressDialog();
											showMsg("登录已过期，请重新登录");
										}
									}
								});
								return;
							}
							
							
							JSONObject dataObject = response.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							
							if(status == 0 && state)
							{
								JSONObject valueObject = dataObject.getJSONObject("value");
								// The policy string is passed unchanged to every upload in this
								// round.
								String upPolicy = valueObject.getString("upPolicy");
								pushImgItem(upPolicy);
							}else
							{
								showMsg(dataObject.getString("value"));
								DialogHandlerServer.closeProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showMsg("服务器数据异常");
							DialogHandlerServer.closeProgressDialog();
						}
					}
				});
	}
	
	public void pushImgItem(final String upPolicy) {
		imagesStr = "";
		total = 0;
		// Image bytes are loaded and scaled to 480 by 800 here, off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mListModel.size(); i++) {
					final String path = mListModel.get(i).getPath();
					// Entries without a path, such as the add slot, are skipped.
					if(!StringUtils.isEmpty(path))
					{
						String key;
						// Gif paths get a ".gif" suffix on the key; other images get a key with no
						// extension.
						if(path.contains(".gif") || path.contains(".GIF"))
						{
							key = DataUtils.getImageName("antpighelp/") + ".gif";
						}else
						{
							key = DataUtils.getImageName("antpighelp/");
						}
						
						byte[] byteData;
						if(path.contains("http://"))
						{
							byteData = ImgBitmap.getByteByUrl(context, path, 480, 800);
						}else
						{
							byteData = ImgBitmap.getByteByUrl(context, "file://" + path, 480, 800);
						}
						uploadManager.put(byteData, key, upPolicy, new UpCompletionHandler() {
							@Override
							public void complete(String retkey, ResponseInfo info, JSONObject response) {
								// a failed upload stores nothing: the task is not published
								if(!info.isOK())
								{
									Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT).show();
									DialogHandlerServer.closeProgressDialog();
									return;
								}
								total ++;
								// Keys are appended in the order uploads finish, each followed by
								// "!!!", e.g. "a!!!b!!!" for two.
								imagesStr = imagesStr + retkey + "!!!";
								
								// 全部图片上传完成后再发布任务
								if(mListModel.size() >= MAX_UPLOAD_IMAGE_COUNT && !StringUtils.isEmpty(mListModel.get(MAX_UPLOAD_IMAGE_COUNT - 1).getPath()))
								{
									if(total == MAX_UPLOAD_IMAGE_COUNT)
									{
										android.os.Message msg = new android.os.Message();
										msg.what = 1;
										msg.obj = imagesStr;
										handler.sendMessage(msg);
									}
								}else
								{
									if(total == (mListModel.size() - 1))
									{
										android.os.Message msg = new android.os.Message();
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
}
