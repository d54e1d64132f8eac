/*
 * Binds a list of CommentEntity records to comment rows and handles both tap targets in each row.
 * Tapping the name saves that commenter's user ID in the cache under "YouUserID". Inside
 * MenuActivity it then switches to tab 5; anywhere else it opens PersonalCardPageActivity. Tapping
 * the content opens a bottom delete sheet when the cached "UserID" matches the commenter.
 * Otherwise it passes the commenter to the host AnpCircleSingleSsDetailActivity as the reply
 * target. Confirming the sheet calls deleteSelfPubCommentUrl, which removes the entity from the
 * shared list and refreshes the list only after the server reports success.
 */
package dalvilor.asun.smoothly.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.act.AnpCircleSingleSsDetailActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivity;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 佩奇圈详情中评论列表
 */
public class DetailCommentsListAdapter extends BaseAdapter {

	/**
	 * The context is used for inflation, cache access, toasts, dialogs and casts to the host
	 * activities, so it must be an Activity of the matching type.
	 */
	Context context = null;
	/**
	 * The caller's list is held directly, and a successful delete removes entries from it.
	 */
	List<CommentEntity> datas = null;

	public DetailCommentsListAdapter(Context context, List<CommentEntity> datas) {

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
		// The row index serves as the id, so ids shift whenever a comment is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MyHolder holder;
		// A new row is inflated only when there is no recycled view; recycled rows carry their
		// MyHolder in the tag.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comments_list_item, null);

			holder.top_zw = (ImageView) convertView.findViewById(R.id.top_zw);
			holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.comment_contents = (TextView) convertView.findViewById(R.id.comment_contents);

			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may have come from position 0.
		if (position == 0) {
			holder.top_zw.setVisibility(View.VISIBLE);
		} else {
			holder.top_zw.setVisibility(View.GONE);
		}

		// With a reply target, name "A" replying to "B" renders as "A回复B: ", with only 回复 in grey
		// through Html.fromHtml; otherwise it is plain "A: ".
		if (!StringUtils.isEmpty(datas.get(position).getReplyNickName())) {
			holder.comment_name.setText(Html.fromHtml(datas.get(position).getCommentName() + "<font color='#595757'>回复</font>" + datas.get(position).getReplyNickName()
					+ ": "));
		} else {
			holder.comment_name.setText(datas.get(position).getCommentName() + ": ");
		}
		holder.comment_contents.setText(datas.get(position).getCommentContent());

		// A new listener is attached on every bind, so a recycled row always acts on its current
		// position.
		holder.comment_name.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String userID = datas.get(position).getUserID();
				// The ID is cached before navigating, so the destination can read it from
				// "YouUserID" as well as from the intent extra.
				CacheUtils.putString(context, "YouUserID", userID);

				// Inside MenuActivity this switches tabs instead of starting a new activity.
				if (context instanceof MenuActivity) {
					((MenuActivity) context).setTabSelection(5);
				} else {
					Intent intent = new Intent(context, PersonalCardPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("userID", userID);
					context.startActivity(intent);
					((BaseActivity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		});

		// 点击后直接弹出删除Dialog(自己评论)
		holder.comment_contents.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// With no cached "UserID", tapping the content does nothing at all.
				String nowUserID = CacheUtils.getString(context, "UserID");
				if (!StringUtils.isEmpty(nowUserID)) {
					if (nowUserID.equals(datas.get(position).getUserID()) ) {
						showWindowsForDeleteDialog(position);
					} else{// 别人评论
					((AnpCircleSingleSsDetailActivity) context).setCommentsObject(datas.get(position).getUserID(), datas.get(position).getCommentName());
					}
				}
			}

		});

		return convertView;
	}

	// 删除自己发表的评论
	public void deleteSelfPubCommentUrl(final String commentID, final int position) {

		// The entity is captured before the request so that the later removal goes by object, not
		// by index, even if the list has shifted in the meantime.
		final CommentEntity comment = datas.get(position);
		RequestParams params = new RequestParams();
		params.put("commentID", commentID);

		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/deleteSelfPubComment", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					// Status -1 triggers DataService.loginForOverTime, and after a successful
					// re-login the same delete is sent again with the same commentID and position.
					if (status == -1) {

						// token失效
						DataService.loginForOverTime(context, new DataService.LoginListener() {
							@Override
							public void loginSuccess(boolean isSuccess) {

								if (isSuccess) {
									deleteSelfPubCommentUrl(commentID, position);
								}
							}
						});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						// The comment is removed only when status is 0 and data.state is true; any
						// other combination shows data.value as the message.
						if (status == 0 && state) {

							// The entity is removed before notifyDataSetChanged so the list
							// redraws without it, and the host then refreshes its comment count.
							datas.remove(comment);
							DetailCommentsListAdapter.this.notifyDataSetChanged();
							
							Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
							((AnpCircleSingleSsDetailActivity) context).updateCommentsNum(0);
						} else {
							Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A malformed response is only printed, so the user sees no message and the
					// list stays unchanged.
					e.printStackTrace();
				}

			}
		});
	}

	// 删除评论
	private void showWindowsForDeleteDialog(final int position) {
		final AlertDialog setHeadDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced, because the dialog window is
		// set up by show().
		setHeadDialog.show();
		View mDialogView = View.inflate(context, R.layout.actiondeletesheet, null);
		setHeadDialog.getWindow().setContentView(mDialogView);
		WindowManager windowManager = ((BaseActivity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();
		// The window width is set to the full display width so the sheet spans the screen.
		lp.width = display.getWidth(); // 设置宽度
		setHeadDialog.getWindow().setAttributes(lp);
		// Bottom gravity combined with the CustomDialog animation style makes the dialog appear as
		// an action sheet.
		setHeadDialog.getWindow().setGravity(Gravity.BOTTOM);
		setHeadDialog.getWindow().setWindowAnimations(R.style.CustomDialog);

		TextView cancel_btn = (TextView) mDialogView.findViewById(R.id.cancel_btn);
		TextView delete_btn = (TextView) mDialogView.findViewById(R.id.delete_btn);

		cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setHeadDialog.dismiss();
			}
		});

		delete_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The comment ID is read when the delete button is tapped, not when the dialog is
				// built.
				deleteSelfPubCommentUrl(datas.get(position).getID(), position);
				setHeadDialog.dismiss();
			}
		});

	}

	/**
	 * Caches the three child views of a row so that recycled rows skip findViewById.
	 */
	private class MyHolder {
		ImageView top_zw;
		TextView comment_name;
		TextView comment_contents;
	}
}
