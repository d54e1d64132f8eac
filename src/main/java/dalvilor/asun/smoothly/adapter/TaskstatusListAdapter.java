/*
 * Binds task status entries to list rows: an icon chosen by the entry type, a title rendered from
 * HTML, and an update time. The time is always shown on the first row and otherwise only when it
 * is far enough from the previous row's time. Content text appears only on the last row and only
 * when that row's type is 1.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import java.util.List;

import dalvilor.asun.smoothly.bean.TaskStatusItemEntity;
import dalvilor.asun.smoothly.utils.StringUtils;

public class TaskstatusListAdapter extends BaseAdapter {
	Context context = null;
	List<TaskStatusItemEntity> datas = null;

	public TaskstatusListAdapter(Context context, List<TaskStatusItemEntity> datas) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.task_status_list_item_layout, null);
			holder.head_icon = (ImageView) convertView.findViewById(R.id.head_icon);
			holder.update_time = (TextView) convertView.findViewById(R.id.update_time);
			holder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
			holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// Type is compared as the string "1"; any other value gets the second icon, and a null
		// type throws.
		if (datas.get(position).getType().equals("1")) {
			holder.head_icon.setImageResource(R.drawable.i_irw);
		} else {
			holder.head_icon.setImageResource(R.drawable.i_hd);
		}
		
		// The first row always shows its time, because there is no previous row to compare with.
		if(position==0){
			holder.update_time.setVisibility(View.VISIBLE);
			holder.update_time.setText(StringUtils.getWenZiMiaoShuTime1(datas.get(position).getUpdateTime()));
		}else{
			long createTimeLong = StringUtils.getStringToDateLong(datas.get(position).getUpdateTime());
			long upCreateTimeLong = StringUtils.getStringToDateLong(datas.get(position-1).getUpdateTime());
			// The gap to the previous row is divided by 60 and made positive, and a header shows
			// only when the result is 2000 or more. For example, values 10000 apart give 166, so
			// the time stays hidden. The unit follows whatever getStringToDateLong returns.
			long time = Math.abs((createTimeLong-upCreateTimeLong)/60);
			if(time<2000){
				holder.update_time.setVisibility(View.GONE);
			}else{
				holder.update_time.setVisibility(View.VISIBLE);
				holder.update_time.setText(StringUtils.getWenZiMiaoShuTime1(datas.get(position).getUpdateTime()));
			}
		}
		// Inside getView at least one row exists, so this check always passes; only the final
		// position can reach the content branch.
		if (datas.size() > 0) {
			if (position == datas.size() - 1) {
				if (datas.get(position).getType().equals("1")) {
					holder.msg_content.setText(datas.get(position).getTaskContent());
					holder.msg_content.setVisibility(View.VISIBLE);
				} else {
					holder.msg_content.setVisibility(View.GONE);
				}
			} else {
				holder.msg_content.setVisibility(View.GONE);
			}
		}
		String title = datas.get(position).getTitle();
		// The title may carry HTML markup, which is rendered as styled text.
		holder.msg_title.setText(Html.fromHtml(title));

		return convertView;
	}

	private class MyHolder {
		ImageView head_icon;
		TextView update_time;
		TextView msg_title;
		TextView msg_content;
	}
}
