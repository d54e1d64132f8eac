/*
 * Lets a screen pick images through a bottom dialog offering camera, album or cancel, then hands
 * each result to an overridable hook. popup launches either the camera, which writes to a file
 * remembered in captureFile, or the local image grid, which gets the images already chosen and a
 * limit. onActivityResult later matches the request code and passes a file, a model list or a
 * cropped bitmap to the subclass. Both launches go through the passed activity, so the hooks here
 * only run when that activity is this instance.
 */
package com.torvevan.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.alrovik.bytheway.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalvilor.asun.smoothly.antpig.act.LocalImageGridViewActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.LocalImageModel;

/**
 * 选择图片(拍照/相册/裁剪)的基类, 子类按需重写 onCaptureComplete / onGalleryComplete / onCropComplete
 */
public abstract class ActivityPhtotoPop extends BaseActivity {

	/**
	 * Set just before the camera is launched and read back when the capture result arrives, so the
	 * hook receives the same file the camera was told to write.
	 */
	private File captureFile;// 拍照保存的文件

	/** 弹出 拍照/相册 选择 */
	public void popup(final Activity activity, final List<LocalImageModel> listModel, final int maxCount) {
		View view = activity.getLayoutInflater().inflate(R.layout.photo_pop_layout, null);
		final Dialog dialog = PopupUtil.makePopup(activity, view);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		view.findViewById(R.id.photo_camera_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Each launch gets a new file in the app's own external pictures folder, named by
				// the current millisecond.
				captureFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera app store the full image in captureFile.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
				activity.startActivityForResult(intent, ReqeustCode.FROM_CAPTURE);
			}
		});
		view.findViewById(R.id.photo_album_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 已选的图片(不含添加按钮)
				ArrayList<LocalImageModel> selected = new ArrayList<LocalImageModel>();
				// Entries flagged as the add-image placeholder are skipped, so with [image, image,
				// add] only two go to the grid as preselected.
				for (int i = 0; i < listModel.size(); i++) {
					if (!listModel.get(i).isAddImage()) {
						selected.add(listModel.get(i));
					}
				}
				Intent intent = new Intent(activity, LocalImageGridViewActivity.class);
				// maxCount caps how many images the grid lets the user select in total.
				intent.putExtra(LocalImageGridViewActivity.EXTRA_MAX_SELECTED_IMAGE_COUNT, maxCount);
				intent.putExtra(LocalImageGridViewActivity.EXTRA_HAS_SELECTED_IMAGES, selected);
				activity.startActivityForResult(intent, ReqeustCode.FROM_GALLERY);
			}
		});
		view.findViewById(R.id.photo_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns end here, so no hook fires and captureFile keeps its last
		// value.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ReqeustCode.FROM_CAPTURE:
			onCaptureComplete(captureFile);
			break;
		case ReqeustCode.FROM_GALLERY:
			// The grid returns its selection as a serializable list under its result key, and the
			// cast to List is unchecked.
			onGalleryComplete((List<LocalImageModel>) data
					.getSerializableExtra(LocalImageGridViewActivity.EXTRA_RESULT_SELECTED_IMAGES));
			break;
		case ReqeustCode.FROM_CROP:
			// Reads the bitmap that PhotoPicker.startCrop asks the crop activity to return;
			// startCrop must be called with ReqeustCode.FROM_CROP to reach this branch.
			onCropComplete((Bitmap) data.getParcelableExtra("data"));
			break;
		default:
			break;
		}
	}

	/** 拍照完成 */
	protected void onCaptureComplete(File captureFile) {
	}

	/** 相册选择完成 */
	protected void onGalleryComplete(List<LocalImageModel> listModel) {
	}

	/** 裁剪完成 */
	protected void onCropComplete(Bitmap bitmap) {
	}
}
