/*
 * Binds a list of tasks to rows that show the task text, images, reward, accepters, a status
 * badge, a deadline and a foldable comment thread, plus up to three action buttons chosen by the
 * task's status code. getView fills each row from the shared datas list and attaches click
 * handlers. Those handlers call queryTaskCommentsUrl and pubTaskCommentsUrl for comments, or go
 * through showWindowForHintTask and showWindowForEditText into HandlerServerUrl for cancel,
 * delete, republish, confirm and slot-cancel requests. Most successful replies change the
 * IssueTaskEntity at the row's position and then call notifyDataSetChanged, so the next getView
 * pass redraws the row from the changed data. A delete collapses the row with an animation and
 * removes the entry only when the animation ends.
 */
package dalvilor.asun.smoothly.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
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

import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivity;
import dalvilor.asun.smoothly.antpig.act.PublishAnpTaskPageActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AccepterEntity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.IssueTaskEntity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyListView;

/**
 * The adapter never copies the row data: it reads and changes the caller's IssueTaskEntity objects
 * in place, so the owning screen sees every status, comment and count change made here.
 */
public class IssueTaskListAdapter extends BaseAdapter {

	/**
	 * Must be a BaseActivity, because dialogs, progress dialogs and page transitions cast it to
	 * one. It must also be an AnpTaskManagerActivity when a delete can empty the list.
	 */
	Context context = null;
	/**
	 * Holds the caller's list itself, assigned in the constructor. Removals in deleteCell
	 * therefore shrink the owner's list too.
	 */
	List<IssueTaskEntity> datas = null;

	public IssueTaskListAdapter(Context context,
			List<IssueTaskEntity> listDatas) {
		this.context = context;
		this.datas = listDatas;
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
		// Row ids are simply positions, so an id means nothing once entries are removed or
		// reordered.
		return position;
	}

	/**
	 * Recycled rows keep the listeners and visibility of whatever task they last showed. For that
	 * reason every branch below sets visibility and handlers explicitly instead of relying on
	 * layout defaults.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		// Inflates the row and caches every child view in a MyHolder on first use. A recycled row
		// skips the findViewById calls.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.anp_helper_manager_list_item, null);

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
			holder.news_comment_icon = (ImageView) convertView
					.findViewById(R.id.news_comment_icon);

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

			holder.reward_tv = (TextView) convertView
					.findViewById(R.id.reward_tv);
			holder.accepter_num_tv = (TextView) convertView
					.findViewById(R.id.accepter_num_tv);
			holder.btn_one = (TextView) convertView.findViewById(R.id.btn_one);
			holder.btn_two = (TextView) convertView.findViewById(R.id.btn_two);
			holder.btn_three = (TextView) convertView
					.findViewById(R.id.btn_three);

			holder.accepter_lv = (MyListView) convertView
					.findViewById(R.id.accepter_lv);

			// Storing the holder as the tag lets the else branch recover the same child views when
			// this row is reused.
			convertView.setTag(holder);

		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// Captured so the delete path can later collapse exactly this row's view after the server
		// confirms the delete.
		final View nowView = convertView;

		// Read once at bind time. The badge, the remaining-time visibility and the button switch
		// below all branch on this snapshot.
		final int status = datas.get(position).getStatus();
		// Every row shows the same head image, read from the cache under the key "HeadImg", rather
		// than an image stored on the task.
		String headIcon = CacheUtils.getString(context, "HeadImg");
		ImageUtils.loadHeadIcon(context, headIcon, holder.issuer_head_icon);

		// The name and badge views are hidden but kept in the layout as INVISIBLE, so the row's
		// layout does not shift.
		holder.issuer_name.setVisibility(View.INVISIBLE);
		holder.issuer_v_icon.setVisibility(View.INVISIBLE);

		// Shows accepted versus allowed counts, for example acceptCnt 2 and canAcceptCnt 5 give
		// "2/5". The colour is reset each time because rows are recycled.
		holder.accepter_num_tv.setTextColor(Color.parseColor("#595757"));
		holder.accepter_num_tv.setVisibility(View.VISIBLE);
		holder.accepter_num_tv.setText("已接" + datas.get(position).getAcceptCnt()
				+ "/" + datas.get(position).getCanAcceptCnt() );

		// A multi-accept task lists its accepters only when at least one exists. Otherwise the
		// list is GONE so no space is left.
		if (datas.get(position).isbMultiAccept()) {
			List<AccepterEntity> accepters = datas.get(position)
					.getAccepters();
			if (accepters.size() > 0) {
				holder.accepter_lv.setVisibility(View.VISIBLE);
				AccepterListAdapter adapter = new AccepterListAdapter(context,
						accepters, position);
				holder.accepter_lv.setAdapter(adapter);
			} else {
				holder.accepter_lv.setVisibility(View.GONE);
			}

		} else {
			// A single-accept task shows its accepter list only when exactly one acceptance is
			// recorded, without checking the list's size.
			if (datas.get(position).getAcceptCnt() == 1) {
				List<AccepterEntity> accepters = datas.get(position)
						.getAccepters();
				holder.accepter_lv.setVisibility(View.VISIBLE);
				AccepterListAdapter adapter = new AccepterListAdapter(context,
						accepters, position);
				holder.accepter_lv.setAdapter(adapter);

			} else {
				holder.accepter_lv.setVisibility(View.GONE);
			}
		}

		holder.reward_tv.setText(datas.get(position).getShowReward() + "");
		holder.issuer_contents.setText(datas.get(position).getWantContent());

		// Assumes getImages returns an ArrayList; any other List implementation would throw
		// ClassCastException here.
		ArrayList<String> images = (ArrayList<String>) datas.get(position)
				.getImages();
		// 设置共享信息
		SharedEntity mSharedEntity = new SharedEntity();
		mSharedEntity.setReleateID(datas.get(position).getID());
		mSharedEntity.setType("1");
		mSharedEntity.setmDescription(datas.get(position).getWantContent());
		mSharedEntity.setmTitle("信息来源: 蚁猪帮");
		// The first image becomes the share thumbnail only when it exists and is non-empty. A task
		// without images is shared with text only.
		if (images.size() > 0 && !StringUtils.isEmpty(images.get(0))) {
			mSharedEntity.setmImageUrl(images.get(0));
		}
		// Fills the row's image strip and hands it the share entity built above.
		MyViewUtils.fillImageDataToLinearLayout(context, 1, mSharedEntity,
				false, images, holder.issuer_images_ll);

		holder.comment_numbers.setText(datas.get(position).getCommentNum()
				+ "");

		// The string flag "1" means the thread is expanded. The open state also gives the input
		// field focus so the user can type at once.
		if (datas.get(position).getCommentsIsShow().equals("1")) {
			holder.comment_icon.setImageResource(R.drawable.b_comnb);
			holder.comment_ll.setVisibility(View.VISIBLE);
			holder.comment_content_et.setFocusable(true);
			holder.comment_content_et.setFocusableInTouchMode(true);
			holder.comment_content_et.requestFocus();
		} else {
			holder.comment_icon.setImageResource(R.drawable.b_comnw);
			holder.comment_ll.setVisibility(View.GONE);
		}

		// The red dot follows the entity's unread flag, which the comment button clears.
		if (datas.get(position).isUnread()) {
			holder.news_comment_icon.setVisibility(View.VISIBLE);
		} else {
			holder.news_comment_icon.setVisibility(View.GONE);
		}
		// A fresh comments adapter is built on every bind, so the thread always reflects the
		// entity's current comment list. This adapter is passed in so the comment rows can refer
		// back to it.
		CommentsListAdapter adapter = new CommentsListAdapter(context,
				datas.get(position).getCommentDatas(), position, this);
		holder.comments_lv.setAdapter(adapter);

		// Opens the commenter's profile. The click's id is used as the index into this task's
		// comment list.
		holder.comments_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int itemPosition, long id) {

						// 查看个人信息
						Intent intent = new Intent(context,
								PersonalCardPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Reads datas at click time, not bind time, so it sees comments loaded
						// after the row was drawn.
						intent.putExtra("userID",
								datas.get(position)
										.getCommentDatas().get((int) id)
										.getUserID());
						context.startActivity(intent);
						((BaseActivity) context).overridePendingTransition(
								R.anim.right_in, R.anim.left_out);

					}
				});
		final ProgressBar progressBar = holder.comments_loading_progress;
		// Toggles the thread. Opening it fetches comments from the stored cursor. Closing it
		// resets the cursor to empty, so the next open starts again from the first page and clears
		// the old list.
		holder.comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (datas.get(position).getCommentsIsShow().equals("1")) {
					// An empty cursor makes queryTaskCommentsUrl clear the list before adding
					// results, so reopening never shows duplicated comments.
					datas.get(position).setStartcommentid("");
					datas.get(position).setCommentsIsShow("0");
				} else {
					datas.get(position).setCommentsIsShow("1");
					queryTaskCommentsUrl(datas.get(position).getID(), datas
							.get(position).getStartcommentid(), progressBar,
							position);
				}

				datas.get(position).setUnread(false);
				// Either way the unread dot is cleared and the whole list rebinds, which applies
				// the new expanded or collapsed state.
				IssueTaskListAdapter.this.notifyDataSetChanged();
			}

		});
		// 查看更多评论
		if (datas.get(position).isbMoreCommentData()) {
			// Shown only while the server reported more comments. Each tap loads the next page
			// from the entity's current cursor.
			holder.more_btn.setVisibility(View.VISIBLE);
			holder.more_btn
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							queryTaskCommentsUrl(datas.get(position).getID(),
									datas.get(position).getStartcommentid(),
									progressBar, position);
						}
					});
		} else {
			holder.more_btn.setVisibility(View.INVISIBLE);
			// The old listener is removed so a recycled row that has no more data cannot still
			// trigger a load for another task.
			holder.more_btn.setOnClickListener(null);
		}

		final EditText commentContent = holder.comment_content_et;

		holder.send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting is gated by MyViewUtils.isConformTheRulesThree. When it returns false,
				// nothing is sent and no message is shown here.
				Boolean bPub = MyViewUtils
						.isConformTheRulesThree(context);
				if (bPub) {
					// Whitespace-only input counts as empty and only produces a toast. The
					// untrimmed text is what gets sent.
					if (!commentContent.getText().toString().trim()
							.equals("")) {
						pubTaskCommentsUrl(
								datas.get(position).getID(), commentContent,
								progressBar, position);
					} else {
						Toast.makeText(context, "评论内容不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// Chooses the badge image for the status: 0 uses one image, 5, 12 and 30 another, 2, 6, 7,
		// 10 and 11 a third, 8 and 20 a fourth, 9 and 40 a fifth. Any other code hides the badge.
		if (status == 0) {
			// 未付款
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_ldzf);
		} else if (status == 5 || status == 12 || status == 30) {
			// 任务完成
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lywc);

		} else if (status == 2 || status == 6 || status == 7 || status == 10
				|| status == 11) {
			// 猪过期
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lygq);
		} else if (status == 8 || status == 20) {
			// 猪取消
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lyqx);
		} else if (status == 9 || status == 40) {
			// 任务拒绝
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lyjy);

		} else {
			holder.status_icon.setVisibility(View.GONE);
		}

		// 剩余时间
		if (status == 0 || status == 1 || status == 3 || status == 4) {
			// The countdown appears only for statuses 0, 1, 3 and 4, computed from the entity's
			// end time by StringUtils.getRemainTime.
			holder.remain_time.setVisibility(View.VISIBLE);
			holder.remain_time.setText(StringUtils.getRemainTime(datas.get(
					position).getEndTime()));
		} else {
			holder.remain_time.setVisibility(View.GONE);

		}

		// Sets which of the three buttons appear and what they do for each status. Status codes
		// not listed here leave the buttons as they were.
		switch (status) {
		case 0:// 待支付
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.VISIBLE);
			holder.btn_three.setVisibility(View.GONE);
			holder.btn_one.setText("继续支付");
			holder.btn_two.setText("删除");

			// Resumes payment for this task through the shared payment window, passing 1 and the
			// task id.
			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String ID = datas.get(position).getID();
					DialogHandlerServer.showWindowForPay(context, 1, ID);
				}
			});

			holder.btn_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 2 asks for confirmation and then sends the HideMyTask request, which
					// removes the row.
					showWindowForHintTask(2, position, nowView);
				}
			});

			break;
		case 1:// 待接（已支付，未接单）
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			// For status 1 the only action is cancel, confirmed through the type 1 dialog.
			holder.btn_one.setText("取消");

			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindowForHintTask(1, position, nowView);
				}
			});
			break;
		case 2: // 已取消
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.VISIBLE);
			holder.btn_three.setVisibility(View.GONE);
			holder.btn_one.setText("取消");
			holder.btn_two.setText("重新发布");
			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindowForHintTask(1, position, nowView);
				}
			});
			// Republishing asks for a new duration in hours before the RepublishTask request is
			// sent.
			holder.btn_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/RepublishTask";
					showWindowForEditText(url, position, datas.get(position)
							.getID());
				}
			});
			break;
		case 3: // 待完成
			holder.btn_one.setVisibility(View.GONE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			// Statuses 3, 5, 6, 8, 9 and 12 show no action buttons.
			break;
		case 4:// 已接
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			holder.btn_one.setText("取消未接");
			// Cancels the unfilled slots at once, with no confirmation dialog. On success the task
			// moves to status 3 with its allowed count lowered to the accepted count.
			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/CancelUnacceptMultiTask";
					HandlerServerUrl(url, position, nowView, datas.get(position)
							.getID(), "");
				}
			});
			break;
		case 5: // 已完成
			holder.btn_one.setVisibility(View.GONE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			break;
		case 6:// 已取消
			holder.btn_one.setVisibility(View.GONE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			break;
		case 7:// 过期，无人接单时可取消
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			// An expired task that has accepters offers no action. Only one without accepters can
			// be cancelled.
			if (datas.get(position).getAccepters().size() > 0) {
				holder.btn_one.setVisibility(View.GONE);

			} else {
				holder.btn_one.setVisibility(View.VISIBLE);
				holder.btn_one.setText("取消");
				holder.btn_one.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showWindowForHintTask(1, position, nowView);
					}
				});
			}
			break;
		case 8: // 猪取消
			holder.btn_one.setVisibility(View.GONE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			break;
		case 9:// 任务拒绝
			holder.btn_one.setVisibility(View.GONE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			break;

		case 10:// 过期(猪过期，可编辑)
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.VISIBLE);
			holder.btn_three.setVisibility(View.GONE);
			holder.btn_one.setText("删除");
			holder.btn_two.setText("重新发布");

			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindowForHintTask(2, position, nowView);
				}
			});
			holder.btn_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/RepublishTask";
					showWindowForEditText(url, position, datas.get(position)
							.getID());
				}
			});
			break;
		case 11:// 过期（猪过期，可取消）
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			holder.btn_one.setText("取消");

			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindowForHintTask(1, position, nowView);
				}
			});
			break;
		case 12:// 完成（不可编辑）
			holder.btn_one.setVisibility(View.GONE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			break;
		case 20:// 取消(猪取消，可再次发布)
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.VISIBLE);
			holder.btn_three.setVisibility(View.GONE);
			holder.btn_one.setText("删除");
			holder.btn_two.setText("再次发布");

			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindowForHintTask(2, position, nowView);
				}
			});
			holder.btn_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Republishing opens the publish screen with the task's text, images, reward
					// and allowed count, so a new task is created from it rather than the old one
					// being changed.
					Intent direct = new Intent(context,
							PublishAnpTaskPageActivity.class);
					direct.putExtra("taskcontent", datas.get(position)
							.getWantContent());
					direct.putStringArrayListExtra("imgList",
							(ArrayList<String>) datas.get(position)
									.getImages());
					direct.putExtra("reward", datas.get(position)
							.getShowReward());
					direct.putExtra("canAcceptCnt", datas.get(position)
							.getCanAcceptCnt());
					context.startActivity(direct);
					((BaseActivity) context).overridePendingTransition(
							R.anim.right_in, R.anim.left_out);
				}
			});
			break;
		case 30:// 确定完成(可再次发布)
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.VISIBLE);
			holder.btn_three.setVisibility(View.GONE);
			holder.btn_one.setText("删除");
			holder.btn_two.setText("再次发布");

			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindowForHintTask(2, position, nowView);
				}
			});

			holder.btn_two.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent direct = new Intent(context,
							PublishAnpTaskPageActivity.class);
					direct.putExtra("taskcontent", datas.get(position)
							.getWantContent());
					direct.putStringArrayListExtra("imgList",
							(ArrayList<String>) datas.get(position)
									.getImages());
					direct.putExtra("reward", datas.get(position)
							.getShowReward());
					direct.putExtra("canAcceptCnt", datas.get(position)
							.getCanAcceptCnt());
					context.startActivity(direct);
					((BaseActivity) context).overridePendingTransition(
							R.anim.right_in, R.anim.left_out);
				}
			});
			break;
		case 40:
			// 任务拒绝，可删除
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.GONE);
			holder.btn_three.setVisibility(View.GONE);
			holder.btn_one.setText("删除");

			holder.btn_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showWindowForHintTask(2, position, nowView);
				}
			});
			break;
		}
		return convertView;
	}

	// 查询任务评论
	public void queryTaskCommentsUrl(String taskid, String startcommentid,
			final ProgressBar progressBar, final int position) {
		// The row's spinner is shown until the reply or failure arrives. Every exit path below
		// hides it again.
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("taskid", taskid);
		// The cursor is a comment ID. Empty means "from the start", and the first ID of each page
		// becomes the next cursor.
		params.put("startcommentid", startcommentid);
		// Requests pages of up to ten comments.
		params.put("showCount", "10");
		String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/queryTaskComments";
		// The "post" argument and the URL come from HttpUtil's signature. The method name does not
		// decide the request type here.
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
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
					// Both the top-level status 0 and the data's state flag must be set. Otherwise
					// the server's value string is shown as a toast.
					if (status == 0 && state) {
						JSONObject valueObject = dataObject
								.getJSONObject("value");
						boolean bMoreData = valueObject
								.getBoolean("bMoreData");
						JSONArray listTalkCommentsArray = valueObject
								.getJSONArray("listTaskComments");
						if (listTalkCommentsArray.length() > 0) {

							if (StringUtils.isEmpty(startcommentid)) {
								// 为空的时候 删除数据重新加
								datas.get(position).getCommentDatas().clear();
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
								String UserID = listTalkCommentsObject
										.getString("UserID");
								String CreateTime = listTalkCommentsObject
										.getString("CreateTime");

								CommentEntity comm = new CommentEntity();
								comm.setUserID(UserID);
								comm.setID(ID);
								comm.setCommentName(NickName);
								comm.setCommentContent(Content);
								comm.setCreateTime(StringUtils
										.getStringToDateLong(CreateTime));

								datas.get(position).getCommentDatas()
										.add(comm);
								// The first comment of each page becomes the cursor. For example,
								// a page with IDs 57, 56 and 55 stores 57 for the next "more" tap.
								if (i == 0) {
									datas.get(position).setStartcommentid(ID);
								}
							}
						}
						// Stored even when the page is empty, so the more button disappears once
						// the server reports no further data.
						datas.get(position).setbMoreCommentData(bMoreData);

						// The count only grows here. For example, commentNum 3 with 12 loaded
						// comments becomes 12, but 20 with 12 loaded stays 20.
						if (datas.get(position).getCommentDatas().size() > datas
								.get(position).getCommentNum()) {
							datas.get(position).setCommentNum(
									datas.get(position).getCommentDatas()
											.size());
						}

						// Re-sorts the whole list after each page so newly added older comments
						// fall into time order before the rebind.
						sortConversationByLastChatTime(datas.get(position)
								.getCommentDatas());

						IssueTaskListAdapter.this.notifyDataSetChanged();

					} else {
						Toast.makeText(context, dataObject.getString("value"),
								Toast.LENGTH_SHORT).show();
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
	 * Sorts in place by createTime, ascending, so the oldest comment comes first. For example,
	 * times 300, 100 and 200 become 100, 200, 300. Equal times compare as 0.
	 */
	private void sortConversationByLastChatTime(List<CommentEntity> list) {
		Collections.sort(list, new Comparator<CommentEntity>() {

			@Override
			public int compare(CommentEntity lhs, CommentEntity rhs) {
				// The times are compared with == and >, which works because getCreateTime values
				// are compared as numbers. Subtraction is avoided, so large gaps cannot overflow
				// the int result.
				if (lhs.getCreateTime() == rhs.getCreateTime()) {
					return 0;
				} else if (rhs.getCreateTime() > lhs.getCreateTime()) {
					return -1;
				} else {
					return 1;
				}
			}
		});

	}

	// 发布任务评论
	public void pubTaskCommentsUrl(final String taskID,
			final EditText contentEdit, final ProgressBar progressBar,
			final int position) {
		// The EditText itself is passed rather than its text, so a retry after re-login reads
		// whatever the field holds at that moment.
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("taskID", taskID);
		// Sends the untrimmed text even though the caller checked a trimmed copy.
		params.put("content", contentEdit.getText().toString());
		String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/PubTaskComments";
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

					// Status -1 stops the spinner, runs the re-login flow, and on success repeats
					// the same call with the same arguments.
					if (status == -1) {
						progressBar.setVisibility(View.GONE);
						// 登录过期
						DataService.loginForOverTime(context,
								new DataService.LoginListener() {

									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											// The retry shows its own spinner again. A failed
											// re-login simply leaves the comment unsent.
											pubTaskCommentsUrl(taskID,
													contentEdit, progressBar,
													position);
										}
									}
								});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");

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
							// The server reply carries no user id for the new comment, so the id
							// is taken from the cached "UserID" value.
							comm.setUserID(CacheUtils.getString(context, "UserID"));
							comm.setID(ID);
							comm.setCommentName(NickName);
							comm.setCommentContent(Content);
							comm.setCreateTime(StringUtils
									.getStringToDateLong(CreateTime));

							// Appended without re-sorting, so the new comment shows last. The
							// count rises by one and the input is cleared only after this success.
							datas.get(position).getCommentDatas().add(comm);
							datas.get(position).setCommentNum(
									datas.get(position).getCommentNum() + 1);

							IssueTaskListAdapter.this.notifyDataSetChanged();
							progressBar.setVisibility(View.GONE);
							contentEdit.setText("");

						} else {
							Toast.makeText(context,
									dataObject.getString("value"),
									Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
				}

			}
		});

	}

	public void HandlerServerUrl(String url, final int position,
			final View nowView, final String taskid, final String endTime) {
		// The toast text and the request parameters are chosen by comparing url with five fixed
		// endpoints. An unknown url sends empty parameters with an empty hint.
		String showHint = "";
		RequestParams params = new RequestParams();
		// Captures the entity object now, so the delete path removes the right task even if
		// positions have shifted by the time the animation ends.
		final IssueTaskEntity entry = datas.get(position);
		if (url.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/HideMyTask")) {

			params.put("taskid", taskid);
			params.put("bSubTask", 0);
			params.put("bPig", 1);
			showHint = "正在删除任务...";

		} else if (url
				.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/CancelByPig")) {

			params.put("taskid", taskid);
			params.put("bSubTask", 0);
			showHint = "正在取消任务...";

		} else if (url
				.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/RepublishTask")) {

			params.put("taskid", taskid);
			params.put("endtime", StringUtils.getTimeAddHH(Float.parseFloat(endTime)));
			showHint = "正在延期...";

		} else if (url
				.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/ConfirmTaskFinish")) {

			params.put("taskid", taskid);
			params.put("bSubTask", 0);
			showHint = "正在确定完成...";

		} else if (url
				.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/CancelUnacceptMultiTask")) {

			params.put("taskid", taskid);
			showHint = "正在取消未接名额...";

		}

		// The blocking progress dialog is closed on failure, on status -1, and after the success
		// or error branch.
		DialogHandlerServer.showProgressDialog((BaseActivity) context, showHint);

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

					// Re-login and a retry with the same url, position, view, id and hours,
					// mirroring the comment posting path.
					if (status == -1) {
						DialogHandlerServer.closeProgressDialog();
						// 登录过期
						DataService.loginForOverTime(context,
								new DataService.LoginListener() {

									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											// On retry the whole request, including the progress
											// dialog, runs again.
											HandlerServerUrl(url, position,
													nowView, taskid, endTime);
										}
									}
								});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							if (url.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/HideMyTask")) {
								// 已删除
								Toast.makeText(context, "已删除",
										Toast.LENGTH_SHORT).show();
								// The row is removed only after its collapse animation ends, so
								// nowView must be the live row view for this entry.
								deleteCell(nowView, entry);

							} else if (url
									.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/CancelByPig")) {
								// A cancel with a pig reward of zero becomes status 20, which
								// offers delete and publish again. Any other reward gives status
								// 8, which has no buttons.
								if (datas.get(position).getPigPayReward() == 0) {
									datas.get(position).setStatus(20);
								} else {
									datas.get(position).setStatus(8);
								}

								Toast.makeText(context, "已取消",
										Toast.LENGTH_SHORT).show();

								IssueTaskListAdapter.this.notifyDataSetChanged();

							} else if (url
									.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/RepublishTask")) {
								Toast.makeText(context, "已延期", Toast.LENGTH_SHORT)
										.show();
								// endTime here holds the hours typed in the dialog, for example
								// "12.0". getTimeAddHH turns it into the new end time sent earlier
								// and stored locally.
								datas.get(position).setEndTime(StringUtils.getTimeAddHH(Float.parseFloat(endTime)));
								// Republishing moves status 10 back to 0 and status 2 back to 1.
								// Other statuses keep their code and only get the new end time.
								if (datas.get(position).getStatus() == 10) {
									// 过期后的再发布
									datas.get(position).setStatus(0);
								} else if (datas.get(position).getStatus() == 2) {
									datas.get(position).setStatus(1);
								}
								IssueTaskListAdapter.this.notifyDataSetChanged();

							} else if (url
									.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/ConfirmTaskFinish")) {
								// 确定完成
								if (datas.get(position).getShowReward() == 0) {
									// A zero shown reward confirms as status 30, which can be
									// published again. Any other reward becomes status 5.
									datas.get(position).setStatus(30);
								} else {
									datas.get(position).setStatus(5);
								}
								Toast.makeText(context, "已确定完成",
										Toast.LENGTH_SHORT).show();

								IssueTaskListAdapter.this.notifyDataSetChanged();

							} else if (url
									.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/CancelUnacceptMultiTask")) {
								// 已取消未接名额
								// 这个情况下已接单数=可接单
								datas.get(position).setStatus(3);
								// Lowers the allowed count to the accepted count. For example, 2
								// of 5 becomes 2 of 2, so the row no longer offers open slots.
								datas.get(position).setCanAcceptCnt(
										datas.get(position).getAcceptCnt());

								Toast.makeText(context, "已取消未接名额",
										Toast.LENGTH_SHORT).show();

								IssueTaskListAdapter.this.notifyDataSetChanged();

							}

						} else {
							Toast.makeText(context,
									dataObject.getString("value"),
									Toast.LENGTH_SHORT).show();
						}

						// The dialog is closed here for both success and server error replies.
						DialogHandlerServer.closeProgressDialog();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 延期 编辑延期时间
	 */
	public void showWindowForEditText(String url, final int position,
			final String taskid) {
		// The dialog is only shown if the activity is still alive, yet its window is configured
		// either way.
		final AlertDialog dlog = new AlertDialog.Builder(
				((BaseActivity) context)).create();
		if (!((BaseActivity) context).isFinishing()) {
			dlog.show();
		}
		WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
		// The dialog width is the value StringUtils.getSwidth returns minus 80, while the height
		// wraps its content.
		lp.width = StringUtils.getSwidth(context) - 80;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dlog.getWindow().setAttributes(lp);

		View view = ((BaseActivity) context).getLayoutInflater().inflate(
				R.layout.show_windows_for_yanqitime_layout, null);

		TextView no_agreen_btn = (TextView) view
				.findViewById(R.id.no_agreen_btn);
		TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);

		final EditText edit_content = (EditText) view
				.findViewById(R.id.edit_content);

		no_agreen_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlog.cancel();
			}
		});

		agreen_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converts the typed hours into the duration for RepublishTask.
				String remainTime = edit_content.getText().toString().trim();
				// Empty input or a lone "." is turned into "0", so it parses without error and
				// then fails the range check below.
				if (remainTime.equals("") || remainTime.equals(".")) {
					remainTime = "0";
				}

				float remainTimeFloat = Float.parseFloat(remainTime);

				// Accepts 1 to 36 hours inclusive. For example, "12" passes as 12.0, "0.5" or "40"
				// only show the range toast, and the dialog stays open.
				if (remainTimeFloat >=1 && remainTimeFloat <=36) {
					// The row view is passed as null because only the HideMyTask path uses it. The
					// hours travel as the float's string form, for example "12.0".
					HandlerServerUrl(
							"https://203.0.113.10:806/AntWithPig/PurpleTask/RepublishTask",
							position, null, taskid, remainTimeFloat + "");
					dlog.cancel();
				} else {
					Toast.makeText(context, "任务时间取值在1-36小时之间", Toast.LENGTH_SHORT).show();
				}

			}

		});

		// 让对话框中的输入框可以弹出软键盘
		dlog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		dlog.setCanceledOnTouchOutside(true);
		dlog.getWindow().setContentView(view);
	}

	/**
	 * Collapses the row first and removes the entity in the animation's end callback, so the list
	 * rebinds only after the row has visually closed.
	 */
	private void deleteCell(final View nowView, final IssueTaskEntity entry) {
		Animation.AnimationListener al = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The item is removed only after the animation, so the collapsing row still maps
				// to its data while it runs. The entry is removed as itself, so rows removed
				// meanwhile do not shift it.
				datas.remove(entry);
				IssueTaskListAdapter.this.notifyDataSetChanged();
				// When the last task is removed, the host activity's page counter is reset to 1
				// and it reloads its own task list from the start.
				if (datas.size() == 0) {
					((AnpTaskManagerActivity) context).page2 = 1;
					((AnpTaskManagerActivity) context).queryMyOwnTaskUrl();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(nowView, al);
	}

	private void collapse(final View nowView,
			Animation.AnimationListener al) {
		// The measured height is captured before the animation. The row must have been laid out,
		// or the height is 0 and it collapses instantly.
		final int initialHeight = nowView.getMeasuredHeight();

		Animation anim = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The height shrinks linearly with the interpolated time. For example, initial 200
				// gives 100 at 0.5 and 0 at 1.0, with requestLayout applying each step.
				nowView.getLayoutParams().height = initialHeight
						- (int) (initialHeight * interpolatedTime);
				nowView.requestLayout();

			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		// The collapse takes 500 ms, after which the listener removes the entity.
		anim.setDuration(500);

		nowView.startAnimation(anim);
	}

	/**
	 * Caches a row's child views so getView can rebind a recycled row without looking each one up
	 * again.
	 */
	private class MyHolder {

		ImageView issuer_head_icon, issuer_v_icon, status_icon;

		TextView issuer_name;

		TextView issuer_contents;

		LinearLayout issuer_images_ll;

		LinearLayout comment_btn;

		// 评论图标
		ImageView comment_icon, news_comment_icon;

		// 评论数、任务结束剩余时间
		TextView comment_numbers, remain_time;

		// 评论模块
		LinearLayout comment_ll;

		MyListView comments_lv;

		// 回复
		LinearLayout send_btn;
		EditText comment_content_et;

		TextView more_btn;

		ProgressBar comments_loading_progress;

		TextView reward_tv;

		TextView btn_one, btn_two, btn_three;

		// 接单信息
		TextView accepter_num_tv;

		MyListView accepter_lv;

	}

	/**
	 * 取消 删除 提示
	 * 
	 * @param type
	 *            1.取消 2.删除
	 */
	public void showWindowForHintTask(final int type, final int position,
			final View nowView) {
		// Shared confirmation dialog. Type 1 leads to CancelByPig and type 2 to HideMyTask, and
		// any other type shows no hint and sends nothing.
		final AlertDialog dlog = new AlertDialog.Builder(
				((BaseActivity) context)).create();
		if (!((BaseActivity) context).isFinishing()) {
			dlog.show();
		}
		WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
		lp.width = StringUtils.getSwidth(context) - 80;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dlog.getWindow().setAttributes(lp);

		View view = ((BaseActivity) context).getLayoutInflater().inflate(
				R.layout.show_windows_for_hint_dialog_layout, null);
		TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
		TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn);
		TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);

		// Only the hint text differs between the two types; the layout and buttons are the same.
		if (type == 1) {
			hint_tv.setText("确定要取消该任务?");

		} else if (type == 2) {
			hint_tv.setText("确定要删除该任务?");
		}

		agreen_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task id is read from datas when the user confirms, so the entry at this
				// position at that moment is the one affected.
				if (type == 1) {
					HandlerServerUrl(
							"https://203.0.113.10:806/AntWithPig/PurpleTask/CancelByPig",
							position, nowView,
							datas.get(position).getID(), "");

				} else if (type == 2) {
					HandlerServerUrl(
							"https://203.0.113.10:806/AntWithPig/PurpleTask/HideMyTask",
							position, nowView,
							datas.get(position).getID(), "");
				}
				// The dialog closes right away; progress and the result are then shown by
				// HandlerServerUrl's own dialog and toasts.
				dlog.cancel();
			}
		});

		no_agreen_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlog.cancel();
			}
		});

		dlog.setCanceledOnTouchOutside(true);
		dlog.getWindow().setContentView(view);
	}
}
