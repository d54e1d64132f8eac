/*
 * Binds a list of AnpHelpEntity tasks to list rows and runs three server calls from inside each
 * row: loading a page of comments, posting a comment, and accepting the task. getView fills a
 * recycled row through a MyHolder and attaches click handlers that capture the row's position.
 * Those handlers call queryTaskCommentsUrl, pubTaskCommentsUrl or antAcceptTaskUrl, which change
 * the shared datas entry at that position and then call notifyDataSetChanged so the row is drawn
 * again. Per-row state (comments open or closed, the comment paging cursor, the more-comments
 * flag) lives on the entity rather than on the view, so it outlasts view recycling. Some handlers
 * cast the Context to MenuActivity or BaseActivity, so it must be one of those for those taps to
 * work.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AnpHelpEntity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.DataService.LoginListener;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyListView;

public class AntHelperListAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, toasts and cache access, and cast in handlers for tab switching and
	 * the progress dialog.
	 */
	Context context = null;
	/**
	 * Backing list shared with the caller; the adapter changes its entries in place (comment
	 * lists, counts, flags) and is only assigned in the constructor.
	 */
	List<AnpHelpEntity> datas = null;

	public AntHelperListAdapter(Context context, List<AnpHelpEntity> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is just the position, so ids do not follow an entity if datas is reordered.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		MyHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the tag returns the cached child views without repeated findViewById calls.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.anp_helper_list_item, null);
			holder.issuer_head_icon = (ImageView) convertView
					.findViewById(R.id.issuer_head_icon);
			holder.status_icon = (ImageView) convertView
					.findViewById(R.id.status_icon);
			holder.issuer_name = (TextView) convertView
					.findViewById(R.id.issuer_name);
			holder.issuer_v_icon = (ImageView) convertView
					.findViewById(R.id.issuer_v_icon);
			holder.issuer_contents = (TextView) convertView
					.findViewById(R.id.issuer_contents);
			holder.issuer_images_ll = (LinearLayout) convertView
					.findViewById(R.id.issuer_images_ll);
			holder.comment_btn = (LinearLayout) convertView
					.findViewById(R.id.comment_btn);
			holder.comment_icon = (ImageView) convertView
					.findViewById(R.id.comment_icon);
			holder.comment_numbers = (TextView) convertView
					.findViewById(R.id.comment_numbers);
			holder.remain_time = (TextView) convertView
					.findViewById(R.id.remain_time);
			holder.comment_ll = (LinearLayout) convertView
					.findViewById(R.id.comment_ll);
			holder.comments_lv = (MyListView) convertView
					.findViewById(R.id.comments_lv);
			holder.more_btn = (TextView) convertView
					.findViewById(R.id.more_btn);
			holder.comment_content_et = (EditText) convertView
					.findViewById(R.id.comment_content_et);
			holder.send_btn = (LinearLayout) convertView
					.findViewById(R.id.send_btn);
			holder.comments_loading_progress = (ProgressBar) convertView
					.findViewById(R.id.comments_loading_progress);

			holder.qiang_btn = (TextView) convertView
					.findViewById(R.id.qiang_btn);
			holder.reward_tv = (TextView) convertView
					.findViewById(R.id.reward_tv);
			holder.accepter_num_tv = (TextView) convertView
					.findViewById(R.id.accepter_num_tv);

			// The tag is the only link between a recycled view and its holder, and the else branch
			// depends on it.
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// The cast requires getImages to return an ArrayList; the same list feeds both the
		// long-press share data and the image strip below.
		final ArrayList<String> images = (ArrayList<String>) datas
				.get(position).getImages();

		// 长按事件，弹出分享窗口
		convertView
				.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						// Built at press time from the current entity, so the shared content
						// reflects changes made since the row was bound.
						SharedEntity mSharedEntity = new SharedEntity();
						// 关联ID
						mSharedEntity.setReleateID(datas.get(position).getID());
						mSharedEntity.setType("1");
						mSharedEntity.setmDescription(datas.get(position)
								.getWantContent());
						mSharedEntity.setmTitle("信息来源: "
								+ datas.get(position).getNickName());
						// Only the first image is shared, and only when it exists and is
						// non-empty; otherwise no image URL is set.
						if (images.size() > 0
								&& !StringUtils.isEmpty(images.get(0))) {
							mSharedEntity.setmImageUrl(images.get(0));
						}
						DialogHandlerServer.showWindowForLongClick(context,
								mSharedEntity, false);
						// Returning true consumes the long press so no normal click follows it.
						return true;
					}
				});

		String headIconUrl = datas.get(position).getHeadImg();
		ImageUtils.loadHeadIcon(context, headIconUrl, holder.issuer_head_icon);
		// 用户点击头像的事件响应
		holder.issuer_head_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stores the issuer's user id under "YouUserID" before switching to tab 5, so that
				// tab can read which user was tapped; context must be a MenuActivity.
				CacheUtils.putString(context, "YouUserID", datas
						.get(position).getUserId());
				((MenuActivity)context).setTabSelection(5);
			}
		});

		holder.issuer_name.setText(datas.get(position).getNickName());
		// INVISIBLE rather than GONE keeps the badge's space in the layout, so the name stays in
		// the same place in every row.
		if (datas.get(position).isAhthen()) {
			holder.issuer_v_icon.setVisibility(View.VISIBLE);
		} else {
			holder.issuer_v_icon.setVisibility(View.INVISIBLE);
		}

		// 赏金
		holder.reward_tv.setText(""
				+ datas.get(position).getShowReward());
		/**
		 * 判断该任务是否是可以多人执行的任务，是：显示已接单人数 <br>
		 * 否：隐藏掉多人接单的人数提示框
		 */
		if (datas.get(position).getbMultiAccept()) {
			// Example: getAcceptCnt 2 shows "2" followed by the accepted-count suffix.
			holder.accepter_num_tv.setVisibility(View.VISIBLE);
			holder.accepter_num_tv.setText(""
					+ datas.get(position).getAcceptCnt() + "人已接单");
		} else {
			holder.accepter_num_tv.setVisibility(View.GONE);
		}

		// 名额已满时显示已被接单的标识
		if (datas.get(position).getCanAcceptCnt() == 
				datas.get(position).getAcceptCnt()) {
			// Full means exact equality of the two counts: with getCanAcceptCnt 3 and getAcceptCnt
			// 3 the mark shows, and with 3 and 2 it is hidden.
			holder.status_icon.setVisibility(View.VISIBLE);
		} else {
			holder.status_icon.setVisibility(View.GONE);
		}

		// 名额没用完、role不为1且自己尚未接单时才显示抢单按钮
		if (datas.get(position).getCanAcceptCnt() == 
				datas.get(position).getAcceptCnt() || datas.get(position).getRole() == 1
				|| datas.get(position).isbAlreadyAccepted()) {
			// Hidden when any one of three conditions holds: slots full, getRole is 1, or this
			// user already accepted. Example: 3 slots, 2 accepted, role 0, not yet accepted gives
			// a visible button. After a successful antAcceptTaskUrl the count becomes 3 and
			// bAlreadyAccepted is true, so the next redraw hides it.
			holder.qiang_btn.setVisibility(View.GONE);
		} else {
			holder.qiang_btn.setVisibility(View.VISIBLE);
		}

		holder.issuer_contents.setText(datas.get(position).getWantContent());
		// 评论数
		holder.comment_numbers.setText(""
				+ datas.get(position).getCommentNum());
		// 评论的显示与隐藏
		if (datas.get(position).getCommentsIsShow().equals("1")) {
			// The open state is the string "1" on the entity, and any other value counts as
			// closed. Requesting focus puts the cursor in the comment box of the open row.
			holder.comment_icon.setImageResource(R.drawable.b_comnb);
			holder.comment_ll.setVisibility(View.VISIBLE);
			// 获得评论焦点
			holder.comment_content_et.setFocusable(true);
			holder.comment_content_et.setFocusableInTouchMode(true);
			holder.comment_content_et.requestFocus();
		} else {
			holder.comment_icon.setImageResource(R.drawable.b_comnw);
			holder.comment_ll.setVisibility(View.GONE);
		}
		// 设置评论列表listview
		CommentsListAdapter adapter = new CommentsListAdapter(context,
				datas.get(position).getCommentDatas(), position, this);
		// A new CommentsListAdapter is created on every bind over the entity's own comment list,
		// so comments added or sorted by the query and post methods appear the next time this row
		// is bound.
		holder.comments_lv.setAdapter(adapter);

		// 点击评论列表中的评论，记录评论者ID并切换标签页
		holder.comments_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3 is the row id reported by the comments adapter and is used directly as the
				// index into getCommentDatas. The commenter's id is then stored under "YouUserID"
				// and tab 5 is selected, as with the head icon.
				String userID = datas
						.get(position).getCommentDatas().get((int) arg3)
						.getUserID();

				CacheUtils.putString(context, "YouUserID", userID);
				
				((MenuActivity)context).setTabSelection(5);
			}
		});

		// Kept as final locals so the anonymous listeners below refer to the views from this bind.
		final ProgressBar progressBar = holder.comments_loading_progress;
		holder.comment_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing resets the paging cursor to "", so the next opening starts from the
				// first page and the query clears the old comments. Opening sets the flag and
				// fetches using whatever cursor is stored.
				if (datas.get(position).getCommentsIsShow()
						.equals("1")) {
					datas.get(position).setStartcommentid("");
					datas.get(position).setCommentsIsShow("0");
				} else {
					datas.get(position).setCommentsIsShow("1");
					// 查询该任务下的评论列表数据
					queryTaskCommentsUrl(
							datas.get(position).getID(),
							datas.get(position).getStartcommentid(), progressBar,
							position);
				}
				// Redraws at once so the section opens or closes before the request returns; the
				// query redraws again when its data arrives.
				notifyDataSetChanged();
			}
		});

		// 倒计时显示
		holder.remain_time.setText(StringUtils
				.getRemainTime(datas.get(position).getEndTime()));

		// 任务的截图图片加载到屏幕
		SharedEntity mSharedEntity = new SharedEntity();
		// 关联ID
		mSharedEntity.setReleateID(datas.get(position).getID());
		mSharedEntity.setType("1");
		mSharedEntity
				.setmDescription(datas.get(position).getWantContent());
		mSharedEntity.setmTitle("信息来源: "
				+ datas.get(position).getNickName());
		// Rebuilt here with the same values as the long-press handler and passed with the image
		// list to fill issuer_images_ll.
		if (images.size() > 0 && !StringUtils.isEmpty(images.get(0))) {
			mSharedEntity.setmImageUrl(images.get(0));
		}
		MyViewUtils
				.fillImageDataToLinearLayout(context, 1, mSharedEntity, false,
						images, holder.issuer_images_ll);

		// 是否还有更多评论数据，是：显示出更多的TextView ，否：设置为不显示
		if (datas.get(position).isbMoreCommentData()) {
			// The listener is set or cleared on every bind because the view may be recycled from a
			// row with different paging state. Clearing it keeps an old handler from loading
			// another task's comments.
			holder.more_btn.setVisibility(View.VISIBLE);
			holder.more_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Passes the stored cursor, which is non-empty after a first load, so the
					// query appends instead of clearing.
					queryTaskCommentsUrl(datas.get(position)
							.getID(), datas.get(position)
							.getStartcommentid(), progressBar, position);
				}
			});
		} else {
			holder.more_btn.setVisibility(View.INVISIBLE);
			holder.more_btn.setOnClickListener(null);
		}

		final EditText commentContent = holder.comment_content_et;
		holder.send_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isConformTheRulesThree gates both posting and accepting, and nothing is sent
				// when it fails. Blank or whitespace-only text only shows a toast.
				if (MyViewUtils.isConformTheRulesThree(context)) {
					if (!commentContent.getText().toString().trim().equals("")) {
						pubTaskCommentsUrl(datas.get(position).getID(),
								commentContent, progressBar, position);
					} else {
						Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		/**
		 * 抢单响应事件
		 */
		holder.qiang_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both checks must pass before the progress dialog opens; antAcceptTaskUrl's
				// callbacks close it.
				if (!MyViewUtils.isConformTheRulesThree(context)) {
					return;
				}
				if (!MyViewUtils.isBoundZfb(context)) {
					return ;
				}
				// 抢单
				DialogHandlerServer.showProgressDialog((BaseActivity) context, "正在抢单...");
				antAcceptTaskUrl(datas.get(position).getID(), position);
			}
		});
		
		return convertView;
	}

	/**
	 * 获取任务的评论
	 */
	public void queryTaskCommentsUrl(String taskid, final String startcommentid,
			final ProgressBar progressBar, final int position) {
		// The spinner belongs to the row bound when the request started. The failure, success,
		// server-error and JSONException paths below all hide it.
		progressBar.setVisibility(View.VISIBLE);
		String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/queryTaskComments";
		RequestParams params = new RequestParams();
		params.put("taskid", taskid);
		params.put("startcommentid", startcommentid); // 起始的评论id(首次进来没有起始评论id,都传"")
		params.put("showCount", "10"); // 每页显示的条数
		HttpUtil.get("post", url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Success needs status 0 and data.state true; otherwise data.value is shown as
					// the message. A missing key throws JSONException, which only hides the
					// spinner.
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
					if (status == 0 && state) {
						JSONObject valueObject = dataObject
								.getJSONObject("value");
						boolean bMoreData = valueObject
								.getBoolean("bMoreData");
						JSONArray listTalkCommentsArray = valueObject
								.getJSONArray("listTaskComments");
						// An empty page leaves the list and cursor untouched but still updates the
						// more flag and redraws.
						if (listTalkCommentsArray.length() > 0) {
							// 首次打开评论列表，清空以前的评论
							if (StringUtils.isEmpty(startcommentid)) {
								// An empty cursor marks a first load, so old comments are dropped
								// before appending; with a cursor the page is added to the
								// existing list.
								datas.get(position)
										.getCommentDatas().clear();
							}
							for (int i = 0; i < listTalkCommentsArray.length(); i++) {
								JSONObject listTalkCommentsObject = listTalkCommentsArray
										.getJSONObject(i);
								String NickName = listTalkCommentsObject
										.getString("NickName");
								String Content = listTalkCommentsObject
										.getString("Content");
								String ID = listTalkCommentsObject
										.getString("ID");
								String UserID = listTalkCommentsObject.getString("UserID"); // 评论者userid
								
								String CreateTime = listTalkCommentsObject
										.getString("CreateTime");
								CommentEntity comm = new CommentEntity();
								comm.setUserID(UserID);
								comm.setID(ID);
								comm.setCommentName(NickName);
								comm.setCommentContent(Content);
								comm.setCreateTime(StringUtils
										.getStringToDateLong(CreateTime));
								datas.get(position)
										.getCommentDatas().add(comm);
								// The cursor becomes the ID of the first comment in this page's
								// array, and the next query sends it as startcommentid.
								if (i == 0) {
									datas.get(position).setStartcommentid(ID);
								}
							}
						}
						datas.get(position)
								.setbMoreCommentData(bMoreData);
						// 评论条数多于记录的评论数时，调整评论数量
						if (datas.get(position).getCommentDatas().size() > datas.get(position).getCommentNum()) {
							// Example: a recorded count of 10 with 12 comments loaded raises the
							// count to 12; this step never lowers the count.
							datas.get(position).setCommentNum(datas.get(position).getCommentDatas().size());
						}
						// 对评论框的评论按时间排序,从小到大
						sortConversationByLastChatTime(
								datas.get(position).getCommentDatas());
						// 加载数据到界面
						notifyDataSetChanged();
					} else {
						Toast toast = Toast.makeText(context,
								dataObject.getString("value"),
								Toast.LENGTH_SHORT);
						toast.show();
					}
					progressBar.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Sorts the list in place by getCreateTime, oldest first, so pages appended in any order end
	 * up in time order.
	 */
	private void sortConversationByLastChatTime(
			List<CommentEntity> commentDatas) {
		Collections.sort(commentDatas, new Comparator<CommentEntity>() {
			@Override
			public int compare(CommentEntity arg0, CommentEntity arg1) {
				// Returns -1 when arg0 is earlier, 1 when later and 0 when equal.
				if (arg0.getCreateTime() == arg1.getCreateTime()) {
					return 0;
				} else if (arg1.getCreateTime() > arg0.getCreateTime()) {
					return -1;
				} else {
					return 1;
				}
			}
		});
	}

	/**
	 * 发布任务的评论到后台
	 * 
	 * @params taskID 任务id contentEdit 评论内容 progressBar 进度条
	 */
	public void pubTaskCommentsUrl(final String taskID,
			final EditText contentEdit, final ProgressBar progressBar,
			final int position) {
		// The content is read from the EditText when the request is built, so a retry after
		// re-login reads the box again.
		progressBar.setVisibility(View.VISIBLE);
		String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/PubTaskComments";
		RequestParams params = new RequestParams();
		params.put("taskID", taskID);
		params.put("content", contentEdit.getText().toString());
		HttpUtil.get("post", url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					/**
					 * 从服务器来的应答数据中获取status字段，判断是否是登陆超时错误，是：则重新登录， <br>
					 * 否：从应答数据中取出data字典，从data中取出state，判断接口返回的结果
					 */
					if (status == -1) {
						// A status of -1 means the session timed out. The spinner is hidden,
						// DataService.loginForOverTime runs, and on success the whole post is
						// repeated with the same arguments.
						progressBar.setVisibility(View.GONE);
						DataService.loginForOverTime(context,
								new LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											pubTaskCommentsUrl(taskID,
													contentEdit, progressBar,
													position);
										}
									}
								});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						// The posted comment is appended at the end with the current user's cached
						// "UserID", and the count goes up by one. Unlike the query, this step does
						// not sort or change the cursor.
						if (status == 0 && state) {
							JSONObject valueObject = dataObject
									.getJSONObject("value");
							JSONObject myCommentsObject = valueObject
									.getJSONObject("myComments");
							String ID = myCommentsObject.getString("ID");
							String NickName = myCommentsObject
									.getString("NickName");
							String Content = myCommentsObject
									.getString("Content");
							String CreateTime = myCommentsObject
									.getString("CreateTime");
							CommentEntity comm = new CommentEntity();
							comm.setUserID(CacheUtils.getString(context, "UserID"));
							comm.setID(ID);
							comm.setCommentName(NickName);
							comm.setCommentContent(Content);
							comm.setCreateTime(StringUtils
									.getStringToDateLong(CreateTime));
							datas.get(position)
									.getCommentDatas().add(comm);
							datas.get(position)
									.setCommentNum(datas.get(position)
											.getCommentNum() + 1);
							// 加载数据到界面
							notifyDataSetChanged();
							// 清空编辑框的内容
							contentEdit.setText("");
						} else {
							Toast toast = Toast.makeText(context,
									dataObject.getString("value"),
									Toast.LENGTH_SHORT);
							toast.show();
						}

						// Reached after both the success and the server-error branches; the
						// re-login branch already hid the spinner.
						progressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
				}

			}
		});
	}
	
	/**
	 * 抢单：蚂蚁接受任务
	 */
	public void antAcceptTaskUrl(final String taskID, final int position) {
		// There is no row spinner here; progress is shown by the dialog that qiang_btn's handler
		// opens.
		String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/AntAcceptTask";
		RequestParams params = new RequestParams();
		params.put("taskid", taskID);

		HttpUtil.get("post", url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
				DialogHandlerServer.closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					// On a session time-out the request is sent again after a successful re-login,
					// and the progress dialog stays open during that retry.
					if (status == -1) {
						DataService.loginForOverTime(context,
								new LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											antAcceptTaskUrl(taskID, position);
										}
									}
								});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							Toast.makeText(context, "任务已成功拿下!", Toast.LENGTH_SHORT).show();
							// Updates the entity locally instead of reloading. The count goes up
							// by one and the accepted flag is set, which hides qiang_btn and shows
							// status_icon if the count now equals the limit.
							datas.get(position)
									.setAcceptCnt(datas.get(position).getAcceptCnt() + 1);
							datas.get(position)
									.setbAlreadyAccepted(true);
							// 加载数据到界面
							notifyDataSetChanged();
						} else {
							Toast.makeText(context,
									dataObject.getString("value"),
									Toast.LENGTH_SHORT).show();
						}
						// Closed after both the success toast and the server-error toast.
						DialogHandlerServer.closeProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Caches the child views of one inflated row; each row's tag holds one instance.
	 */
	private class MyHolder {
		public TextView accepter_num_tv;
		public TextView reward_tv;
		public TextView qiang_btn;
		public EditText comment_content_et;
		public LinearLayout send_btn;
		public MyListView comments_lv;
		public TextView issuer_name;
		public ImageView issuer_v_icon;
		public TextView issuer_contents;
		public LinearLayout issuer_images_ll;
		public ImageView comment_icon;
		public TextView comment_numbers;
		public LinearLayout comment_btn;
		public ImageView issuer_head_icon;
		public ImageView status_icon;
		public TextView remain_time;
		public LinearLayout comment_ll;
		public ProgressBar comments_loading_progress;
		public TextView more_btn;
	}
}
