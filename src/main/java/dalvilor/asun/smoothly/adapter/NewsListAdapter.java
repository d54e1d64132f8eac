/*
 * Binds NewsEntity messages to rows showing title, formatted time, unread badge, a short text and
 * an icon. The message type decides both the text and the icon. Type 1 loads a head icon, and
 * other types load their image URL when it is present. Otherwise a built-in drawable is chosen per
 * type.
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

import java.util.List;

import dalvilor.asun.smoothly.bean.NewsEntity;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 消息中心适配器
 */
public class NewsListAdapter extends BaseAdapter {

	Context context = null;
	List<NewsEntity> datas = null;

	public NewsListAdapter(Context context, List<NewsEntity> datas) {

		this.context = context;
		this.datas = datas;

	}

	@Override
	public int getCount() {
		return datas.size();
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

		MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);

			holder.message_icon = (ImageView) convertView.findViewById(R.id.message_icon);
			holder.message_title = (TextView) convertView.findViewById(R.id.message_title);
			holder.message_tag = (ImageView) convertView.findViewById(R.id.message_tag);
			holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
			holder.message_content = (TextView) convertView.findViewById(R.id.message_content);

			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		//角标和时间
		holder.message_title.setText(datas.get(position).getTitle());
		// The raw update time goes through StringUtils.toTime and then getMsgCenterTime before it
		// is shown.
		holder.message_time.setText(StringUtils.getMsgCenterTime(StringUtils.toTime(datas.get(position).getLastUpdateTime())));
		
		// The badge shows only for unread messages and is set in both branches for recycled rows.
		if (datas.get(position).isbRead()) {
			holder.message_tag.setVisibility(View.GONE);
		} else {
			holder.message_tag.setVisibility(View.VISIBLE);
		}

		//头像和Icon加载
		int msgType = datas.get(position).getMsgType();
		// The content line is shown only when shortDetail is non-empty, even for type 2, which
		// displays subTitle instead.
		if (!StringUtils.isEmpty(datas.get(position).getShortDetail())) {
			holder.message_content.setVisibility(View.VISIBLE);
			if (msgType == 2) {
				holder.message_content.setText(datas.get(position).getSubTitle());
			} else {
				holder.message_content.setText(datas.get(position).getShortDetail());
			}
		} else {
			// INVISIBLE rather than GONE keeps the row height the same whether or not there is
			// text.
			holder.message_content.setVisibility(View.INVISIBLE);
		}

		// Type 1 always goes through loadHeadIcon, even when a message image URL is present.
		if (msgType == 1) {
			ImageUtils.loadHeadIcon(context, datas.get(position).getHeadIcon(), holder.message_icon);
		} else {
			// For every other type, a non-empty message image URL wins over the built-in icons.
			if (!StringUtils.isEmpty(datas.get(position).getMsgImgUrl())) {
				ImageUtils.loadSystemIcon(context, datas.get(position).getMsgImgUrl(), holder.message_icon);
			} else {
				switch (msgType) {
				case 0:// 系统 i_iyz
					holder.message_icon.setImageResource(R.drawable.i_iyz);
					break;
				case 2:// 任务完成 i_irw
					holder.message_icon.setImageResource(R.drawable.i_irw);
					break;
				case 3:// 有乐麦乐 i_ilz
					holder.message_icon.setImageResource(R.drawable.i_ilz);
					break;
				case 4:// 活动 i_hd
					holder.message_icon.setImageResource(R.drawable.i_hd);
					break;
				// Any unknown type falls back to the same icon as type 0.
				default:
					holder.message_icon.setImageResource(R.drawable.i_iyz);
					break;
				}
			}
		}

		return convertView;
	}

	private class MyHolder {
		ImageView message_icon;
		TextView message_title;
		ImageView message_tag;
		TextView message_time;
		TextView message_content;
	}
}
