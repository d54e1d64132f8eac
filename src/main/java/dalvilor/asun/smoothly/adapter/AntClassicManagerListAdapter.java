/*
 * Binds a list of ClassicEntity records to list rows that show each entry's tag, reward label,
 * content, images and comment count, plus a comment panel that opens and closes and a set of
 * action buttons that depend on the entry's status. getView wires each row's clicks to four
 * request methods. These methods talk to the server through HttpUtil, write the results back into
 * the shared datas list, and then call notifyDataSetChanged so the rows rebind from it. Comment
 * paging state (the show flag, startcommentid and bMoreCommentData) lives on each entity rather
 * than on the row, so it survives view recycling. Deleting an entry first collapses its row with a
 * height animation and removes the entry only when that animation ends.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import dalvilor.asun.smoothly.antpig.act.ClassicInfoManagerActivity;
import dalvilor.asun.smoothly.antpig.act.PayPageActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.ClassicEntity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyListView;

public class AntClassicManagerListAdapter extends BaseAdapter {
	/**
	 * Used both as a plain Context and, by casting, as a BaseActivity for transitions and
	 * finishing, and as a ClassicInfoManagerActivity when the list empties. The hosting activity
	 * must therefore be of those types.
	 */
	Context context = null;
	/**
	 * The constructor stores the caller's list reference, and this adapter adds, clears, sorts and
	 * removes items in it directly, so the caller sees every change.
	 */
	List<ClassicEntity> datas = null;

	public AntClassicManagerListAdapter(Context context,
			List<ClassicEntity> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int idx) {
		return datas.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The row id is simply the position, so ids are not stable across removals.
		return idx;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// View-holder pattern: child views are looked up once per inflated row and kept in its
		// tag, so a recycled row skips the findViewById calls.
		MyHolder holder = null;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.anp_classic_list_item, null);
			holder.classic_tag = (TextView) convertView
					.findViewById(R.id.classic_tag);
			holder.issuer_name = (TextView) convertView
					.findViewById(R.id.issuer_name);
			holder.issuer_v_icon = (ImageView) convertView
					.findViewById(R.id.issuer_v_icon);
			holder.status_icon = (ImageView) convertView
					.findViewById(R.id.status_icon);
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
			holder.update_time = (TextView) convertView
					.findViewById(R.id.update_time);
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
			holder.tv_btn1 = (TextView) convertView.findViewById(R.id.tv_btn1);
			holder.tv_btn2 = (TextView) convertView.findViewById(R.id.tv_btn2);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// Kept final so the delete listeners can collapse this exact row view later.
		final View nowView = convertView;
		holder.classic_tag.setText(datas.get(position).getInfoType());
		// INVISIBLE rather than GONE, so the issuer name and badge keep their layout space while
		// hidden.
		holder.issuer_name.setVisibility(View.INVISIBLE);
		holder.issuer_v_icon.setVisibility(View.INVISIBLE);
		holder.reward_tv.setText(datas.get(position).getPayMoneyLabel());
		holder.issuer_contents.setText(datas.get(position).getContent());
		// Appending "" makes the int count a String. setText(int) would treat the number as a
		// resource id instead.
		holder.comment_numbers.setText(datas.get(position).getCommentNum() + "");
		// The show flag is a String, where "1" means the comment panel is open. When it is open,
		// the input box is made focusable and given focus.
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
		// A fresh comments adapter is built on every bind. It gets this row's comment list, the
		// position and this adapter.
		CommentsListAdapter adapter = new CommentsListAdapter(context,
				datas.get(position).getCommentDatas(), position, this);
		holder.comments_lv.setAdapter(adapter);
		holder.comments_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int    idx, long id) {

						// Uses the clicked row's item id as an index into this entry's comment
						// list. This relies on the comment adapter's ids matching those indexes.
						String userID = datas.get(position)
								.getCommentDatas().get((int) id).getUserID();

						Intent intent = new Intent(context,
								PersonalCardPageActivity.class);
						// Opens the commenter's personal card page with CLEAR_TOP and a slide
						// transition.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("userID", userID);
						context.startActivity(intent);
						((BaseActivity) context).overridePendingTransition(
								R.anim.right_in, R.anim.left_out);
					}
				});
		// Captured per bind so the request callbacks can hide the spinner that belonged to this
		// row when they were started.
		final ProgressBar progressBar = holder.comments_loading_progress;
		holder.comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the panel resets startcommentid to empty, so the next opening loads from
				// the start and the query clears the old comments. Opening fetches using the
				// current startcommentid.
				if (datas.get(position).getCommentsIsShow().equals("1")) {
					datas.get(position).setStartcommentid("");
					datas.get(position).setCommentsIsShow("0");
				} else {
					datas.get(position).setCommentsIsShow("1");
					queryRadarInofCommentsUrl(datas.get(position)
							.getID(), datas.get(position)
							.getStartcommentid(), progressBar, position);
				}
				// Any toggle clears the unread marker. The rebind then applies both the new panel
				// state and the marker.
				datas.get(position).setUnread(false);
				AntClassicManagerListAdapter.this.notifyDataSetChanged();
			}
		});
		holder.update_time.setVisibility(View.GONE);
		// The entity's images must actually be an ArrayList, or this cast fails.
		ArrayList<String> images = (ArrayList<String>) (datas.get(position)
				.getImages());
		// Share data for this entry: type "2", its content as the description, and the issuer name
		// as the title.
		SharedEntity mSharedEntity = new SharedEntity();
		mSharedEntity.setReleateID(datas.get(position)
				.getID());
		mSharedEntity.setType("2");
		mSharedEntity.setmDescription(datas.get(position).getContent());
		mSharedEntity.setmTitle("信息来源: "
				+ datas.get(position).getIssuerName());
		// A share image is set only when a first image exists and is non-empty. Otherwise no image
		// URL is set.
		if (images.size() > 0 && !StringUtils.isEmpty(images.get(0))) {
			mSharedEntity.setmImageUrl(images.get(0));
		}
		MyViewUtils.fillImageDataToLinearLayout(context, 1, mSharedEntity,
				false, images, holder.issuer_images_ll);

		// The "more" button fetches the next page from the stored startcommentid. It is shown only
		// while the last response reported more data.
		if (datas.get(position).isbMoreCommentData()) {
			holder.more_btn.setVisibility(View.VISIBLE);
			holder.more_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					queryRadarInofCommentsUrl(
							datas.get(position).getID(),
							datas.get(position)
									.getStartcommentid(), progressBar,
							position);
				}
			});
		} else {
			holder.more_btn.setVisibility(View.INVISIBLE);
			// The listener is cleared so a recycled row does not keep a load action tied to a
			// previous entry.
			holder.more_btn.setOnClickListener(null);
		}
		final EditText commentContent = holder.comment_content_et;
		holder.send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input that is blank after trimming never reaches the server. A toast is shown
				// instead.
				if (!(commentContent.getText().toString().trim().equals(""))) {
					pubRadarInfoCommentsUrl(datas.get(position)
							.getID(), commentContent, progressBar, position);
				} else {
					Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Status decides the buttons. Status 0 shows a pay action and delete, status 1 shows a
		// bump action and delete, and status 2 shows the status icon with only a delete action on
		// the first button.
		switch (datas.get(position).getStatus()) {
		case 0:
			holder.status_icon.setVisibility(View.GONE);
			holder.tv_btn1.setVisibility(View.VISIBLE);
			holder.tv_btn2.setVisibility(View.VISIBLE);
			holder.tv_btn1.setText("继续支付");
			holder.tv_btn2.setText("删除");
			holder.tv_btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the pay page for this entry with type 1, then asks the current
					// activity to finish.
					Intent direct = new Intent(context, PayPageActivity.class);
					direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					direct.putExtra("ID",
							datas.get(position).getID());
					direct.putExtra("type", 1);
					context.startActivity(direct);
					((BaseActivity) context).commingFinish();
				}
			});
			holder.tv_btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteRadarInfoUrl(datas.get(position)
							.getID(), position, nowView);
				}
			});
			break;
		case 1:
			holder.status_icon.setVisibility(View.GONE);
			holder.tv_btn1.setVisibility(View.VISIBLE);
			holder.tv_btn2.setVisibility(View.VISIBLE);
			holder.tv_btn1.setText("顶一下");
			holder.tv_btn2.setText("删除");
			holder.tv_btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					upMyRadarInfoUrl(datas.get(position)
							.getID(), position);
				}
			});
			holder.tv_btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteRadarInfoUrl(datas.get(position)
							.getID(), position, nowView);
				}
			});
			break;
		case 2:
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.tv_btn1.setVisibility(View.VISIBLE);
			holder.tv_btn2.setVisibility(View.GONE);
			holder.tv_btn1.setText("删除");
			holder.tv_btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteRadarInfoUrl(datas.get(position)
							.getID(), position, nowView);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Shows the row's spinner and requests up to 10 comments for the entry starting from
	 * startcommentid. On success it merges them into the entity's comment list and rebinds. Every
	 * outcome, including failure and parse errors, hides the spinner.
	 */
	public void queryRadarInofCommentsUrl(String radarInfoID,
			final String startcommentid, final ProgressBar progressBar,
			final int position) {
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("radarInfoID", radarInfoID);
		params.put("startcommentid", startcommentid);
		params.put("showCount", "10");
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/RadarInfo/queryRadarInofComments", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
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
							// Only status 0 together with data.state true counts as success. In
							// every other case data.value is read as text and shown as a toast.
							if (status == 0
									&& state == true) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");
								boolean bMoreData = valueObject
										.getBoolean("bMoreData");
								JSONArray listTalkCommentsArray = valueObject
										.getJSONArray("listTalkComments");
								// An empty batch leaves the comment list and startcommentid
								// untouched, but bMoreCommentData is still updated below.
								if (listTalkCommentsArray.length() > 0) {
									// An empty start id means a first-page load, so any comments
									// from before are cleared rather than duplicated.
									if (StringUtils.isEmpty(startcommentid)) {
										datas.get(position)
												.getCommentDatas().clear();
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
										CommentEntity comm = new CommentEntity();
										comm.setUserID(UserID);
										comm.setID(ID);
										comm.setCommentName(NickName);
										comm.setCommentContent(Content);
										comm.setCreateTime(StringUtils
												.getStringToDateLong(CreateTime));
										datas.get(position)
												.getCommentDatas().add(comm);
										// startcommentid becomes the ID of the batch's first
										// element, and the next "more" request sends that value.
										if (i == 0) {
											datas.get(position)
													.setStartcommentid(ID);
										}
									}
								}
								datas.get(position)
										.setbMoreCommentData(bMoreData);
								// The count only ever grows to match what is loaded. For example,
								// a count of 5 with 7 loaded comments becomes 7, while 3 loaded
								// comments leaves it at 5.
								if (datas.get(position)
										.getCommentDatas().size() > datas
										.get(position).getCommentNum()) {
									datas.get(position)
											.setCommentNum(
													datas.get(position)
															.getCommentDatas()
															.size());
								}
								// Sorting after appending keeps the list ordered by creation time
								// whatever order the server returned.
								sortConversationByLastChatTime(datas.get(
										position).getCommentDatas());
								notifyDataSetChanged();
							} else {
								Toast.makeText(context,
										dataObject.getString("value"), Toast.LENGTH_SHORT)
										.show();
							}
							progressBar.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							progressBar.setVisibility(View.GONE);
						}

					}
				});
	}

	// Sorts comments by creation time, oldest first.
	private void sortConversationByLastChatTime(
			List<CommentEntity> commentDatas) {
		Collections.sort(commentDatas, new Comparator<CommentEntity>() {
			@Override
			public int compare(final CommentEntity arg0,
					final CommentEntity arg1) {
				// Compares the longs with == and > rather than subtraction, so large time
				// differences cannot overflow an int result.
				return arg0.getCreateTime() == arg1.getCreateTime() ? 0 : arg1
						.getCreateTime() > arg0.getCreateTime() ? -1 : 1;
			}
		});
	}

	/**
	 * Posts the EditText's current text as a comment on the entry. On success it appends the
	 * returned comment, bumps the count by one and clears the input.
	 */
	public void pubRadarInfoCommentsUrl(final String radarInfoId,
			final EditText contentEdit, final ProgressBar progressBar,
			final int position) {
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("radarInfoId", radarInfoId);
		params.put("content", contentEdit.getText().toString());
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/RadarInfo/PubRadarInfoComments", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status -1 triggers a re-login. If that succeeds, the whole call is
							// repeated with the same EditText, so its text is read again at that
							// point.
							if (status == -1) {
								progressBar.setVisibility(View.GONE);
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean bSuccess) {
												if (bSuccess) {
													pubRadarInfoCommentsUrl(
															radarInfoId,
															contentEdit,
															progressBar,
															position);
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0
										&& state == true) {
									JSONObject valueObject = dataObject
											.getJSONObject("value");
									JSONObject myCommentsObject = valueObject
											.getJSONObject("myComments");
									String ID = myCommentsObject
											.getString("ID");
									String NickName = myCommentsObject
											.getString("NickName");
									String Content = myCommentsObject
											.getString("Content");
									String CreateTime = myCommentsObject
											.getString("CreateTime");
									CommentEntity comm = new CommentEntity();
									// The response carries no user id, so the current user's id is
									// taken from CacheUtils. This lets a click on the comment open
									// the right card.
									comm.setUserID(CacheUtils.getString(context, "UserID"));
									comm.setID(ID);
									comm.setCommentName(NickName);
									comm.setCommentContent(Content);
									comm.setCreateTime(StringUtils
											.getStringToDateLong(CreateTime));
									datas.get(position).getCommentDatas()
											.add(comm);
									// The count is incremented locally rather than reloaded from
									// the server.
									datas.get(position)
											.setCommentNum(
													datas.get(position)
															.getCommentNum() + 1);
									notifyDataSetChanged();
									// The input is cleared only after a confirmed success, so
									// failed text stays for another try.
									contentEdit.setText("");
								} else {
									Toast.makeText(context,
											dataObject.getString("value"), Toast.LENGTH_SHORT)
											.show();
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

	/**
	 * Asks the server to bump the entry. The result is only shown as a toast, and no local data or
	 * rows change.
	 */
	public void upMyRadarInfoUrl(final String radarInfoId, final int position) {
		RequestParams params = new RequestParams();
		params.put("radarinfoID", radarInfoId);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/RadarInfo/upMyRadarInfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// As with posting, status -1 re-logs in and repeats this request once
							// the login succeeds.
							if (status == -1) {
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean bSuccess) {
												if (bSuccess) {
													upMyRadarInfoUrl(
															radarInfoId,
															position);
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0
										&& state == true) {
									Toast.makeText(context, "已刷新", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context,
											dataObject.getString("value"), Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Deletes the entry on the server. On success, it collapses nowView and then removes the entry
	 * that was at position when the request was sent.
	 */
	public void deleteRadarInfoUrl(final String radarInfoId,
			final int position, final View nowView) {
		// The entity is captured at request time, and deleteCell later removes that object.
		final ClassicEntity entry = datas.get(position);
		RequestParams params = new RequestParams();
		params.put("radarinfoID", radarInfoId);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/RadarInfo/DeleteRadarInfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// On re-login success the request is issued again with the same
							// position and row view.
							if (status == -1) {
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean bSuccess) {
												if (bSuccess) {
													deleteRadarInfoUrl(
															radarInfoId,
															position, nowView);
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0
										&& state == true) {
									Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
									// The row shrinks first, and the list entry is removed only
									// when the animation ends.
									deleteCell(nowView, entry);
								} else {
									Toast.makeText(context,
											dataObject.getString("value"), Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Holds a row's child views so getView can rebind them without looking them up again.
	 */
	private class MyHolder {
		TextView classic_tag;
		TextView issuer_name;
		ImageView issuer_v_icon;
		ImageView status_icon;
		TextView issuer_contents;
		LinearLayout issuer_images_ll;
		LinearLayout comment_btn;
		ImageView comment_icon;
		ImageView news_comment_icon;
		TextView comment_numbers;
		TextView update_time;
		LinearLayout comment_ll;
		MyListView comments_lv;
		TextView more_btn;
		EditText comment_content_et;
		LinearLayout send_btn;
		ProgressBar comments_loading_progress;
		TextView reward_tv;
		TextView tv_btn1;
		TextView tv_btn2;
	}

	private void deleteCell(final View nowView, final ClassicEntity entry) {
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The entry is removed as itself, so rows removed meanwhile do not shift it.
				datas.remove(entry);
				notifyDataSetChanged();
				// When the last entry is gone, the host activity is asked to query its list again.
				if (datas.size() == 0) {
					((ClassicInfoManagerActivity) context)
							.queryMyRadarInfoUrl();
				}
			}
		};
		// Uses the row's animation end as the moment to change the data, so the row disappears
		// smoothly before the list rebinds.
		collapse(nowView, animationListener);
	}

	private void collapse(final View nowView,
			final Animation.AnimationListener animationListener) {
		// The starting height is read once from the last measure pass, so the row must already be
		// laid out when this runs.
		final int initialHeight = nowView.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The height falls linearly with interpolated time. For example, a 300px row is
				// 150px at 0.5 and 0px at 1.0, and requestLayout makes each step take effect.
				nowView.getLayoutParams().height = initialHeight
						- (int) (initialHeight * interpolatedTime);
				nowView.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the animation system that this animation changes the view's
				// size.
				return true;
			}
		};

		// The listener is optional, and a null listener simply collapses the row with nothing run
		// afterwards.
		if (animationListener != null) {
			anim.setAnimationListener(animationListener);
		}
		// The collapse runs for 500 ms.
		anim.setDuration(500);
		nowView.startAnimation(anim);
	}

}
