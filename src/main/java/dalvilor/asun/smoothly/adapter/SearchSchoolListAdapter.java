/*
 * Renders school search results with the same row layout as the plain school list: the name, plus
 * a check icon shown only when getCheck() returns 1 and hidden for any other value. A row view is
 * inflated once, its two child views are cached in a holder stored as the view's tag, and the view
 * is reused for later positions.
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

import dalvilor.asun.smoothly.bean.School;

public class SearchSchoolListAdapter extends BaseAdapter {
	Context context = null;
	List<School> datas = null;

	public SearchSchoolListAdapter(Context context, List<School> datas) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.asum_school_list_item, null);
			holder = new MyHolder();
			holder.school_name = (TextView) convertView.findViewById(R.id.school_name);
			holder.choice_icon = (ImageView) convertView.findViewById(R.id.choice_icon);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		holder.school_name.setText(datas.get(position).getName());
		// The else branch is needed because a recycled row may still carry a visible icon from an
		// earlier checked school.
		if (datas.get(position).getCheck() == 1) {
			holder.choice_icon.setVisibility(View.VISIBLE);
		} else {
			holder.choice_icon.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class MyHolder {
		TextView school_name;
		ImageView choice_icon;
	}
}
