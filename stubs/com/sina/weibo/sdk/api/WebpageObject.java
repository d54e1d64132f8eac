// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api): web page part of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public Bitmap thumb;

	public void setThumbImage(Bitmap thumb) {
		// Keeps the Bitmap, whereas Weibo's version stores compressed thumbnail bytes.
		this.thumb = thumb;
	}
}
