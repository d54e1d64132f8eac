/*
 * Binds a list of PersonalHomeDataModel posts to feed rows, each showing text, images, like and
 * comment counts, a time, and a comment panel that opens and closes. Row actions call server
 * endpoints through HttpUtil: load a page of comments, post a comment, like or unlike, delete the
 * post, and delete one's own comment. On success each handler changes the shared datas entry and
 * calls notifyDataSetChanged, so getView rebinds the row from the model. Per-row UI state lives in
 * the model, not in the views: whether the panel is open, the reply target, the paging cursor and
 * the unread flag. When a response has status -1, the handler runs DataService.loginForOverTime
 * and repeats the same request if login succeeds.
 */
package dalvilor.asun.smoothly.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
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

import dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalHomePageActivity;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.PersonalHomeDataModel;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

public class PersonalHomePageListAdapter extends BaseAdapter {
	/**
	 * Used to inflate views and show toasts. It is also cast to BaseActivity, MenuActivity or
	 * PersonalHomePageActivity depending on the action, so those paths need the matching activity
	 * type.
	 */
	Context context = null;
	/**
	 * The caller's list is stored by reference, so the network callbacks here change the same list
	 * the caller holds.
	 */
	List<PersonalHomeDataModel> datas = null;

	public PersonalHomePageListAdapter(Context context,
			List<PersonalHomeDataModel> datas) {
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
		// The position is used as the id, so ids move when a post is removed and are not stable.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		// View-holder pattern: the findViewById lookups run only when a row is first inflated, and
		// recycled rows get their holder back from the tag.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_home_list_item, null);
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
			holder.status_icon = (ImageView) convertView
					.findViewById(R.id.status_icon);
			holder.comment_numbers = (TextView) convertView
					.findViewById(R.id.comment_numbers);

			holder.praise_btn = (LinearLayout) convertView
					.findViewById(R.id.praise_btn);
			holder.praise_icon = (ImageView) convertView
					.findViewById(R.id.praise_icon);
			holder.praise_numbers = (TextView) convertView
					.findViewById(R.id.praise_numbers);
			holder.issuer_time = (TextView) convertView
					.findViewById(R.id.issuer_time);

			holder.comment_ll = (LinearLayout) convertView
					.findViewById(R.id.comment_ll);

			holder.comments_ll = (LinearLayout) convertView
					.findViewById(R.id.comments_ll);
			holder.more_btn = (TextView) convertView
					.findViewById(R.id.more_btn);
			holder.comment_content_et = (EditText) convertView
					.findViewById(R.id.comment_content_et);
			holder.send_btn = (LinearLayout) convertView
					.findViewById(R.id.send_btn);
			holder.comments_loading_progress = (ProgressBar) convertView
					.findViewById(R.id.comments_loading_progress);
			holder.delete_btn = (TextView) convertView
					.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// The row view is captured so that the delete path can collapse this exact view with an
		// animation.
		final View nowView = convertView;

		// An empty text body hides the view instead of leaving a blank gap.
		if (StringUtils.isEmpty(datas.get(position).getTalkContent())) {
			holder.issuer_contents.setVisibility(View.GONE);
		} else {
			holder.issuer_contents.setVisibility(View.VISIBLE);
			holder.issuer_contents.setText(datas.get(position)
					.getTalkContent());
		}

		holder.comment_numbers.setText(datas.get(position).getCommentNum() + "");
		holder.praise_numbers.setText(datas.get(position).getLikeNum() + "");

		// The panel-open flag is the string "1" or "0". When it is open, the input field gets
		// focus each time the row is bound.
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

		if (datas.get(position).isUnread()) {
			holder.news_comment_icon.setVisibility(View.VISIBLE);
		} else {
			holder.news_comment_icon.setVisibility(View.GONE);
		}

		// A state of 1 shows the status icon, and every other value hides it.
		if (datas.get(position).getState() == 1) {
			holder.status_icon.setVisibility(View.VISIBLE);
		} else {
			holder.status_icon.setVisibility(View.GONE);
		}

		String commentObjectID = datas.get(position).getCommentObjectID();

		// With no reply target the hint is a plain comment prompt. Otherwise it names the user
		// being replied to, who is set through setCommentsObject.
		if (StringUtils.isEmpty(commentObjectID)) {
			holder.comment_content_et.setHint("评论");
		} else {
			holder.comment_content_et.setHint("回复 "
					+ datas.get(position).getCommentObjectName());
		}

		//填充评论数据信息
		fillCommentsData(holder.comments_ll, position);

		// A final copy is kept so the click listeners and network callbacks can hide this row's
		// spinner.
		final ProgressBar progressBar = holder.comments_loading_progress;

		// 按下评论按钮
		holder.comment_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press clears any reply target, so reopening the panel starts a plain
				// comment.
				datas.get(position).setCommentObjectID("");
				datas.get(position).setCommentObjectName("");
				// Closing the panel resets the paging cursor to "". The next open then loads the
				// first page, and queryTalkCommentsUrl clears the old list before adding to it.
				if (datas.get(position).getCommentsIsShow().equals("1")) {
					datas.get(position).setStartcommentid("");
					datas.get(position).setCommentsIsShow("0");
				} else {
					datas.get(position).setCommentsIsShow("1");
					queryTalkCommentsUrl(datas.get(position).getID(), datas
							.get(position).getStartcommentid(), progressBar,
							position);
				}
				// Opening or closing the panel marks the post as read and hides the new-comment
				// badge on the rebind.
				datas.get(position).setUnread(false);
				notifyDataSetChanged();
			}
		});

		// The listener is chosen by the current like state: a liked post sends the recall request
		// and an unliked one sends the like request. HandlerUrl then flips the state and the
		// count.
		if (datas.get(position).isbUserLiked()) {
			holder.praise_icon.setImageResource(R.drawable.b_zanb);
			holder.praise_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MyViewUtils.isConformTheRulesThree(context)) {
						// 发送取消点赞请求
						HandlerUrl(
								"https://203.0.113.10:806/AntWithPig/PigStyTalk/RecallLike",
								datas.get(position).getID(), position, nowView);
					}
				}
			});
		} else {
			holder.praise_icon.setImageResource(R.drawable.b_zanw);
			holder.praise_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MyViewUtils.isConformTheRulesThree(context)) {
						// 发送点赞请求
						HandlerUrl(
								"https://203.0.113.10:806/AntWithPig/PigStyTalk/TalkILike",
								datas.get(position).getID(), position, nowView);
					}
				}
			});
		}

		holder.issuer_time.setText(StringUtils.getMsgCenterTime(datas.get(
				position).getCreateTime()));

		// The image list drives both the share image and the image strip below.
		ArrayList<String> images = (ArrayList<String>) datas.get(position)
				.getImages();

		// 分享数据模型创建
		SharedEntity mSharedEntity = new SharedEntity();
		// Share data is built on every bind: type "0", the post id in both id fields, and the
		// poster's nickname in the title.
		mSharedEntity.setReleateID(datas.get(position).getID());
		mSharedEntity.setType("0");
		mSharedEntity.setmDescription(datas.get(position).getTalkContent());
		mSharedEntity.setmTitle("信息来源: " + datas.get(position).getNickName());
		mSharedEntity.setmSSID(datas.get(position).getID());

		// The first image becomes the share image only if the list has one and it is not empty.
		if (images.size() > 0 && !StringUtils.isEmpty(images.get(0))) {
			mSharedEntity.setmImageUrl(images.get(0));
		}

		MyViewUtils.fillImageDataToLinearLayout(context, 2, mSharedEntity, true,
				images, holder.issuer_images_ll);

		// The more button loads the next page, using the cursor that the last query stored.
		if (datas.get(position).isbMoreCommentData()) {
			holder.more_btn.setVisibility(View.VISIBLE);
			holder.more_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					queryTalkCommentsUrl(datas.get(position).getID(), datas
							.get(position).getStartcommentid(), progressBar,
							position);
				}
			});
		} else {
			// INVISIBLE keeps the button's space in the layout. The listener is cleared so a
			// recycled row cannot load comments for another post.
			holder.more_btn.setVisibility(View.INVISIBLE);
			holder.more_btn.setOnClickListener(null);
		}

		final EditText commentContent = holder.comment_content_et;

		// Listeners are set again on every bind, because a recycled view still holds listeners
		// tied to its old position.
		holder.send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyViewUtils.isConformTheRulesThree(context)) {
					// Blank or whitespace-only input is refused with a toast and no request is
					// sent.
					if (!commentContent.getText().toString().trim().equals("")) {
						PubTalkCommentsV2Url(datas.get(position).getID(), datas
								.get(position).getCommentObjectID(),
								commentContent, progressBar, position);
					} else {
						Toast.makeText(context, "评论内容不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Only posts the model marks as handleable get a delete button, and pressing it opens a
		// confirmation dialog.
		if (datas.get(position).isCanHandle()) {
			holder.delete_btn.setVisibility(View.VISIBLE);
			holder.delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWindowForHintTask(position, nowView);
				}
			});
		} else {
			holder.delete_btn.setVisibility(View.GONE);
			holder.delete_btn.setOnClickListener(null);
		}
		return convertView;
	}

	// 填充评论数据信息
	private void fillCommentsData(LinearLayout comments_ll, final int position) {
		// Rebuilds the comment rows from the model each time. Each comment becomes a horizontal
		// row: a colored name label, then the content in grey.
		final List<CommentEntity> commentsData = datas.get(position)
				.getCommentDatas();
		if (commentsData.size() > 0) {
			comments_ll.setVisibility(View.VISIBLE);
		} else {
			comments_ll.setVisibility(View.GONE);
		}
		// Recycled rows still hold the comment views of their previous post, so the children must
		// be cleared before new ones are added.
		comments_ll.removeAllViews();
		for (int i = 0; i < commentsData.size(); i++) {
			final int index = i;
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv1 = new TextView(context);


			tv1.setTextSize(13.0f);

			// When a reply nickname exists, the label reads "name replied to name:". Otherwise it
			// is just "name:".
			if (!StringUtils.isEmpty(commentsData.get(index).getReplyNickName())) {
                tv1.setText(Html.fromHtml("<font color='#6A61C1'>" + commentsData.get(i).getCommentName() + "</font><font color='#595757'>回复</font><font color='#6A61C1'>" + commentsData.get(i).getReplyNickName() + ": </font>"));
            } else {
                tv1.setText(Html.fromHtml("<font color='#6A61C1'>" + commentsData.get(i).getCommentName() + ": </font>"));
            }

			tv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userID = commentsData.get(index).getUserID();
					// The tapped user's id is written to the cache under "YouUserID" before
					// navigation, and the profile screens can read it from there.
					CacheUtils.putString(context, "YouUserID", userID);
					// Inside MenuActivity the profile is shown by switching to tab 5. Elsewhere
					// PersonalCardPageActivity is started with the id as an extra and a slide
					// transition.
					if (context instanceof MenuActivity) {
						((MenuActivity)context).setTabSelection(5);
					} else {
						Intent intent = new Intent(context, PersonalCardPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("userID",userID);
						context.startActivity(intent);
						((BaseActivity)context).overridePendingTransition(R.anim.right_in,R.anim.left_out);
					}
				}
			});

			TextView tv2 = new TextView(context);
			tv2.setTextSize(13.0f);
			tv2.setText(commentsData.get(i).getCommentContent());
			tv2.setTextColor(Color.parseColor("#595757"));
			tv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping content does nothing unless a UserID is cached. Another user's
					// comment becomes the reply target, and one's own comment opens the delete
					// sheet.
					String nowUserID = CacheUtils.getString(context,
							"UserID");
					if (!StringUtils.isEmpty(nowUserID)) {
						String userID = commentsData.get(index).getUserID();
						String commentName = commentsData.get(index)
								.getCommentName();
						String commentID = commentsData.get(index).getID();
						if (!nowUserID.equals(userID)) {
							setCommentsObject(userID, commentName, position);
						} else {
							showWindowsForDeleteDialog(position, index,
									commentID);
						}
					}
				}
			});

			layout.addView(tv1);
			layout.addView(tv2);
			comments_ll.addView(layout);
		}
	}

	/**
	 * Makes the given user the reply target for the post at position, and opens the panel if it is
	 * closed so the hint and input appear on the rebind.
	 */
	public void setCommentsObject(String commentObjectID,
			String commentObjectName, int position) {
		datas.get(position).setCommentObjectID(commentObjectID);
		datas.get(position).setCommentObjectName(commentObjectName);
		if (datas.get(position).getCommentsIsShow().equals("0")) {
			datas.get(position).setCommentsIsShow("1");
		}
		notifyDataSetChanged();
	}

	// 查询评论数据URL
	public void queryTalkCommentsUrl(final String talkid,
			final String startcommentid, final ProgressBar progressBar,
			final int position) {
		// Loads one page of comments. An empty startcommentid means the first page, which replaces
		// the local list; otherwise the results are added to it. The spinner is hidden on failure,
		// on success, and on a parse error.
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("talkid", talkid);
		params.put("startcommentid", startcommentid);
		// Each request asks for at most 10 comments.
		params.put("showCount", "10");
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/queryTalkComments", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// Data is used only when status is 0 and data.state is true. Otherwise
							// data.value is shown as the error message.
							if (status == 0 && state) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");
								boolean bMoreData = valueObject
										.getBoolean("bMoreData");
								JSONArray listTalkCommentsArray = valueObject
										.getJSONArray("listTalkComments");
								if (listTalkCommentsArray.length() > 0) {
									// The local list is cleared only when this is a first-page
									// load that returned comments. An empty reply leaves the
									// current comments in place.
									if (StringUtils.isEmpty(startcommentid)) {
										datas.get(position).getCommentDatas()
												.clear();
									}
									for (int i = 0; i < listTalkCommentsArray
											.length(); i++) {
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
										String commentreplyNickName = listTalkCommentsObject
												.getString("replyNickName");
										String commentreplyUserID = listTalkCommentsObject
												.getString("replyUserID");
										CommentEntity comm = new CommentEntity();
										comm.setUserID(UserID);
										comm.setID(ID);
										comm.setCommentName(NickName);
										comm.setCommentContent(Content);
										comm.setCreateTime(StringUtils
												.getStringToDateLong(CreateTime));
										comm.setReplyUserID(commentreplyUserID);
										comm.setReplyNickName(commentreplyNickName);
										datas.get(position).getCommentDatas()
												.add(comm);
										// The id of the first comment in each returned page
										// becomes the cursor for the next "more" request.
										if (i == 0) {
											datas.get(position)
													.setStartcommentid(ID);
										}
									}
								}
								// The more flag is updated even when the page was empty, which
								// hides the button once the server reports no more data.
								datas.get(position).setbMoreCommentData(
										bMoreData);
								// If more comments are loaded than the stored count, the count is
								// raised to match. For example, a count of 3 with 5 loaded shows
								// 5.
								if (datas.get(position).getCommentDatas()
										.size() > datas.get(position)
										.getCommentNum()) {
									datas.get(position).setCommentNum(datas.get(position).getCommentDatas().size());
								}
								// The list is sorted after every load, so pages that arrive out of
								// order still show oldest first.
								sortConversationByLastChatTime(datas.get(position).getCommentDatas());
								notifyDataSetChanged();
							} else {
								Toast.makeText(context,dataObject.getString("value"),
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

	private void sortConversationByLastChatTime(List<CommentEntity> commentDatas) {
		// Sorts in ascending creation time, with the earliest first. When rhs is later than lhs,
		// lhs sorts before it, and equal times compare as 0.
		Collections.sort(commentDatas, new Comparator<CommentEntity>() {
			@Override
			public int compare(CommentEntity lhs, CommentEntity rhs) {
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

	// 发表评论
	public void PubTalkCommentsV2Url(final String talkid,
			final String replyuserid, final EditText contentEdit,
			final ProgressBar progressBar, final int position) {
		// Posts the typed text as a comment on talkid. An empty replyuserid means a plain comment,
		// and otherwise a reply to that user.
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("talkid", talkid);
		params.put("content", contentEdit.getText().toString());
		params.put("replyuserid", replyuserid);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/PubTalkCommentsV2", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status -1 means the session has expired. The spinner is hidden,
							// login runs again, and the same comment is re-posted with the same
							// arguments if login succeeds.
							if (status == -1) {
								progressBar.setVisibility(View.GONE);
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if (isSuccess) {
													PubTalkCommentsV2Url(talkid, replyuserid, contentEdit, progressBar, position);
												}
											}
										});
							} else {
								JSONObject dataObject = response.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0 && state) {
									JSONObject valueObject = dataObject.getJSONObject("value");
									JSONObject myCommentsObject = valueObject.getJSONObject("myComments");
									String ID = myCommentsObject.getString("ID");
									String NickName = myCommentsObject.getString("NickName");
									String Content = myCommentsObject.getString("Content");
									String CreateTime = myCommentsObject.getString("CreateTime");
									CommentEntity comm = new CommentEntity();
									// The returned comment carries no user id, so the cached
									// UserID is used. That lets a tap on one's own comment still
									// open the delete sheet.
									comm.setUserID(CacheUtils.getString(context,"UserID"));
									comm.setID(ID);
									comm.setCommentName(NickName);
									comm.setCommentContent(Content);
									comm.setCreateTime(StringUtils.getStringToDateLong(CreateTime));
									// The reply fields come from the model's current target, which
									// is the one the request was sent with unless it changed while
									// the request was in flight.
									comm.setReplyNickName(datas.get(position).getCommentObjectName());
									comm.setReplyUserID(datas.get(position).getCommentObjectID());
									datas.get(position).getCommentDatas().add(comm);
									// The new comment is added at the end of the list and the
									// count goes up by one locally, without reloading.
									datas.get(position).setCommentNum(datas.get(position).getCommentNum() + 1);
									notifyDataSetChanged();
									// The input is cleared only after success, so failed text
									// stays in place to retry.
									contentEdit.setText("");
								} else {
									Toast.makeText(context,dataObject.getString("value"), Toast.LENGTH_SHORT).show();
								}
								progressBar.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							progressBar.setVisibility(View.GONE);
						}
					}
				});
	}

	public void HandlerUrl(final String url, final String talkid,
			final int position, final View nowView) {
		// The model object is captured now, so a later delete removes this post even if positions
		// have shifted.
		final PersonalHomeDataModel entry = datas.get(position);
		RequestParams params = new RequestParams();
		params.put("talkid", talkid);
		// One method handles like, recall and delete. The URL string alone decides which local
		// update runs on success.
		HttpUtil.get("post", url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					// On an expired session the same action repeats after login succeeds. Network
					// failures only show a toast.
					if (status == -1) {
						DataService.loginForOverTime(context,
								new DataService.LoginListener() {

									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											HandlerUrl(url, talkid, position,
													nowView);
										}
									}
								});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							// The URL is compared to the exact endpoint strings. Any other URL
							// still gets a success response but makes no local change.
							if (url.equals("https://203.0.113.10:806/AntWithPig/PigStyTalk/TalkILike")) {
								datas.get(position).setbUserLiked(true);
								datas.get(position).setLikeNum(datas.get(position).getLikeNum() + 1);
								notifyDataSetChanged();
							} else if (url.equals("https://203.0.113.10:806/AntWithPig/PigStyTalk/RecallLike")) {
								datas.get(position).setbUserLiked(false);
								datas.get(position).setLikeNum(datas.get(position).getLikeNum() - 1);
								notifyDataSetChanged();
							} else if (url.equals("https://203.0.113.10:806/AntWithPig/PigStyTalk/DeleteTalk")) {
								// A deleted post is collapsed with an animation and removed from
								// the list only when the animation ends.
								deleteCell(nowView, entry);
							}
						} else {
							Toast.makeText(context, dataObject.getString("value"),Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 删除Cell
	private void deleteCell(View v, final PersonalHomeDataModel entry) {
		// AnimationListener，动画的监听器
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The item is removed only after the collapse finishes, so the row keeps its data
				// while it animates. The entry is removed as itself, so rows removed meanwhile do
				// not shift it.
				datas.remove(entry);
				notifyDataSetChanged();
				// When the last post is removed, the activity queries the list again, which
				// requires the context to be a PersonalHomePageActivity.
				if (datas.size() == 0) {
					((PersonalHomePageActivity) context)
							.queryMemberCenterTalkUrl();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al);
	}

	private void collapse(final View nowView, Animation.AnimationListener al) {
		// The row's current measured height is the starting point for the shrink.
		final int initialHeight = nowView.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
											   Transformation t) {
				// The height shrinks in a straight line with animation progress. For example, 300
				// at time 0.5 becomes 300 - 150 = 150, and at 1.0 it reaches 0.
				nowView.getLayoutParams().height = initialHeight
						- (int) (initialHeight * interpolatedTime);
				nowView.requestLayout();
			}
			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework that the view's size changes during the
				// animation.
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		// The collapse takes 500 ms, after which the listener removes the post.
		anim.setDuration(500);
		nowView.startAnimation(anim);
	}

	public void showWindowForHintTask(final int position, final View nowView) {
		// A confirmation dialog for deleting the whole post.
		final AlertDialog dlog = new AlertDialog.Builder((BaseActivity)context).create();
		// The dialog is shown only while the activity is still running.
		if (!((BaseActivity) context).isFinishing()
				) {
			dlog.show();
		}
		WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
		// The dialog width is the screen width from StringUtils.getSwidth minus 80, and its height
		// wraps its content.
		lp.width = StringUtils.getSwidth(context) - 80;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dlog.getWindow().setAttributes(lp);
		// 为确认对话框设置内容
		View view = ((BaseActivity) context).getLayoutInflater().inflate(
				R.layout.show_windows_for_hint_dialog_layout, null);
		TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);
		TextView no_agreen_btn = (TextView) view
				.findViewById(R.id.no_agreen_btn);
		TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);
		hint_tv.setText("确定要删除该说说?");
		agreen_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // On confirm, the delete request for this post is sent through HandlerUrl and the
                // dialog is closed straight away, without waiting for the reply.
                HandlerUrl("https://203.0.113.10:806/AntWithPig/PigStyTalk/DeleteTalk", datas.get(position).getID(), position, nowView);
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
		// The custom layout is set on the window after show, so it replaces the layout the
		// AlertDialog installs when first shown.
		dlog.getWindow().setContentView(view);
	}

	private void showWindowsForDeleteDialog(final int position, final int index, final String ID) {
		// A bottom sheet for deleting one's own comment: full screen width, placed at the bottom,
		// with the CustomDialog window animation.
		final AlertDialog setHeadDialog = new AlertDialog.Builder(context).create();
		setHeadDialog.show();
		// 使用window.setContentView,替换整个对话框窗口的布局
		View mDialogView = View.inflate(context, R.layout.actiondeletesheet, null);
		// The custom view is set on the window after show, which replaces the AlertDialog's own
		// layout.
		setHeadDialog.getWindow().setContentView(mDialogView);
		// 设置对话框的大小
		WindowManager windowManager = ((BaseActivity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = setHeadDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth(); // 设置dialog宽度为屏幕的宽度
		setHeadDialog.getWindow().setAttributes(lp);
		setHeadDialog.getWindow().setGravity(Gravity.BOTTOM);
		// 设置弹出动画
		setHeadDialog.getWindow().setWindowAnimations(R.style.CustomDialog);
		TextView cancel_btn = (TextView) mDialogView
				.findViewById(R.id.cancel_btn);
		TextView delete_btn = (TextView) mDialogView
				.findViewById(R.id.delete_btn);

		// 取消
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setHeadDialog.dismiss();
			}
		});

		// 删除评论
		delete_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteSelfPubCommentUrl(ID, position, index);
				setHeadDialog.dismiss();
			}
		});
	}

	// 删除评论请求
	public void deleteSelfPubCommentUrl(final String commentID,
			final int position, final int index) {
		// The comment object is fetched before the request is sent. On success it is removed by
		// identity rather than by index, so other changes to the list cannot make it delete a
		// different comment.
		final CommentEntity comment = datas.get(position).getCommentDatas().get(index);
		RequestParams params = new RequestParams();
		params.put("commentID", commentID);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/deleteSelfPubComment", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										   Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						try {
							int status = response.getInt("status");
							// An expired session triggers login, then the same delete is retried
							// with the same id, position and index.
							if (status == -1) {
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if (isSuccess) {
													deleteSelfPubCommentUrl(commentID, position, index);
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject
										.getBoolean("state");
								if (status == 0 && state) {
									// On success, both the count and the list entry are updated
									// locally, without refetching.
									datas.get(position).setCommentNum(datas.get(position).getCommentNum() - 1);
									datas.get(position).getCommentDatas().remove(comment);
									notifyDataSetChanged();
									Toast.makeText(context, "已删除",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											dataObject.getString("value"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Caches the subviews of one row so a recycled row can be bound again without new lookups.
	 */
	private class MyHolder {
		ImageView comment_icon;
		ImageView praise_icon;
		ImageView news_comment_icon;
		ImageView status_icon;
		TextView issuer_contents;
		TextView comment_numbers;
		LinearLayout comment_btn;
		LinearLayout comment_ll;
		TextView praise_numbers;
		LinearLayout praise_btn;
		TextView issuer_time;
		LinearLayout issuer_images_ll;
		LinearLayout comments_ll;
		TextView more_btn;
		EditText comment_content_et;
		LinearLayout send_btn;
		ProgressBar comments_loading_progress;
		TextView delete_btn;
	}
}
