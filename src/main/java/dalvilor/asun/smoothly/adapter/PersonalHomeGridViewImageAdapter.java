/*
 * Shows image URLs as square thumbnails on a personal home page. A single image gets a larger cell
 * and request size than several images, and GIF URLs request a smaller size. Rows are recycled
 * through a one-field holder, and Glide loads each cell with a placeholder and a cross-fade.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alrovik.bytheway.R;

import java.util.List;

import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 佩奇圈个人主页动态列表图片适配器
 */
public class PersonalHomeGridViewImageAdapter extends BaseAdapter {

	Context context;
	private List<String> images;
	/**
	 * Holds the value from StringUtils.getSwidth, read once at construction; every cell size is a
	 * fraction of it.
	 */
	int swidth;

	public PersonalHomeGridViewImageAdapter(List<String> images, Context context) {
		this.context = context;
		this.images = images;
		swidth = StringUtils.getSwidth(context);
	}

	@Override
	public int getCount() {
		return images.size();

	}

	@Override
	public Object getItem(int position) {
		return images.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_view_image_item, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		
		boolean isGif = false;
		// This is a case-sensitive substring test for ".gif" or ".GIF" anywhere in the URL.
		if (images.get(position).contains(".gif") || images.get(position).contains(".GIF")) {//gif图片
			isGif = true;
		}
		
		// 一张图片
		if (images.size() == 1) {
			// The requested size is 160 for a GIF and 200 otherwise when there is exactly one
			// image.
			int width;
			if (isGif) {
				width = 160; //gif图片尽量缩小
			} else {
				width = 200;
			}

			// With swidth 1080, 1080 * 9 / 15 = 648, passed as both arguments.
			ImageUtils.adapterSgreenImageView(holder.iv_image, swidth * 9 / 15, swidth * 9/  15);
			// The URL suffix passes width as both the w and h parameters, for example
			// "?imageView2/3/w/200/h/200".
			Glide.with(context).load(images.get(position) + "?imageView2/3/w/" + width + "/h/" + width).placeholder(R.drawable.default_icon).centerCrop().crossFade().into(holder.iv_image);
		} else {
			int width;
			if (isGif) {
				width = 130; //gif图片尽量缩小
			} else {
				width = 180;
			}
			// With several images, 1080 * 19 / 60 = 342 per cell, and the requested size is 130
			// for a GIF or 180 otherwise.
			ImageUtils.adapterSgreenImageView(holder.iv_image, swidth* 19 / 60, swidth * 19 / 60);
			Glide.with(context).load(images.get(position) + "?imageView2/3/w/" + width + "/h/" + width).placeholder(R.drawable.default_icon).centerCrop().crossFade().into(holder.iv_image);
		}
		
		return convertView;
	}

	private class MyHolder {
		ImageView iv_image;
	}
}
