/*
 * Renders comments as a name label followed by a colon, then the content text, reusing inflated
 * rows.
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

import dalvilor.asun.smoothly.bean.CommentEntity;

/**
 * 任务、雷达信息下的评论列表，每行 "昵称: 内容"。行点击由调用方的 OnItemClickListener 处理，
 * 它以 id 作为评论下标，所以 getItemId 返回 position。
 */
public class CommentsListAdapter extends BaseAdapter {
	Context context = null;
	/**
	 * Read on every call, so the caller can change the list and then call notifyDataSetChanged.
	 */
	List<CommentEntity> datas = null;

	public CommentsListAdapter(Context context, List<CommentEntity> datas, int parentPosition, BaseAdapter parentAdapter) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.comments_list_adapter_item, null);
		}
		((TextView) convertView.findViewById(R.id.comment_name)).setText(datas.get(position).getCommentName() + ": ");
		((TextView) convertView.findViewById(R.id.comment_contents)).setText(datas.get(position).getCommentContent());
		// Both text fields were overwritten above, so a recycled row carries nothing over from its
		// previous comment.
		return convertView;
	}
}
