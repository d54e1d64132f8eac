/*
 * Shows a list of category strings, one TextView per row; rows are inflated once and reused, and
 * only the text is reset on each bind.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import java.util.List;

/**
 * 弹出框中的分类列表，每行一个分类名。调用方以 id 作为分类下标，所以 getItemId 返回 position。
 */
public class ClassicTypeListAdapter extends BaseAdapter {
	Context context = null;
	/**
	 * Used by reference; PublishClassicTypeListAdapter inherits this behaviour unchanged.
	 */
	List<String> datas = null;

	public ClassicTypeListAdapter(Context context, List<String> datas) {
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
		if (convertView == null) {
			// No holder is used, so the text view is looked up on every bind; this costs little
			// for a one-view row.
			convertView = LayoutInflater.from(context).inflate(R.layout.classic_type_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.classic_type_tv)).setText(datas.get(position));
		return convertView;
	}
}
