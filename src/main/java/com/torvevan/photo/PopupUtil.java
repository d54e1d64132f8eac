/*
 * Builds a dialog styled with CustomDialog that hugs the bottom of the screen at full width and
 * content height.
 */
package com.torvevan.photo;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alrovik.bytheway.R;

public class PopupUtil {

	/** 生成从底部弹出、占满宽度的对话框, 由调用者show */
	public static Dialog makePopup(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom gravity with a MATCH_PARENT width and a WRAP_CONTENT height gives a sheet as tall
		// as its inflated content.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
