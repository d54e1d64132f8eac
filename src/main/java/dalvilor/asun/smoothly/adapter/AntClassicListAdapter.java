/*
 * Binds a list of posts to rows that show the issuer, text, images, reward label, update time and
 * a collapsible comment section, and loads or posts comments over HTTP. getView fills a recycled
 * row from the ClassicEntity at its position and rebinds every listener so each closure captures
 * the current position. Comment toggling, paging and posting all edit the shared datas list in
 * place: queryRadarInofCommentsUrl fetches a page into the entity's comment list and
 * pubRadarInfoCommentsUrl appends the newly posted comment. Each then calls notifyDataSetChanged
 * so getView redraws the row from the updated entity.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.bean.ClassicEntity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyListView;

/**
 * The context must be a MenuActivity, because the issuer and commenter click handlers cast it to
 * switch tabs.
 */
public class AntClassicListAdapter extends BaseAdapter {
	Context context = null;
	/**
	 * The list is held by reference, not copied, so edits made here are visible to the code that
	 * passed it in.
	 */
	List<ClassicEntity> datas = null;

	public AntClassicListAdapter(Context context, List<ClassicEntity> datas) {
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
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Holder pattern: a row is inflated and its views are looked up once; a recycled
		// convertView reuses the holder stored in its tag.
		final MyHolder holder;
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

			holder.top_view = convertView.findViewById(R.id.top_view);

			// The holder is stored on the view so the else branch can fetch it when the row is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// getImages must return an ArrayList at runtime, or this cast throws a ClassCastException.
		final ArrayList<String> images = (ArrayList<String>) datas
				.get(position).getImages();

		// A long press opens the share window with the same SharedEntity fields that are built
		// again lower down for the image strip.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				SharedEntity mSharedEntity = new SharedEntity();
				mSharedEntity.setReleateID(datas.get(position).getID());
				mSharedEntity.setType("2");
				mSharedEntity.setmDescription(datas.get(position).getContent());
				mSharedEntity.setmTitle("信息来源: "
						+ datas.get(position).getIssuerName());
				if (images.size() > 0 && !StringUtils.isEmpty(images.get(0))) {
					mSharedEntity.setmImageUrl(images.get(0));
				}
				DialogHandlerServer.showWindowForLongClick(context,
						mSharedEntity, false);
				return true;
			}
		});

		// Only the first row shows the top spacer; every other row hides it, so recycled rows
		// don't keep a stale spacer.
		if (position == 0) {
			holder.top_view.setVisibility(View.VISIBLE);
		} else {
			holder.top_view.setVisibility(View.GONE);
		}

		holder.classic_tag.setText(datas.get(position).getInfoType());

		holder.issuer_name.setText(datas.get(position).getIssuerName());
		// Tapping the issuer saves that user's ID under "YouUserID" in the cache, then switches
		// MenuActivity to tab 5. The commenter click below uses the same key and tab.
		holder.issuer_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CacheUtils.putString(context, "YouUserID", datas
						.get(position).getUserID());
				((MenuActivity) context).setTabSelection(5);
			}
		});
		// INVISIBLE rather than GONE keeps the icon's space, so the layout stays aligned whether
		// or not the issuer is verified.
		if (datas.get(position).isAhthen()) {
			holder.issuer_v_icon.setVisibility(View.VISIBLE);
		} else {
			holder.issuer_v_icon.setVisibility(View.INVISIBLE);
		}

		holder.reward_tv.setText(datas.get(position).getPayMoneyLabel());
		holder.issuer_contents.setText(datas.get(position).getContent());
		holder.comment_numbers.setText(datas.get(position).getCommentNum() + "");

		// The flag is the string "1" for expanded and anything else for collapsed, and it must not
		// be null. Expanding also gives the comment box focus.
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
		// A new comments adapter is built on every bind, from the entity's live comment list and
		// this adapter, so the nested list always shows the current comments.
		CommentsListAdapter adapter = new CommentsListAdapter(context, datas
				.get(position).getCommentDatas(), position, this);

		holder.comments_lv.setAdapter(adapter);
		holder.comments_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// The row id arg3 is used as the index into the entity's comment list.
						// This works only while the comments adapter's ids match list positions.
						String userID = datas.get(position)
								.getCommentDatas().get((int) arg3).getUserID();
						CacheUtils.putString(context, "YouUserID", userID);
						((MenuActivity) context).setTabSelection(5);
					}
				});
		// Final copies of holder views let the anonymous listeners use them after getView returns.
		final ProgressBar progressBar = holder.comments_loading_progress;
		holder.comment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Collapsing clears startcommentid, so the next expand requests from the start.
				// Because that cursor is empty, the query then clears the old comments before
				// adding the new page.
				if (datas.get(position).getCommentsIsShow().equals("1")) {
					datas.get(position).setStartcommentid("");
					datas.get(position).setCommentsIsShow("0");
				} else {
					datas.get(position).setCommentsIsShow("1");
					// Expanding sets the flag at once and starts the fetch. The redraw below shows
					// the section with the spinner before the response arrives.
					queryRadarInofCommentsUrl(datas
							.get(position).getID(), datas
							.get(position).getStartcommentid(), progressBar,
							position);
				}

				notifyDataSetChanged();
			}
		});

		holder.update_time.setText(StringUtils.getMsgCenterTime(datas.get(
				position).getUpdateTime()));

		SharedEntity mSharedEntity = new SharedEntity();
		mSharedEntity.setReleateID(datas.get(position).getID());
		mSharedEntity.setType("2");
		mSharedEntity.setmDescription(datas.get(position).getContent());
		mSharedEntity.setmTitle("信息来源: " + datas.get(position).getIssuerName());
		if (images.size() > 0 && !StringUtils.isEmpty(images.get(0))) {
			mSharedEntity.setmImageUrl(images.get(0));
		}
		// The image strip gets the same share data as the long-press handler, with 1 and false
		// passed as they stand to the utility.
		MyViewUtils.fillImageDataToLinearLayout(context, 1, mSharedEntity,
				false, images, holder.issuer_images_ll);

		// The "more" button is shown only while the last fetch reported more data. Otherwise its
		// listener is removed so a recycled row can't page for the wrong post.
		if (datas.get(position).isbMoreCommentData()) {
			holder.more_btn.setVisibility(View.VISIBLE);
			holder.more_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					queryRadarInofCommentsUrl(datas
							.get(position).getID(), datas
							.get(position).getStartcommentid(), progressBar,
							position);
				}
			});
		} else {
			holder.more_btn.setVisibility(View.INVISIBLE);

			holder.more_btn.setOnClickListener(null);
		}

		final EditText commentContent = holder.comment_content_et;
		holder.send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The send only goes ahead when MyViewUtils.isConformTheRulesThree passes. Input
				// that is empty after trimming only shows a toast and is not sent.
				if (MyViewUtils.isConformTheRulesThree(context)) {
					// 检查内容是否为空
					if (!commentContent.getText().toString().trim()
							.equals("")) {
						pubRadarInfoCommentsUrl(
								datas.get(position).getID(),
								commentContent, progressBar, position);
					} else {
						Toast.makeText(context, "评论内容不能为空",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		return convertView;
	}

	/**
	 * Fetches a page of comments for one post, using startcommentid as a cursor and asking for 10.
	 * The progress bar is shown on entry and hidden on every success, failure and parse-error
	 * path.
	 */
	public void queryRadarInofCommentsUrl(String radarInfoID,
			final String startcommentid, final ProgressBar progressBar,
			final int position) {

		progressBar.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("radarInfoID", radarInfoID);
		params.put("startcommentid", startcommentid);
		params.put("showCount", "10");

		HttpUtil.get("post",
				"https://203.0.113.10:806/AntWithPig/RadarInfo/queryRadarInofComments",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");

							// Comments are used only when both the top-level status is 0 and
							// data.state is true. Otherwise the server's data.value string is
							// shown as a toast.
							if (status == 0 && state) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");
								boolean bMoreData = valueObject
										.getBoolean("bMoreData");
								JSONArray listTalkCommentsArray = valueObject
										.getJSONArray("listTalkComments");
								if (listTalkCommentsArray.length() > 0) {

									// An empty cursor means a fresh load, so existing comments are
									// dropped first. If the page comes back empty, nothing is
									// cleared.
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
										// The cursor becomes the ID of the first comment in the
										// page just received, replacing any earlier value. For
										// example, a page [c9, c8, …] sets it to c9.
										if (i == 0) {
											datas.get(position)
													.setStartcommentid(ID);
										}
									}
								}
								// bMoreData is stored even when the page is empty. This decides
								// whether getView shows the "more" button.
								datas.get(position).setbMoreCommentData(
										bMoreData);
								// The displayed count is only ever raised, never lowered. With a
								// count of 3 and 5 comments loaded, it becomes 5; with a count of
								// 8 and 5 loaded, it stays 8.
								if (datas.get(position).getCommentDatas()
										.size() > datas.get(position)
										.getCommentNum()) {
									datas.get(position).setCommentNum(
											datas.get(position).getCommentDatas()
													.size());
								}
								// Comments are re-sorted after each page, so paged and existing
								// comments merge into one time order.
								sortConversationByLastChatTime(datas.get(
										position).getCommentDatas());
								notifyDataSetChanged();

							} else {
								Toast.makeText(context,
										dataObject.getString("value"),
										Toast.LENGTH_SHORT).show();
							}

							progressBar.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response still hides the spinner, so the row does not
							// stay in the loading state.
							progressBar.setVisibility(View.GONE);
						}

					}

				});
	}

	/**
	 * Sorts the list in place in ascending creation time, oldest first.
	 */
	private void sortConversationByLastChatTime(
			List<CommentEntity> commentDatas) {
		Collections.sort(commentDatas, new Comparator<CommentEntity>() {
			@Override
			public int compare(CommentEntity arg0, CommentEntity arg1) {
				// Returns -1 when arg1 is later, so the earlier comment comes first. For example,
				// times 100 and 200 compare as -1, placing 100 before 200. Equal times return 0,
				// and the stable sort keeps their order.
				return arg0.getCreateTime() == arg1.getCreateTime() ? 0 : arg1
						.getCreateTime() > arg0.getCreateTime() ? -1 : 1;
			}
		});
	}

	/**
	 * Posts the text of the given EditText as a comment on the post. The text is read when the
	 * request is built, so a retry after re-login sends whatever the field holds at that moment.
	 */
	public void pubRadarInfoCommentsUrl(final String radarInfoId,
			final EditText contentEdit, final ProgressBar progressBar,
			final int position) {

		progressBar.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
		params.put("radarInfoId", radarInfoId);
		params.put("content", contentEdit.getText().toString());

		HttpUtil.get("post",
				"https://203.0.113.10:806/AntWithPig/RadarInfo/PubRadarInfoComments",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");

							// Status -1 triggers DataService.loginForOverTime. On a successful
							// login the same call is repeated with the same arguments; on a failed
							// login nothing more happens, and the spinner has already been hidden.
							if (status == -1) {
								progressBar.setVisibility(View.GONE);
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if (isSuccess) {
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

								if (status == 0 && state) {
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
									// The author ID comes from the cached "UserID", not from the
									// response, because only ID, NickName, Content and CreateTime
									// are read from myComments.
									comm.setUserID(CacheUtils.getString(context, "UserID"));
									comm.setID(ID);
									comm.setCommentName(NickName);
									comm.setCommentContent(Content);
									comm.setCreateTime(StringUtils
											.getStringToDateLong(CreateTime));
									datas.get(position).getCommentDatas()
											.add(comm);
									// The count goes up by one per successful post. The new
									// comment is appended at the end and not re-sorted until the
									// next fetch.
									datas.get(position).setCommentNum(
											datas.get(position).getCommentNum() + 1);
									notifyDataSetChanged();

									// The input is cleared only after the server confirms the
									// post, so a failed send keeps the text for another try.
									contentEdit.setText("");
								} else {
									Toast.makeText(context,
											dataObject.getString("value"),
											Toast.LENGTH_SHORT).show();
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
	 * Caches a row's child views. Fields without comments belong to the comment section: the
	 * toggle button and icon, count, time, list, "more" button, input, send button and spinner.
	 */
	private class MyHolder {

		TextView classic_tag;// 标签
		TextView issuer_name;// 发布者名称
		ImageView issuer_v_icon;// 发布者认证图标
		TextView reward_tv;// 打赏的数量
		TextView issuer_contents;// 内容
		LinearLayout issuer_images_ll;// 图片
		LinearLayout comment_btn;
		ImageView comment_icon;
		TextView comment_numbers;
		TextView update_time;
		LinearLayout comment_ll;
		MyListView comments_lv;
		TextView more_btn;
		EditText comment_content_et;
		LinearLayout send_btn;
		ProgressBar comments_loading_progress;

		View top_view;// 页面顶部距离
	}
}
