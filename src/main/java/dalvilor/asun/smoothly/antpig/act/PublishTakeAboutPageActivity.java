/*
 * Composes a post from text, up to nine photos and an optional attachment, which is either a
 * questionnaire or a red/blue viewpoint pair. The photo grid is backed by mListModel, and
 * addDefaultImage tops it up with a null-path placeholder while it holds fewer than nine entries.
 * Tapping a cell records its id and opens the photo popup inherited from ActivityPhtotoPop; its
 * capture and gallery callbacks update the list and rebind the grid. The attachment is picked in a
 * dialog that opens the questionnaire editor (request 0) or the viewpoint editor (request 1).
 * onActivityResult tags the returned entity and swaps the picker for a summary that reopens the
 * editor when tapped. Publishing sends the text, then on success caches the post, starts
 * UploadService with the image paths and raises refresh flags.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.adapter.PublishPageGridViewAdapter;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.bean.ResearchPaperEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.services.UploadService;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.JsonDbUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.SDCollectionUtil;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyGridView;

public class PublishTakeAboutPageActivity extends ActivityPhtotoPop implements View.OnClickListener{

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	@ViewInject(R.id.push_contents)
	private EditText push_contents;
	@ViewInject(R.id.counts_hint)
	private TextView counts_hint;
	@ViewInject(R.id.image_gv)
	private MyGridView image_gv;
	
	@ViewInject(R.id.select_public_model)
	private LinearLayout select_public_model;
	@ViewInject(R.id.select_contents_ll)
	private LinearLayout select_contents_ll;
	
	//发布蚂蚁圈
	PublishPageGridViewAdapter adapter;
	/**
	 * Shared by the grid adapter, the photo popup, the capture and gallery callbacks, and the
	 * publish code; it may end with a placeholder entry whose path is null.
	 */
	private List<LocalImageModel>mListModel= new ArrayList<LocalImageModel>();
	/**
	 * Caps both the placeholder logic in addDefaultImage and the number of images the popup is
	 * told it may pick.
	 */
	private static final int MAX_UPLOAD_IMAGE_COUNT = 9;//默认最多能上传9张
	UploadManager uploadManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_take_about_page_activity);	
		ViewUtils.inject(this);
		initData();
		bindUploadImageData();
	}

	private void initData() {
		uploadManager = new UploadManager();
		
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("发布");
		select_public_model.setOnClickListener(this);
		
		push_contents.addTextChangedListener(mTextWatcher);
		
		adapter = new PublishPageGridViewAdapter(context, mListModel);
		image_gv.setAdapter(adapter);
		image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Stores the adapter's id for the tapped cell; onCaptureComplete later writes the
				// captured file into the list entry whose index equals this value.
				tagInt = (int)(id);
				popup(PublishTakeAboutPageActivity.this,mListModel,MAX_UPLOAD_IMAGE_COUNT);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_left_btn:
				finish();
			break;
			case R.id.bar_right_tv_btn:
				// Returns early when MyViewUtils.isConformTheRulesThree rejects the context, so
				// neither the dialog nor the request starts.
				if(!MyViewUtils.isConformTheRulesThree(context)){
					return ;
				}
				// An empty list fails the size test; otherwise only the first entry's path is
				// checked, so the first cell must hold a picked image for publishing to go ahead.
				if(mListModel.size() <= 0 || StringUtils.isEmpty(mListModel.get(0).getPath())){
					showMsg("发蚁猪圈必须要有靓照哦~");
				}else{	
					// Closed again by the failure, rejection and success paths of the response
					// handler, and by onDestroy.
					DialogHandlerServer.showProgressDialog(context,"请稍等...");
					
					pubNewTalkUrl();
				}
			break;
			case R.id.select_public_model:
				//显示选择窗口
				showWindowForSelectState();
			break;
			default:
			break;
		}
	}
	
	TextWatcher mTextWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence str, int start, int before, int count) {
			//填写内容的时候，表述字数还能输入的字数
			counts_hint.setText("剩余: "+(200 - str.length())+"字");
		}
		
	};

	int tagInt ;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when the editor was left with its back button, so the current summary stays
		// as it is; the result code is not checked.
		if(data != null){
			ResearchPaperEntity rp = (ResearchPaperEntity)data.getSerializableExtra("ResearchPaperEntity");
			if(rp != null){
				switch (requestCode) {
					case 0:
						// The request code decides the attachment type, and selectInt records it
						// so that selectViewPage inflates the matching summary layout.
						rp.setSelectInt(0);
						//展示问卷调查试图
						selectViewPage(rp);
					break;
					case 1:
						rp.setSelectInt(1);
						//展示正反观点试图
						selectViewPage(rp);
					break;
					default:
					break;
				}
			}
		}
	}
	
	
	private void selectViewPage(final ResearchPaperEntity rp) { 
		//将选择框改为显示的正方观点或者问卷调查的试图
		select_public_model.setVisibility(View.GONE);
		select_contents_ll.setVisibility(View.VISIBLE);
		// Clearing first means that returning from an editor a second time replaces the old
		// summary instead of stacking another one under it.
		select_contents_ll.removeAllViews();
		
		View view ;
		if(rp.getSelectInt() == 0){
			view = LayoutInflater.from(context).inflate(R.layout.select_wjdc_view, null);
			LinearLayout wjdc_ll = (LinearLayout)view.findViewById(R.id.wjdc_ll);
			TextView wjdc_title = (TextView)view.findViewById(R.id.wjdc_title);
			LinearLayout wjdc_contents_ll = (LinearLayout)view.findViewById(R.id.wjdc_contents_ll);
			
			wjdc_title.setText(rp.getQuestionnaireThemes());
			addViewItem(wjdc_contents_ll,rp.getAllChoicesList());
			
			wjdc_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent direct = new Intent(PublishTakeAboutPageActivity.this,PublishNewQuestionnaireActivity.class);
					// The current entity is passed along so the editor opens pre-filled, and
					// reusing request code 0 routes its result back through the questionnaire
					// case.
					direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					direct.putExtra("ResearchPaperEntity", rp);
					startActivityForResult(direct, 0);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.select_zfgd_view, null);
			LinearLayout red_view_ll = (LinearLayout)view.findViewById(R.id.red_view_ll);
			LinearLayout blue_view_ll = (LinearLayout)view.findViewById(R.id.blue_view_ll);
			TextView red_tv = (TextView)view.findViewById(R.id.red_tv);
			TextView blue_tv = (TextView)view.findViewById(R.id.blue_tv);
			
			red_tv.setText(rp.getRedPoint());
			blue_tv.setText(rp.getBluePoint());
			
			red_view_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent direct = new Intent(PublishTakeAboutPageActivity.this,PublishNewViewpointActivity.class);
					direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					direct.putExtra("ResearchPaperEntity", rp);
					// Both halves of the viewpoint summary open the same editor with request code
					// 1, pre-filled from rp.
					startActivityForResult(direct, 1);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
			
			blue_view_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent direct = new Intent(PublishTakeAboutPageActivity.this,PublishNewViewpointActivity.class);
					direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					direct.putExtra("ResearchPaperEntity", rp);
					startActivityForResult(direct, 1);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
			
		}
		select_contents_ll.addView(view);
	}

	private void addViewItem(LinearLayout wjdc_contents_ll,
			List<String> allChoicesList) {
		//动态添加改变的问卷调查选项的数量及内容
		wjdc_contents_ll.removeAllViews();
		// Options are numbered from 1, so index 0 is shown as "选项1".
		for(int i=0;i<allChoicesList.size();i++){
			
			View itemView = LayoutInflater.from(context).inflate(R.layout.xuanxiang_item_view, null);
			TextView xuanxiang_title = (TextView)itemView.findViewById(R.id.xuanxiang_title);
			TextView xuanxiang_content = (TextView)itemView.findViewById(R.id.xuanxiang_content);
			xuanxiang_title.setText("选项"+(i+1));
			xuanxiang_content.setText(allChoicesList.get(i));
			
			wjdc_contents_ll.addView(itemView);
		}
	}

	@Override
	protected void onCaptureComplete(File captureFile) {
		if (captureFile != null){
			// Only the entry at index tagInt gets the new path; if tagInt is not a valid index the
			// list is unchanged, but the grid is still rebound.
			for (int i = 0; i < mListModel.size(); i++) {
				if(tagInt == i){
					mListModel.get(i).setPath(captureFile.getPath());
				}
			}	
			bindUploadImageData();
		}
	}

	@Override
	protected void onGalleryComplete(List<LocalImageModel> listModel) {
		// A non-empty gallery result replaces the whole selection; an empty one keeps it.
		if (listModel != null && listModel.size() > 0){
			// Clearing also drops the placeholder; bindUploadImageData adds a new one if fewer
			// than nine images remain.
			mListModel.clear();
			for (int i = 0; i < listModel.size(); i++){
				mListModel.add(listModel.get(i));
			}
			bindUploadImageData();
		}
	}
	
	

	/**
	 * 进行图片的添加的处理
	 */
	public void bindUploadImageData(){
		addDefaultImage();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 进行添加图片的按钮进行显示和隐藏
	 */
	private void addDefaultImage(){
		int size = mListModel.size();
		boolean needAddImage = false;
		// At nine or more entries no placeholder is added. Below that, one is appended when the
		// list is empty or its last entry is not already an add-image entry according to
		// isAddImage; for example, three picked images become four entries.
		if (size < MAX_UPLOAD_IMAGE_COUNT){
			if (size == 0){
				needAddImage = true;
			}else if (size > 0 && size < MAX_UPLOAD_IMAGE_COUNT){
				LocalImageModel model = SDCollectionUtil.getLast(mListModel, 0);
				if (model != null && !model.isAddImage()){
					needAddImage = true;
				}
			}
			if (needAddImage){
				LocalImageModel model = new LocalImageModel();
				// A null path marks the entry as the add-image placeholder, not a picked photo.
				model.setPath(null);
				mListModel.add(model);
			}
		}
	}
	
	
	//新发布接口的返回值
	public void pubNewTalkUrl() {
		RequestParams params = new RequestParams();
		String talkcontent = push_contents.getText().toString().trim();//发布的内容
		params.put("talkcontent", talkcontent);
		// The request carries only the text; images are handed to UploadService after the server
		// returns the new post's ID.
		params.put("imgstring", "");
		params.put("bUploading", false);
		
		HttpUtil.get("post","https://203.0.113.10:806/AntWithPig/PigStyTalk/PubNewTalk",params,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				DialogHandlerServer.closeProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					// Status -1 triggers a fresh login through DataService, and on success the
					// whole request is sent again with the text read anew from the field.
					if(status == -1){
						DataService.loginForOverTime(context,new DataService.LoginListener(){
							@Override
							public void loginSuccess(boolean isSuccess) {
								if(isSuccess){
									pubNewTalkUrl();
								}
							}
						});
					}else{
							// A response without "data" or "state" throws JSONException, which
							// ends in the failure path below.
							JSONObject dataObject = response.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// Both status 0 and state true are required; otherwise the server's
							// "value" string is shown as the error message.
							if(status == 0 && state){
								JSONObject valueObject = dataObject.getJSONObject("value");
								String ID = valueObject.getString("ID");
								String CreateTime = valueObject.getString("CreateTime");
								String PubUserId = valueObject.getString("PubUserId");
								String TalkContent = valueObject.getString("TalkContent");
								boolean Uploading = valueObject.getBoolean("Uploading");
								
								// Images are cached and uploaded only when the server reports
								// Uploading as false; the message, dialog closing and refresh
								// flags follow either way.
								if(!Uploading){
									//执行后台服务，进行图片的上传（将要上传的图片传递给启动的服务）
									saveData(ID,PubUserId,TalkContent,CreateTime);
									
									Intent intent = new Intent(PublishTakeAboutPageActivity.this,UploadService.class);
									intent.putExtra("ID", ID);
									//把lis<String>中的有值的图片路径放到intent中的string数组
									ArrayList<String> mPaths = new ArrayList<String>();
					
									for(int i=0;i<mListModel.size();i++){
										// Entries with an empty getPathLoad, such as the
										// placeholder, are skipped, so only loaded image paths
										// reach the service.
										if(!StringUtils.isEmpty(mListModel.get(i).getPathLoad())){
											mPaths.add(mListModel.get(i).getPathLoad());
										}
									}
									intent.putExtra("mPaths", mPaths);
									
									startService(intent);
								}
								showMsg("已发布");
								DialogHandlerServer.closeProgressDialog();
								//发布成功在对个人首页和交流广场页面进行刷新
								isFreshPersonalHomePageActivity = true; //刷新个人首页中的数据
								isFreshAnpCircleFragment = true;//刷新交流广场页面
								
								commingFinish();
							}else{
								DialogHandlerServer.closeProgressDialog();
								showMsg(dataObject.getString("value"));
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors are routed to onFailure, so the user sees the network toast and
					// the progress dialog is closed.
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
		});
	}
	
	/**
	 * Builds a local cache record for the new post from the server's ID, user id, text and time.
	 * It adds the nickname and head image stored in CacheUtils, the same load paths that are sent
	 * for upload, and zero comments and praises, then passes everything to JsonDbUtils.PackDta.
	 */
	private void saveData(String ID,String PubUserId,String TalkContent,String CreateTime) {
		//将发布的数据更新到缓存中
		String issuerID = PubUserId;
		String issuerName = CacheUtils.getString(context, "NickName");
		String issuerHeadIcon =CacheUtils.getString(context, "HeadImg");
		boolean isAhthen = false;
		
		String issuerContent = TalkContent;
		List<String> issuerImages = new ArrayList<String>();
		for(int i=0;i<mListModel.size();i++){
			if(!StringUtils.isEmpty(mListModel.get(i).getPathLoad())){
				issuerImages.add(mListModel.get(i).getPathLoad());
			}
		}
		
		int commentNumber = 0;
		int praiseNumber = 0;
		boolean isPraised = false;
		
		String issuerTime = CreateTime;
		
		String commentsIsShow = "0";
		String startcommentid ="";
		List<CommentEntity> commentDatas = new ArrayList<CommentEntity>();
		boolean bMoreCommentData = false;
		//创建一个数据包
		JsonDbUtils.PackDta(context, 
				ID,
				issuerID, issuerName, issuerHeadIcon,
				isAhthen, issuerContent, issuerImages,
				commentNumber,praiseNumber, isPraised,
				issuerTime, commentsIsShow, startcommentid,
				commentDatas, bMoreCommentData
				);
	}
	
	public void showWindowForSelectState() {
		//对话框形式提示选择填写正反观点、问卷调查
		final AlertDialog dlog = new AlertDialog.Builder(context).create();
		// Skipped while the activity is finishing, since showing a dialog on a closing activity
		// can fail.
		if (!isFinishing())
		{
			dlog.show();
		}	
		// The window attributes are changed after show; the width is the value from
		// StringUtils.getSwidth minus 60.
		WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
		lp.width = StringUtils.getSwidth(context)-60;
		lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
		dlog.getWindow().setAttributes(lp);
		
		View view = getLayoutInflater().inflate(R.layout.show_windows_for_select_model_layout, null);
		LinearLayout wenjuan_btn = (LinearLayout)view.findViewById(R.id.wenjuan_btn);
		LinearLayout zhengfan_btn = (LinearLayout)view.findViewById(R.id.zhengfan_btn);
		
		wenjuan_btn.setOnClickListener(new View.OnClickListener() {
			//问卷调查
			@Override
			public void onClick(View arg0) {
				
				Intent direct = new Intent(PublishTakeAboutPageActivity.this,PublishNewQuestionnaireActivity.class);
				direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(direct, 0);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				dlog.dismiss();
			}
		});
		
		zhengfan_btn.setOnClickListener(new View.OnClickListener() {
			//正反观点
			@Override
			public void onClick(View arg0) {
				
				Intent direct = new Intent(PublishTakeAboutPageActivity.this,PublishNewViewpointActivity.class);
				direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(direct, 1);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				dlog.dismiss();
			}
		});
		
		dlog.setCanceledOnTouchOutside(true);
		// Setting the window's content view replaces the dialog's default content with the
		// two-option layout.
		dlog.getWindow().setContentView(view);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still open, for example when the activity is destroyed while
		// a publish request is pending.
		DialogHandlerServer.closeProgressDialog();
	}
	
}
