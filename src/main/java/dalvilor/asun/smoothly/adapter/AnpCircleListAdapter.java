/*
 * Renders a list of posts held as RecordEntity objects and lets the user share, like, comment on,
 * reply to and delete comments on each post without leaving the list. getView fills each row from
 * its entity and attaches click handlers that change the entity's own fields, such as whether the
 * comment editor is open, the reply target and the paging cursor, then call notifyDataSetChanged
 * so the row is redrawn from that state. Network actions go through HttpUtil with JSON handlers; a
 * response with status 0 and data.state true updates the entity, and in the publish, like and
 * delete calls status -1 triggers DataService.loginForOverTime and a repeat of the same call once
 * login succeeds.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.RecordEntity;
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

public class AnpCircleListAdapter extends BaseAdapter{
	/**
	 * Screen the rows are built in; the profile and delete paths also cast it to BaseActivity, so
	 * it must be one of those when those paths run.
	 */
	Context context = null;
	/**
	 * The caller's list, kept by reference; every handler below edits these entities in place, so
	 * the caller sees the changes too.
	 */
	List<RecordEntity> datas = null;

	public AnpCircleListAdapter(Context context, List<RecordEntity> datas) {      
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
		// The row index doubles as the id, so ids shift whenever the list is reordered.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: the holder's child views are looked up only when a new row is
		// inflated, and every listener and visibility below is set again on each call so a reused
		// row drops the previous post's state.
		MyHolder holder;  
		if (convertView == null) {
			holder = new MyHolder();  
			convertView = LayoutInflater.from(context).inflate(R.layout.anp_circle_list_item, null);
			holder.issuer_head_icon = (ImageView) convertView.findViewById(R.id.issuer_head_icon);
			holder.issuer_name = (TextView) convertView.findViewById(R.id.issuer_name);
			holder.issuer_v_icon = (ImageView) convertView.findViewById(R.id.issuer_v_icon);
			holder.issuer_contents = (TextView) convertView.findViewById(R.id.issuer_contents);
			holder.issuer_images_ll = (LinearLayout) convertView.findViewById(R.id.issuer_images_ll);
			holder.comment_btn = (LinearLayout) convertView.findViewById(R.id.comment_btn);
			holder.comment_icon = (ImageView) convertView.findViewById(R.id.comment_icon);
			holder.comment_numbers = (TextView) convertView.findViewById(R.id.comment_numbers);
			holder.praise_btn = (LinearLayout) convertView.findViewById(R.id.praise_btn);
			holder.praise_icon = (ImageView) convertView.findViewById(R.id.praise_icon);
			holder.praise_numbers = (TextView) convertView.findViewById(R.id.praise_numbers);
			holder.issuer_time = (TextView) convertView.findViewById(R.id.issuer_time);
			holder.comment_ll = (LinearLayout) convertView.findViewById(R.id.comment_ll);
			holder.comments_ll = (LinearLayout) convertView.findViewById(R.id.comments_ll);
			holder.comment_edit_ll = (LinearLayout) convertView.findViewById(R.id.comment_edit_ll);
			holder.comments_lv = (MyListView) convertView.findViewById(R.id.comments_lv);
			holder.more_btn = (TextView) convertView.findViewById(R.id.more_btn);
			holder.comment_content_et = (EditText) convertView.findViewById(R.id.comment_content_et);
			holder.send_btn = (LinearLayout) convertView.findViewById(R.id.send_btn);
			holder.comments_loading_progress = (ProgressBar) convertView.findViewById(R.id.comments_loading_progress);
			convertView.setTag(holder);   
		} else {   
			holder = (MyHolder) convertView.getTag();      
		}
		
		// Shared by the long-press share and the image strip below; the cast requires
		// getIssuerImages to return an ArrayList.
		final ArrayList<String> images = (ArrayList<String>) datas.get(position).getIssuerImages();
		//长按分享
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// 该活动的的ID号，标题，还有默认的图片，
				SharedEntity mSharedEntity = new SharedEntity();
				// Type "0" with the record ID as both the related ID and the SSID; the image URL
				// is set only when the first image is present and not empty.
				mSharedEntity.setReleateID(datas.get(position).getRecordID());
				mSharedEntity.setType("0");
				mSharedEntity.setmTitle("信息来源: " + datas.get(position).getIssuerName());
				mSharedEntity.setmDescription(datas.get(position).getIssuerContent());
				mSharedEntity.setmSSID(datas.get(position).getRecordID());
				if(images.size() > 0) {
					if(!StringUtils.isEmpty(images.get(0))) {
						mSharedEntity.setmImageUrl(images.get(0));
					}
				}
				DialogHandlerServer.showWindowForLongClick(context, mSharedEntity, true);
				// Returning true consumes the long press so no ordinary click fires after it.
				return true;
			}
		});
		
		//设置头像
		ImageUtils.loadHeadIcon(context, datas.get(position).getIssuerHeadIcon(), holder.issuer_head_icon);
		//跳转个人名片页面
		holder.issuer_head_icon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				// The profile tab reads the user to show from the "YouUserID" cache key. Outside
				// MenuActivity the card page is opened, as for a commenter's name.
				CacheUtils.putString(context, "YouUserID", datas.get(position).getIssuerID());
				if(context instanceof MenuActivity) {
					((MenuActivity)context).setTabSelection(5);
				} else {
					// With CLEAR_TOP, an existing card page in the task is brought forward and the
					// activities above it are closed rather than stacking another copy.
					Intent intent = new Intent(context, PersonalCardPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("userID", datas.get(position).getIssuerID());
					context.startActivity(intent);
					((BaseActivity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		});
		//设置姓名
		holder.issuer_name.setText(datas.get(position).getIssuerName());
		//设置加V图标
		if(datas.get(position).isAhthen()) {
			// INVISIBLE rather than GONE keeps the badge's space, so the name does not shift
			// between verified and unverified posts.
			holder.issuer_v_icon.setVisibility(ImageView.VISIBLE);
		} else {
			holder.issuer_v_icon.setVisibility(ImageView.INVISIBLE);
		}
		//设置动态内容
		if(!datas.get(position).getIssuerContent().equals("")) {
			holder.issuer_contents.setVisibility(TextView.VISIBLE);
			holder.issuer_contents.setText(datas.get(position).getIssuerContent());
		} else {
			holder.issuer_contents.setVisibility(TextView.GONE);
		}
		//设置点赞数量和 评论数量
		holder.comment_numbers.setText(datas.get(position).getCommentNumber() + "");
		holder.praise_numbers.setText(datas.get(position).getPraiseNumber() + "");
		//是否显示评论输入内容
		if(datas.get(position).getCommentsIsShow().equals("1")) {
			holder.comment_icon.setImageResource(R.drawable.b_comnb);
			holder.comment_edit_ll.setVisibility(LinearLayout.VISIBLE);
			holder.comment_content_et.setFocusable(true);
			holder.comment_content_et.setFocusableInTouchMode(true);
			holder.comment_content_et.requestFocus();
		} else {
			holder.comment_icon.setImageResource(R.drawable.b_comnw);
			holder.comment_edit_ll.setVisibility(LinearLayout.GONE);
		}
		//显示评论块
		if(datas.get(position).getCommentDatas().size() > 0 || datas.get(position).getCommentsIsShow().equals("1")) {
			holder.comment_ll.setVisibility(LinearLayout.VISIBLE);
		} else {
			holder.comment_ll.setVisibility(LinearLayout.GONE);
		}
		//设置点击后，评论输入框的提示内容
		String commentObjectID = datas.get(position).getCommentObjectID();
		// The hint shows whom the next send replies to, for example "回复 Tom" after tapping a
		// comment by Tom, or plain "评论" when replying to the post itself.
		if(StringUtils.isEmpty(commentObjectID)) {
			holder.comment_content_et.setHint("评论");
		} else {
			holder.comment_content_et.setHint("回复 " + datas.get(position).getCommentObjectName());
		}
		//填充评论数据
		fillCommentsData(holder.comments_ll, position);
		// Kept final so the load-more and send handlers can capture this row's spinner.
		final ProgressBar progressBar = holder.comments_loading_progress;
		//评论按钮处理事件
		holder.comment_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				// Toggling the editor also clears any reply target, so reopening it starts a plain
				// comment on the post.
				datas.get(position).setCommentObjectID("");
				datas.get(position).setCommentObjectName("");
				if(datas.get(position).getCommentsIsShow().equals("1")) {
					datas.get(position).setCommentsIsShow("0");
				} else {
					datas.get(position).setCommentsIsShow("1");
				}
				notifyDataSetChanged();
			}
		});
		//点赞按钮处理事件
		if(datas.get(position).isPraised()) {
			holder.praise_icon.setImageResource(R.drawable.b_zanb);
			holder.praise_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					if(MyViewUtils.isConformTheRulesThree(context)) {
						LikeHandlerUrl("https://203.0.113.10:806/AntWithPig/PigStyTalk/RecallLike", datas.get(position).getRecordID(), position);
					}
				}
			});
		} else {
			holder.praise_icon.setImageResource(R.drawable.b_zanw);
			holder.praise_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					if(MyViewUtils.isConformTheRulesThree(context)) {
						LikeHandlerUrl("https://203.0.113.10:806/AntWithPig/PigStyTalk/TalkILike", datas.get(position).getRecordID(), position);
					}
				}
			});
		}
		//设置发时间
		holder.issuer_time.setText(StringUtils.getMsgCenterTime(datas.get(position).getIssuerTime()));
		//分享的内容
		SharedEntity mSharedEntity = new SharedEntity();
		mSharedEntity.setReleateID(datas.get(position).getRecordID());
		mSharedEntity.setType("0");
		mSharedEntity.setmDescription(datas.get(position).getIssuerContent());
		mSharedEntity.setmTitle("信息来源: " + datas.get(position).getIssuerName());
		mSharedEntity.setmSSID(datas.get(position).getRecordID());
		if(images.size() > 0) {
			if(!StringUtils.isEmpty(images.get(0))) {
				mSharedEntity.setmImageUrl(images.get(0));
			}
		}
		MyViewUtils.fillImageDataToLinearLayout(context, 1, mSharedEntity, true, images, holder.issuer_images_ll);
		//显示或者不显示更多评论数量
		if(datas.get(position).isbMoreCommentData()) {
			holder.more_btn.setVisibility(TextView.VISIBLE);
			holder.more_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String startcommentid = datas.get(position).getStartcommentid();
					queryTalkCommentsUrl(datas.get(position).getRecordID(), startcommentid, progressBar, position);
				}
			});
		} else {
			holder.more_btn.setVisibility(TextView.INVISIBLE);
			holder.more_btn.setOnClickListener(null);
		}
		//--------------------------------以下是:评论发送的业务处理module--------------------------------------------
		final EditText commentContent = holder.comment_content_et;
		holder.send_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				if(MyViewUtils.isConformTheRulesThree(context)) {
					// Whitespace-only input is refused with a toast, but non-empty text is sent
					// untrimmed.
					if(!(commentContent.getText().toString().trim().equals(""))) {
						// The reply target ID is empty for a plain comment, which the server
						// receives as replyuserid.
						PubTalkCommentsV2Url(datas.get(position).getRecordID(), datas.get(position).getCommentObjectID(), commentContent, progressBar, position);
					} else {
						Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}
	
	//填充评论数据
	private void fillCommentsData(LinearLayout comments_ll, final int position) {
		// Rebuilds the comment views from the entity on every bind: a horizontal row per comment,
		// with a coloured name label and a grey content label.
		final List<CommentEntity> commentsData = datas.get(position).getCommentDatas();
		if(commentsData.size() > 0) {
			comments_ll.setVisibility(LinearLayout.VISIBLE);
		} else {
			comments_ll.setVisibility(LinearLayout.GONE);
		}
		// The recycled container may still hold another post's comments, so it is emptied before
		// rebuilding.
		comments_ll.removeAllViews();
		for (int i = 0; i < commentsData.size(); i++) {
			final int index = i;
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv1 = new TextView(context);
			tv1.setTextSize(13);
			// A reply renders as "name 回复 target: " and a plain comment as "name: ", with both
			// names in the accent colour.
			if(!StringUtils.isEmpty(commentsData.get(index).getReplyNickName())) {
				tv1.setText(Html.fromHtml("<font color='#6A61C1'>" + commentsData.get(i).getCommentName() + "</font>" +
						"<font color='#595757'>" + "回复" + "</font>" + "<font color='#6A61C1'>" + commentsData.get(i).getReplyNickName() + ": " + "</font>"));
			} else {
				tv1.setText(Html.fromHtml("<font color='#6A61C1'>" + commentsData.get(i).getCommentName()+ ": " + "</font>"));
			}
			tv1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					// Tapping a commenter's name opens that user's profile by the same route as
					// the post author's avatar.
					String userID = commentsData.get(index).getUserID();
					CacheUtils.putString(context, "YouUserID", userID);
					if(context instanceof MenuActivity) {
						((MenuActivity)context).setTabSelection(5);
					} else {
						Intent intent = new Intent(context, PersonalCardPageActivity.class);  
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						intent.putExtra("userID", userID);
						context.startActivity(intent);
						((BaseActivity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				}
			});
			TextView tv2 = new TextView(context);
			tv2.setTextSize(13);
			tv2.setText(commentsData.get(i).getCommentContent());
			tv2.setTextColor(Color.parseColor("#595757"));
			tv2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) { 
					// Does nothing when no user ID is cached; otherwise tapping someone else's
					// comment makes them the reply target, and tapping one's own comment offers to
					// delete it.
					String nowUserID = CacheUtils.getString(context, "UserID");
					if(!StringUtils.isEmpty(nowUserID)) {
						String userID = commentsData.get(index).getUserID();
						String commentName = commentsData.get(index).getCommentName();
						String commentID = commentsData.get(index).getID();
						if(!nowUserID.equals(userID))
							setCommentsObject(userID, commentName, position);
						else {
							//删除对话
							showWindowsForDeleteDialog(position, index, commentID);
						}
					}
				}
			});
			layout.addView(tv1);
			layout.addView(tv2);
			comments_ll.addView(layout); 
		}
	}
	
	//设置要评论的对象
	public void setCommentsObject(String commentObjectID, String commentObjectName, int position) {
		// The reply target is stored on the entity so the redraw from notifyDataSetChanged shows
		// the "回复" hint and sends the reply to this user.
		datas.get(position).setCommentObjectID(commentObjectID);
		datas.get(position).setCommentObjectName(commentObjectName);
		// Only opens the editor; it is never closed here, so a second tap keeps it open and just
		// changes the target.
		if(datas.get(position).getCommentsIsShow().equals("0")) {
			datas.get(position).setCommentsIsShow("1");
		}
		notifyDataSetChanged();
	}
	
	//查看点评的信息
	public void queryTalkCommentsUrl(final String talkid, final String startcommentid, final ProgressBar progressBar, final int position) {
		// Fetches up to 10 comments starting from startcommentid; an empty cursor means a fresh
		// load.
		progressBar.setVisibility(ProgressBar.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("talkid", talkid); 
		params.put("startcommentid", startcommentid); 
		params.put("showCount", "10"); 
		// Unlike the publish, like and delete calls, this handler has no status -1 re-login
		// branch.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/queryTalkComments", params ,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(ProgressBar.GONE);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The spinner is hidden on every exit path: network failure, rejected response,
				// success and JSON parse error.
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
					if(status == 0 && state) {
						JSONObject valueObject = dataObject.getJSONObject("value");
						boolean bMoreData = valueObject.getBoolean("bMoreData");
						JSONArray listTalkCommentsArray = valueObject.getJSONArray("listTalkComments");
						if(listTalkCommentsArray.length() > 0) {
							// A fresh load replaces the cached comments, but only when the server
							// returned at least one; an empty page leaves the old list in place.
							if(StringUtils.isEmpty(startcommentid)) {
								datas.get(position).getCommentDatas().clear();
							}
							for (int i = 0; i < listTalkCommentsArray.length(); i++) {
								JSONObject listTalkCommentsObject = listTalkCommentsArray.getJSONObject(i);
								String NickName = listTalkCommentsObject.getString("NickName");
								String Content = listTalkCommentsObject.getString("Content");
								String ID = listTalkCommentsObject.getString("ID");
								String UserID = listTalkCommentsObject.getString("UserID");
								String CreateTime = listTalkCommentsObject.getString("CreateTime");
								//其他的属性暂时保留
								CommentEntity comm = new CommentEntity();
								comm.setUserID(UserID);
								comm.setID(ID);
								comm.setCommentName(NickName);
								comm.setCommentContent(Content);
								comm.setCreateTime(StringUtils.getStringToDateLong(CreateTime));
								datas.get(position).getCommentDatas().add(comm);
								// The ID of the first comment in this page becomes the cursor that
								// the next load-more request sends.
								if(i == 0)
									datas.get(position).setStartcommentid(ID);
							}
						}
						// Controls whether getView shows the load-more button for this post.
						datas.get(position).setbMoreCommentData(bMoreData);
						//这里为了确保评论数量不少于已加载的评论条数
						if(datas.get(position).getCommentDatas().size() > datas.get(position).getCommentNumber()) {
							datas.get(position).setCommentNumber(datas.get(position).getCommentDatas().size());
						}
						// Sorted after merging so pages loaded in any order still display oldest
						// first.
						sortConversationByLastChatTime(datas.get(position).getCommentDatas());
						notifyDataSetChanged();
					} else {
						// On a rejected request the server's value string is shown as the message.
						Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
					}
					progressBar.setVisibility(ProgressBar.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(ProgressBar.GONE);
				}
			} 
		});
	}
	 
	//点评的信息按时间进行排序
	private void sortConversationByLastChatTime(List<CommentEntity> commentDatas) {
		// Orders by creation time ascending, for example 100 before 200; Collections.sort is
		// stable, so comments with equal times keep their loaded order.
		Collections.sort(commentDatas, new Comparator<CommentEntity>() {
			public int compare(final CommentEntity con1, final CommentEntity con2) {
				if(con1.getCreateTime() == con2.getCreateTime()) {  
                    return 0;  
                } else if (con2.getCreateTime() > con1.getCreateTime()) {  
                    return -1;
                } else {
                    return 1; 
                }
			}
		});
	}
	
	//发布评论
	public void PubTalkCommentsV2Url(final String talkid, final String replyuserid, final EditText contentEdit, final ProgressBar progressBar, final int position) {
		// Sends the editor text as a comment on the post, or as a reply when replyuserid is not
		// empty.
		progressBar.setVisibility(ProgressBar.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("talkid", talkid); 
		params.put("content", contentEdit.getText().toString()); 
		params.put("replyuserid", replyuserid); 
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/PubTalkCommentsV2", params ,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(ProgressBar.GONE);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status == -1) {
						// After a re-login the same call runs again, reading the EditText afresh,
						// so text typed meanwhile is what gets sent.
						progressBar.setVisibility(ProgressBar.GONE);
						DataService.loginForOverTime(context, new LoginListener() {
							public void loginSuccess(boolean isSuccess) {
								if(isSuccess)
									PubTalkCommentsV2Url(talkid, replyuserid, contentEdit, progressBar, position);
							}
						});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if(status == 0 && state) {
							JSONObject valueObject = dataObject.getJSONObject("value");
							JSONObject myCommentsObject = valueObject.getJSONObject("myComments");
							String ID = myCommentsObject.getString("ID");
							String NickName = myCommentsObject.getString("NickName");
							String Content = myCommentsObject.getString("Content");
							String CreateTime = myCommentsObject.getString("CreateTime");
							//用返回的数据和当前回复对象构建新评论
							CommentEntity comm = new CommentEntity();
							comm.setUserID(CacheUtils.getString(context, "UserID"));
							comm.setID(ID);
							comm.setCommentName(NickName);
							comm.setCommentContent(Content);
							comm.setCreateTime(StringUtils.getStringToDateLong(CreateTime));
							comm.setReplyNickName(datas.get(position).getCommentObjectName());
							comm.setReplyUserID(datas.get(position).getCommentObjectID());
							datas.get(position).getCommentDatas().add(comm);
							// The shown count goes up by one; the list is not re-sorted, so the
							// new comment appears last.
							datas.get(position).setCommentNumber(datas.get(position).getCommentNumber() + 1);
							notifyDataSetChanged();
							// The input is cleared only after the server accepts the comment, so
							// failed text can be sent again.
							contentEdit.setText("");
						} else {
							Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
						}
						progressBar.setVisibility(ProgressBar.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(ProgressBar.GONE);
				}
			} 
		});
	}
	
	//信息查看点赞/取消
	public void LikeHandlerUrl(final String url, final String talkid, final int position) {
		// Likes or recalls a like on a post depending on which URL is passed; no spinner is shown
		// for this call.
		RequestParams params = new RequestParams();
		params.put("talkid", talkid); 
		HttpUtil.get("post", url, params ,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status == -1) {
						DataService.loginForOverTime(context, new LoginListener() {
							public void loginSuccess(boolean isSuccess) {
								if(isSuccess)
									LikeHandlerUrl(url, talkid, position);
							}
						});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if(status == 0 && state) {
							// A successful like sets the liked flag and adds one, and a recall
							// clears it and subtracts one; a URL matching neither only triggers
							// the redraw.
							if(url.equals("https://203.0.113.10:806/AntWithPig/PigStyTalk/TalkILike")) {
								datas.get(position).setPraised(true);
								datas.get(position).setPraiseNumber(datas.get(position).getPraiseNumber() + 1);
							}else if(url.equals("https://203.0.113.10:806/AntWithPig/PigStyTalk/RecallLike")){
								datas.get(position).setPraised(false);
								datas.get(position).setPraiseNumber(datas.get(position).getPraiseNumber() - 1);
							}
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		});
	}
	
	//弹出删除 对话按钮 
	private void showWindowsForDeleteDialog(final int position, final int index, final String ID) {
		// A bottom sheet offering to delete one's own comment; show is called before the content
		// view is set so the window exists to configure.
		final AlertDialog setHeadDialog = new AlertDialog.Builder(context).create();
		setHeadDialog.show();
		View mDialogView = View.inflate(context, R.layout.actiondeletesheet, null);
		setHeadDialog.getWindow().setContentView(mDialogView);
		WindowManager wm = ((BaseActivity)context).getWindowManager(); 
		Display d = wm.getDefaultDisplay();    // 为获取屏幕宽、高  
		android.view.WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();  // 获取对话框当前的参数值  
		// Stretches the dialog to the display width, and with bottom gravity it sits like an
		// action sheet.
		lp.width = d.getWidth(); //宽度占满屏幕
		setHeadDialog.getWindow().setAttributes(lp);  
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
				// The delete request is sent and the sheet closes at once; the result only shows
				// later as a toast.
				deleteSelfPubCommentUrl(ID, position, index);
				setHeadDialog.dismiss();
			}
		});
	}
	
	//删除对话
	public void deleteSelfPubCommentUrl(final String commentID, final int position, final int index) {
		// The entity is captured when the request starts and removed as an object rather than by
		// index, so comments loaded or reordered before the response do not shift which one is
		// removed.
		final CommentEntity comment = datas.get(position).getCommentDatas().get(index);
		RequestParams params = new RequestParams();
		params.put("commentID", commentID); 
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/deleteSelfPubComment", params ,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			}  
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status == -1) {
						DataService.loginForOverTime(context, new LoginListener() {
							public void loginSuccess(boolean isSuccess) {
								if(isSuccess)
									deleteSelfPubCommentUrl(commentID, position, index);
							}
						});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if(status == 0 && state) {
							// The shown count drops by one alongside removing the entry, and the
							// redraw rebuilds the comment rows without it.
							datas.get(position).setCommentNumber(datas.get(position).getCommentNumber() - 1);
							datas.get(position).getCommentDatas().remove(comment);
							notifyDataSetChanged();
							Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		});
	}
	
	/**
	 * Holds one row's child views, stored as the row's tag so a recycled row skips the lookups in
	 * getView.
	 */
	private class MyHolder {
		ImageView issuer_head_icon;
		TextView issuer_name;
		ImageView issuer_v_icon;
		TextView issuer_contents;
		LinearLayout issuer_images_ll;
		LinearLayout comment_btn;
		ImageView comment_icon;
		TextView comment_numbers;
		LinearLayout praise_btn;
		ImageView praise_icon;
		TextView praise_numbers;
		TextView issuer_time;
		LinearLayout comment_ll;
		LinearLayout comments_ll;
		LinearLayout comment_edit_ll;
		MyListView comments_lv;
		TextView more_btn;
		EditText comment_content_et;
		LinearLayout send_btn;
		ProgressBar comments_loading_progress;
	}; 
}
