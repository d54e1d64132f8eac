/*
 * Edits a list of questionnaire options, each row holding a numbered label, an editable text field
 * and a delete button. Text typed into a field is written back into the shared list at the index
 * the row currently shows, so the list holds the latest input. Rows from the fourth on can be
 * deleted. Deleting removes the string, refreshes the list and tells the host questionnaire
 * activity to update its UI.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import java.util.List;

import dalvilor.asun.smoothly.antpig.act.PublishNewQuestionnaireActivity;

public class XuanXianListAdapter extends BaseAdapter {
	Context context = null;
	List<String> datas = null;

	public XuanXianListAdapter(Context context,List<String> datas){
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
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.xuanxiang_list_item, null);
			holder = new MyHolder();
			holder.xuanxiang_tv = (TextView) convertView.findViewById(R.id.xuanxiang_tv);
			holder.xuanxiang_et = (EditText) convertView.findViewById(R.id.xuanxiang_et);
			holder.delete_tv = (TextView) convertView.findViewById(R.id.delete_tv);
			// The watcher is attached once per inflated view and reads the holder's position,
			// which is updated on every bind, so a recycled row writes to its new index.
			final MyHolder rowHolder = holder;
			// 输入的选项写回datas, 增删选项后重新绑定时不会清空
			holder.xuanxiang_et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Skips the write when the stored index is past the end of the list after a
					// removal.
					if (rowHolder.position < datas.size()) {
						datas.set(rowHolder.position, s.toString());
					}
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		
		// The position must be set before setText below, because setText fires the watcher, which
		// then writes the same value back to this index.
		holder.position = position;
		// Labels count from 1, so position 0 shows option 1.
		holder.xuanxiang_tv.setText("选项 "+(position+1));
		holder.xuanxiang_et.setText(datas.get(position));
		// Positions 0 to 2 get no delete button, so once the list has three options this button
		// cannot take it below three.
		if(position>2){
			holder.delete_tv.setVisibility(View.VISIBLE);
			holder.delete_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was last bound.
					datas.remove(position);
					notifyDataSetChanged();
					
					((PublishNewQuestionnaireActivity)context).updateUi();
				}
			});
		}else{
			holder.delete_tv.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	private class MyHolder{
		TextView xuanxiang_tv;
		EditText xuanxiang_et;
		TextView delete_tv;
		int position;
	}

}
