/*
 * Starts the platform crop activity on an image file so it returns a small square bitmap to
 * onActivityResult, which ActivityPhtotoPop turns into onCropComplete.
 */
package com.torvevan.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class PhotoPicker {

	/** 系统裁剪(1:1), 裁剪后的Bitmap在结果的"data"中返回 */
	public static void startCrop(Activity activity, String imagePath, int requestCode, boolean scale) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output size is fixed at 200 by 200 pixels, which matches the 1:1 aspect extras
		// above.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
