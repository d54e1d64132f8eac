/*
 * Lists image folders, each row showing a cover thumbnail loaded by Glide, the folder name and the
 * image count.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovik.bytheway.R;
import com.bumptech.glide.Glide;

import java.util.List;

import dalvilor.asun.smoothly.bean.ImageBean;

/**
 * 选择图片时的相册文件夹列表：封面、文件夹名和图片数量。
 * 没有扫描到图片时调用方传入 null，此时列表为空。
 */
public class LocationImageListAdapter extends BaseAdapter {
	Context context = null;
	List<ImageBean> datas = null;

	public LocationImageListAdapter(Context context, List<ImageBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never calls getItem or getView and the null
		// is never indexed.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.location_image_list_item, null);
		}
		ImageBean bean = datas.get(position);
		Glide.with(context).load("file://" + bean.getTopImagePath()).placeholder(R.drawable.default_icon).centerCrop().crossFade()
				.into((ImageView) convertView.findViewById(R.id.top_image_iv));
		((TextView) convertView.findViewById(R.id.folder_name_tv)).setText(bean.getFolderName());
		((TextView) convertView.findViewById(R.id.image_counts_tv)).setText(bean.getImageCounts() + "张");
		return convertView;
	}
}
