/*
 * Shows a grid of local JPEG, PNG and GIF images, lets the user browse them folder by folder, and
 * returns the chosen images to the caller. At startup the activity reads any earlier selection
 * from the intent, shows a progress dialog and scans MediaStore on a background thread, grouping
 * image paths by parent folder name into mGruopMap. When the scan finishes, a message to mHandler
 * on the main thread builds one ImageBean per folder and loads the "Camera" folder, or the first
 * folder, into the grid. dealLocalImages refills mGridModel for any chosen folder while keeping
 * earlier selections visible, and the "完成" button returns mListHasSelectedModel as the result.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvevan.photo.PopupUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alrovik.bytheway.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dalvilor.asun.smoothly.adapter.LocalImageAdapter;
import dalvilor.asun.smoothly.adapter.LocationImageListAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.ImageBean;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.SDCollectionUtil;

public class LocalImageGridViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 本地图片返回结果为此数组
	 */
	public static final String EXTRA_RESULT_SELECTED_IMAGES = "extra_result_selected_images";
	/**
	 * 最大可选图片数
	 */
	public static final String EXTRA_MAX_SELECTED_IMAGE_COUNT = "extra_max_selected_image_count";
	/**
	 * 该界面使用时，如果已经选了部分图片，可以先传入该数组
	 */
	public static final String EXTRA_HAS_SELECTED_IMAGES = "extra_has_selected_images";
	
	/**
	 * Grid contents; dealLocalImages changes this list in place with clear and addAll and then
	 * notifies the adapter built from it in bindDefaultData.
	 */
	private List<LocalImageModel> mGridModel = new ArrayList<>();
	private LocalImageAdapter mGridAdapter;
	@ViewInject(R.id.gv_content)
	private GridView mGv_content;
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;
	@ViewInject(R.id.select_xc_btn)
	private TextView select_xc_btn;
	@ViewInject(R.id.checked_numbers)
	private TextView checked_numbers;
	/**
	 * Selection kept across folder switches. It starts from the EXTRA_HAS_SELECTED_IMAGES extra,
	 * or empty, and is what the finish button returns.
	 */
	public List<LocalImageModel> mListHasSelectedModel;
	/**
	 * Read from EXTRA_MAX_SELECTED_IMAGE_COUNT, 0 when the caller does not pass it.
	 */
	public int mMaxSelectImageCount = 0;
	/**
	 * Folder name to image paths in cursor order. The key is only the folder's own name, so two
	 * folders with the same name in different places share one list. It is filled on the scan
	 * thread and read on the main thread after SCAN_OK.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	/**
	 * One ImageBean per folder. It stays an empty list until the scan finishes, and becomes null
	 * if the scan finds no images.
	 */
	private List<ImageBean> mListModel = new ArrayList<ImageBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_image);
		// Injection has to come before init, because init reads and sets the injected views,
		// including checked_numbers in getIntentData.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		getIntentData();
		initTitle();
		bindDefaultData();
		// This dialog is closed either in getImages when there is no external storage or by
		// mHandler once the scan finishes.
		DialogHandlerServer.showProgressDialog(context, "正在加载图片...");
		getImages();
	}

	private void getIntentData() {
		mMaxSelectImageCount = getIntent().getIntExtra(EXTRA_MAX_SELECTED_IMAGE_COUNT, 0);
		// The extra is null when the caller passes no earlier selection, so it is replaced with an
		// empty list to keep later size and contains calls working.
		mListHasSelectedModel = (List<LocalImageModel>) getIntent().getSerializableExtra(EXTRA_HAS_SELECTED_IMAGES);
		if (mListHasSelectedModel==null) {
			mListHasSelectedModel = new ArrayList<LocalImageModel>();
		}
		UpdateCheckedNumbers();
	}

	public void UpdateCheckedNumbers() {
		checked_numbers.setText("已选("+mListHasSelectedModel.size()+")");
	}
	
	/**
	 * contains depends on LocalImageModel.equals, so an image that is already selected is not
	 * added twice. The counter is refreshed either way.
	 */
	public void addSelectedData(LocalImageModel model) {
		if (!mListHasSelectedModel.contains(model)) {
			mListHasSelectedModel.add(model);
		}
		UpdateCheckedNumbers();
	}
	
	public void reduceSelectedData(LocalImageModel model) {
		if (mListHasSelectedModel.contains(model)) {
			mListHasSelectedModel.remove(model);
		}
		UpdateCheckedNumbers();
	}
	
	/**
	 * 根据某个文件夹下的图片路径，生成图片数据并进行塞值
	 * @param listPath
	 */
	protected void dealLocalImages(List<String> listPath) {
		// If the folder yields no models, the method returns without clearing the grid, so the
		// previous folder stays on screen.
		List<LocalImageModel> listModel = parseListPathToListModel(listPath);
		if (!SDCollectionUtil.isEmpty(listModel)) {
			mGridModel.clear();
			//先判断其中是否有已经选中的，有就添加到list的第一位置
			if (!SDCollectionUtil.isEmpty(mListHasSelectedModel)) {
				List<LocalImageModel> listModelNew = new ArrayList<LocalImageModel>();
				for (LocalImageModel modelSelected : mListHasSelectedModel) {
					boolean isNewModel = true;
					// Selected images found in this folder are only flagged, so they keep their
					// folder position. Example: selected [A, X], folder [A, B, C] gives the grid
					// [X, A(selected), B, C].
					for (LocalImageModel model : listModel) {
						if (model.equals(modelSelected)) {
							isNewModel = false;
							model.setSelected(true);
							break;
						}
					}
					// Selected images from other folders are placed in front, once each, so the
					// user can still see and unselect them after switching folders.
					if (isNewModel&&!listModelNew.contains(modelSelected)) {
						modelSelected.setSelected(true);
						listModelNew.add(modelSelected);
					}
				}
				mGridModel.addAll(listModelNew);
			}
			mGridModel.addAll(listModel);
			mGridAdapter.notifyDataSetChanged();
		}
	}

	private void bindDefaultData() {
		mGridAdapter = new LocalImageAdapter(mGridModel, context);
		//为GV设置监听器
		mGv_content.setAdapter(mGridAdapter);
		mGv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	List<String> listPath = new ArrayList<String>();
            	// The long id is used as the index into mGridModel. The viewer gets a one-path
            	// list with "index" 1.
            	listPath.add(mGridModel.get((int) id).getPathLoad());
            	Intent intent = new Intent(context, ImageShowActivity.class);
            	intent.putExtra("index", 1);
            	intent.putStringArrayListExtra("imagesList", (ArrayList<String>) listPath);
            	startActivity(intent);
            }
        });
	}

	private void initTitle() {
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_app_name_btn.setVisibility(View.VISIBLE);
		bar_center_title.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_right_tv_btn.setOnClickListener(this);
		select_xc_btn.setOnClickListener(this);
		bar_center_title.setText("相册");
		bar_right_tv_btn.setText("完成");
	}
	
	private List<LocalImageModel> parseListPathToListModel(List<String> listPath){
		List<LocalImageModel> listModel = new ArrayList<LocalImageModel> ();
		if (!SDCollectionUtil.isEmpty(listPath)) {
			for (String path : listPath) {
				LocalImageModel model = new LocalImageModel();
				model.setPath(path);
				listModel.add(model);
			}
			return listModel;
		}
		return listModel;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_xc_btn:
			showWindowsForFileList(mListModel);
			break;
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			// With nothing selected, a message is shown and the activity stays open, so no
			// RESULT_OK is ever returned with an empty list.
			if (mListHasSelectedModel.size()<=0) {
				showMsg("您还未选择图片");
				break;
			}
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT_SELECTED_IMAGES, (Serializable) mListHasSelectedModel);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getImages() {
		// Without mounted external storage there is nothing to query. The dialog is closed here
		// because no SCAN_OK will arrive.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			DialogHandlerServer.closeProgressDialog();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// 只查询jpeg,png和gif的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg",
						"image/png", "image/gif" }, MediaStore.Images.Media.DATE_MODIFIED);
				// The sort column has no direction, so rows come oldest-modified first. That order
				// decides each folder's path order and its top image.
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					File file = new File(path);
					if (file!=null) {
						// Images are grouped by the last segment of their parent directory. For
						// example, a path ending in /DCIM/Camera/a.jpg falls under "Camera".
						String parentName = file.getParentFile().getName();
						if(!mGruopMap.containsKey(parentName)){
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							mGruopMap.put(parentName, chileList);
						}else{
							mGruopMap.get(parentName).add(path);
						}
					}
				}
				mCursor.close();
				//通知Handler扫描图片完成
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	private static final int SCAN_OK =1;
	
	/**
	 * A Handler made with no arguments posts to the looper of the thread that creates it. Here
	 * that is the activity's construction thread, so SCAN_OK is handled on the UI thread, where
	 * the grid may be touched.
	 */
	private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case SCAN_OK:  
            	mListModel = subGroupOfImage(mGruopMap);
				if (mListModel!=null) {
					// index stays 0 unless a folder is named "Camera". If several match, the last
					// one in the list wins. Because the list comes from a HashMap, "first folder"
					// has no fixed order.
					int index = 0;
					for (int i = 0; i < mListModel.size(); i++) {
						if (mListModel.get(i)!=null&&mListModel.get(i).getFolderName()!=null&&mListModel.get(i).getFolderName().equals("Camera")) {
							index = i;
						}
					}
					if (mListModel.size()>0&&mListModel.get(index)!=null&&mListModel.get(index).getFolderName()!=null) {
						List<String> childList = mGruopMap.get(mListModel.get(index).getFolderName());  
						dealLocalImages(childList);
					}
				}
				DialogHandlerServer.closeProgressDialog();
                break;  
            }  
        }
	};
	
	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap){
		List<ImageBean> list = null;
		// An empty map gives null rather than an empty list, which is why the handler checks
		// mListModel for null.
		if(mGruopMap.size() == 0){
			return list;
		}else {
			list = new ArrayList<ImageBean>();
			Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> entry = it.next();
				ImageBean mImageBean = new ImageBean();
				String key = entry.getKey();
				List<String> value = entry.getValue();  
				mImageBean.setFolderName(key);
				mImageBean.setImageCounts(value.size());
				// The cursor was sorted by DATE_MODIFIED ascending, so the top image is the
				// oldest-modified one in that folder.
				mImageBean.setTopImagePath(value.get(0));//获取该组的第一张图片
				list.add(mImageBean);
			}
		}
		return list;
	}
	
	/**
	 * Kept as a field so that the row and background click listeners dismiss the popup most
	 * recently created.
	 */
	Dialog dialog=null;
	private void showWindowsForFileList(final List<ImageBean> mListModel ) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.local_image_file_list_layout, null, false);
		ListView local_image_file_lv = (ListView) view.findViewById(R.id.local_image_file_lv);
		LinearLayout local_image_file_ll = (LinearLayout) view.findViewById(R.id.local_image_file_ll);
		local_image_file_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight to mListModel, which is the same list the
				// LocationImageListAdapter shows, so the clicked row names the folder to load.
				List<String> childList = mGruopMap.get(mListModel.get(position).getFolderName());  
				dealLocalImages(childList);
				dialog.dismiss();
			}
		});
		local_image_file_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LocationImageListAdapter mListAdapter = new LocationImageListAdapter(context, mListModel);
		local_image_file_lv.setAdapter(mListAdapter);
		//生成dialog
		dialog = PopupUtil.makePopup(context, view);
		// show is skipped while the activity is finishing. The calls after it still set up the
		// dialog.
		if (!context.isFinishing()) {
			dialog.show();
		}
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setContentView(view);
	}
	boolean isShow = false;

}
