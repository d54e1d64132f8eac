/*
 * Shows a post's image URLs as square thumbnails. A single image gets a larger cell and a larger
 * server-side size than several images, and GIF URLs request a smaller size in both cases. Rows
 * are recycled through a one-field holder, and Glide loads each cell with a placeholder and a
 * cross-fade.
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
 * 佩奇圈动态列表图片适配器
 */
public class GridViewImageAdapter extends BaseAdapter {

	Context context;
	private List<String> images;
	/**
	 * Holds the value from StringUtils.getSwidth, read once at construction; every cell size is a
	 * fraction of it.
	 */
	int swidth;

	public GridViewImageAdapter(List<String> images, Context context) {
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
		// This is a substring test anywhere in the URL, in lower or upper case only, so a
		// mixed-case ".Gif" counts as a non-GIF.
		if (images.get(position).contains(".gif") || images.get(position).contains(".GIF")) {// gif图片
			isGif = true;
		}

		// 一张图片
		if (images.size() == 1) {
			// The requested size is 160 for a GIF and 240 for other images when the post has
			// exactly one image.
			int width;
			if (isGif) {
				width = 160; // gif图片尽量缩小
			} else {
				width = 240;
			}

			// With swidth 1080, 1080 * 17 / 32 = 573 after integer division, and the same value is
			// passed for both arguments.
			ImageUtils.adapterSgreenImageView(holder.iv_image, swidth * 17 / 32, swidth * 17 / 32);
			// The URL suffix passes width as both the w and h parameters, for example
			// "?imageView2/3/w/240/h/240".
			Glide.with(context).load(images.get(position) + "?imageView2/3/w/" + width + "/h/" + width).placeholder(R.drawable.default_icon).centerCrop().crossFade()
					.into(holder.iv_image);
		} else {
			int width;
			if (isGif) {
				width = 130; // gif图片尽量缩小
			} else {
				width = 200;
			}
			// With several images, 1080 * 17 / 64 = 286, which is half the single-image size after
			// rounding down.
			ImageUtils.adapterSgreenImageView(holder.iv_image, swidth * 17 / 64, swidth * 17 / 64);
			Glide.with(context).load(images.get(position) + "?imageView2/3/w/" + width + "/h/" + width).placeholder(R.drawable.default_icon).centerCrop().crossFade()
					.into(holder.iv_image);
		}

		return convertView;
	}

	private class MyHolder {
		ImageView iv_image;
	}
}
