/*
 * Shows local album images in a grid of square cells, each with a selection toggle. The selected
 * flag lives on each LocalImageModel, while the host LocalImageGridViewActivity keeps the selected
 * list and the maximum count. Each tap updates both so that they stay in step. A toast is shown
 * instead of a new selection once the host's list has reached its limit.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alrovik.bytheway.R;

import java.util.List;

import dalvilor.asun.smoothly.antpig.act.LocalImageGridViewActivity;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 本地相册适配器
 */
public class LocalImageAdapter extends BaseAdapter {

	Context context;
	int swidth;
	/**
	 * The adapter mutates these models' selected flags directly, so the host sees the changes
	 * through the shared objects.
	 */
	private List<LocalImageModel> listModel;

	public LocalImageAdapter(List<LocalImageModel> listModel, Context context) {
		this.context = context;
		this.listModel = listModel;
		swidth = StringUtils.getSwidth(context);

	}

	@Override
	public int getCount() {
		return listModel.size();
	}

	@Override
	public Object getItem(int position) {
		return listModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyHolder holder;
		if (convertView == null) {

			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_local_image, null);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.icb_selected = (ImageView) convertView.findViewById(R.id.icb_selected);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// Cells are a third of swidth; with 1080 that is 360 for both arguments.
		ImageUtils.adapterSgreenImageView(holder.iv_image, swidth / 3, swidth / 3);
		Glide.with(context).load(listModel.get(position).getPathLoad()).placeholder(R.drawable.default_icon).centerCrop().crossFade().into(holder.iv_image);

		// The icon is set from the model on every bind, so a recycled row never shows another
		// image's state.
		if (listModel.get(position).isSelected()) {
			holder.icb_selected.setImageResource(R.drawable.ic_image_selected);
		} else {
			holder.icb_selected.setImageResource(R.drawable.ic_image_unselected);
		}

		// The listener keeps this view so it can swap the icon without rebinding the whole row.
		final ImageView icbSelectImag = holder.icb_selected;

		holder.icb_selected.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Deselecting always succeeds; the model flag, the icon and the host list all
				// change together.
				if (listModel.get(position).isSelected()) {
					listModel.get(position).setSelected(false);
					icbSelectImag.setImageResource(R.drawable.ic_image_unselected);
					((LocalImageGridViewActivity) context).reduceSelectedData(listModel.get(position));
				} else {
					// The host limit is checked before any state changes, so a refused tap leaves
					// the model, the icon and the list untouched.
					if (((LocalImageGridViewActivity) context).mListHasSelectedModel.size() >= ((LocalImageGridViewActivity) context).mMaxSelectImageCount) {
						Toast.makeText(context, "最多选择" + ((LocalImageGridViewActivity) context).mMaxSelectImageCount + "张照片", Toast.LENGTH_SHORT).show();
					} else {
						// The model flag and icon change first, then the host adds the model to
						// its selected list.
						listModel.get(position).setSelected(true);
						icbSelectImag.setImageResource(R.drawable.ic_image_selected);
						((LocalImageGridViewActivity) context).addSelectedData(listModel.get(position));
					}
				}
			}
		});

		return convertView;
	}

	private class MyHolder {
		ImageView iv_image;
		ImageView icb_selected;
	}

}
