/*
 * Groups transaction records under headers: group_list holds the header strings and item_list the
 * records, matched by index, so item_list.get(g) belongs to group_list.get(g). Group rows and
 * child rows each keep a holder in the view tag. Child rows load the trade-type icon, fill in
 * title, time, flow number and money, and hide the divider on the last child of a group.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import java.util.List;

import dalvilor.asun.smoothly.bean.TransactionRecordEntity;
import dalvilor.asun.smoothly.utils.ImageUtils;

/**
 * 交易记录：按月份分组（组名如 "2016年05月"），每组下为该月的交易记录。
 * 两个列表由调用方就地清空和重新填充，这里只持有引用。
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
	Context context = null;
	List<String> group_list = null;
	/**
	 * Must have the same size as group_list; a shorter list makes getChildrenCount throw
	 * IndexOutOfBoundsException for the trailing groups.
	 */
	List<List<TransactionRecordEntity>> item_list = null;

	public MyExpandableListViewAdapter(Context context, List<String> group_list, List<List<TransactionRecordEntity>> item_list) {
		this.context = context;
		this.group_list = group_list;
		this.item_list = item_list;
	}

	@Override
	public int getGroupCount() {
		return group_list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return item_list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return item_list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since every group has a child 0; hasStableIds returns
		// false, so the list does not rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_expandable_list_group_item, null);
			holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.group_title.setText(group_list.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_expandable_list_child_item, null);
			holder.record_icon = (ImageView) convertView.findViewById(R.id.record_icon);
			holder.record_title = (TextView) convertView.findViewById(R.id.record_title);
			holder.record_time = (TextView) convertView.findViewById(R.id.record_time);
			holder.record_code = (TextView) convertView.findViewById(R.id.record_code);
			holder.record_money = (TextView) convertView.findViewById(R.id.record_money);
			holder.bottom_line = convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// The record is fetched fresh on every bind, so a reused row shows only this child's data.
		TransactionRecordEntity record = item_list.get(groupPosition).get(childPosition);
		ImageUtils.loadNormalIcon(context, record.getTradeTypeImage(), holder.record_icon);
		holder.record_title.setText(record.getTradeTypeName());
		holder.record_time.setText(record.getCreateTime());
		holder.record_code.setText("交易编号: " + record.getTradeFlowNum());
		// The money string is shown as the record supplies it, with no formatting here.
		holder.record_money.setText(record.getUserShowTradeMoney());
		// 每组最后一条不显示底部灰线
		holder.bottom_line.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false disables child rows, so a child click listener on the list is never
		// triggered by tapping them.
		return false;
	}
}
