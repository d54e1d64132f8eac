/*
 * Shows one post in detail: its author, text, images, like and comment counts, and its comment
 * list, with pull-to-refresh, liking or unliking, and posting comments. On create it reads the
 * "talkid" extra and fetches the post; a successful reply builds the RecordEntity `re`, refills
 * `commentDatas` and calls fillDataToUi, which sets the views and installs the click handlers that
 * depend on `re`. `commentDatas` is one list shared by the adapter and `re`, so in-place changes
 * reach the list view after notifyDataSetChanged. The like and comment requests retry once login
 * is restored when the server answers status -1, and `isCanPraised` keeps a second like tap from
 * sending while one is pending.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.adapter.DetailCommentsListAdapter;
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

/**
 * Its own onClick only handles the title-bar back button; every other click is handled by
 * listeners set in fillDataToUi.
 */
public class AnpCircleSingleSsDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Shown through showNoDataOrNoNet with "1" when the server rejects the detail request and with
	 * "2" when the request fails or its JSON cannot be read.
	 */
	@ViewInject(R.id.empty_data_view)
	private FrameLayout empty_data_view;

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;

	@ViewInject(R.id.issuer_head_icon)
	private ImageView issuer_head_icon;
	@ViewInject(R.id.issuer_name)
	private TextView issuer_name;
	@ViewInject(R.id.issuer_v_icon)
	private ImageView issuer_v_icon;
	@ViewInject(R.id.issuer_images_ll)
	private LinearLayout issuer_images_ll;
	@ViewInject(R.id.issuer_contents)
	private TextView issuer_contents;
	@ViewInject(R.id.issuer_time)
	private TextView issuer_time;

	@ViewInject(R.id.praise_btn)
	private LinearLayout praise_btn;
	@ViewInject(R.id.praise_icon)
	private ImageView praise_icon;
	@ViewInject(R.id.praise_numbers)
	private TextView praise_numbers;
	@ViewInject(R.id.comment_btn)
	private LinearLayout comment_btn;
	@ViewInject(R.id.comment_icon)
	private ImageView comment_icon;
	@ViewInject(R.id.comment_numbers)
	private TextView comment_numbers;

	@ViewInject(R.id.comments_lv)
	private MyListView comments_lv;

	@ViewInject(R.id.send_btn)
	private TextView send_btn;
	@ViewInject(R.id.comment_content_et)
	private EditText comment_content_et;

	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Made visible only at the end of fillDataToUi, once a load has succeeded.
	 */
	@ViewInject(R.id.content_rl)
	private RelativeLayout content_rl;

	/**
	 * Taken from the intent extra and reused by pull-to-refresh; when it is empty a refresh only
	 * stops the spinner.
	 */
	String talkid;
	/**
	 * Null until the first successful detail load and rebuilt on every reload; it also holds the
	 * current reply target that the send button passes as replyuserid.
	 */
	RecordEntity re;
	/**
	 * The same instance is handed to the adapter and to `re` and is only cleared and refilled,
	 * never replaced, so the adapter keeps seeing current data.
	 */
	List<CommentEntity> commentDatas = new ArrayList<CommentEntity>();
	DetailCommentsListAdapter commentAdapter;
	/**
	 * Set false when a like or unlike request is sent and set true again when the server rejects
	 * it, when it fails, or through supportUiUpdate when it succeeds.
	 */
	boolean isCanPraised = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anp_circle_single_ss_detail_page);
		// Injection must come before initUi, because the annotated view fields are null until it
		// runs.
		ViewUtils.inject(this);
		initUi();
		// Runs after initUi, because the load result uses the adapter and the refresh layout that
		// initUi sets up.
		getIntentData();
	}

	private void initUi() {
		// 左上角返回键
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_left_app_name_btn.setVisibility(View.VISIBLE);

		/* 下拉刷新 */
		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reload starts 500 ms after the pull gesture; the spinner is stopped by
				// fillDataToUi or by the failure paths.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!StringUtils.isEmpty(talkid)) {
							queryTalkUnReadMsgUrl(talkid);
						} else {
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				}, 500);

			}
		});

		commentAdapter = new DetailCommentsListAdapter(context, commentDatas);
		comments_lv.setAdapter(commentAdapter);
	}

	private void getIntentData() {
		talkid = getIntent().getStringExtra("talkid");
		// The progress indicator is shown only for this first load; pull-to-refresh relies on the
		// layout's own spinner.
		DialogHandlerServer.showProgress(context, swipeRefreshLayout);
		queryTalkUnReadMsgUrl(talkid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/*
	 * 设置评论对象
	 */
	public void setCommentsObject(String commentObjectID, String commentObjectName) {
		// An empty ID only resets the hint and leaves the target fields in `re` as they were; a
		// non-empty ID needs `re` to be loaded already.
		if (StringUtils.isEmpty(commentObjectID)) {
			comment_content_et.setHint("评论");
		} else {
			re.setCommentObjectID(commentObjectID);
			re.setCommentObjectName(commentObjectName);
			comment_content_et.setHint("回复 "+ commentObjectName);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also closes a progress dialog left open by a comment post still pending when the page
		// closes.
		DialogHandlerServer.closeProgressDialog();
	}

	/* 获取说说详情 */
	public void queryTalkUnReadMsgUrl(String talkid) {
		RequestParams params = new RequestParams();
		params.put("talkid", talkid);
		// The first argument selects a POST; the handler reads status, then data.state, then
		// data.value.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/queryPigStyDetail", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// A missing status, data or state key throws JSONException, which the
							// catch below turns into the network-failure view.
							int status = response.getInt("status");
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// The UI is filled only when both status is 0 and data.state is true;
							// otherwise the no-data view and the server's message show.
							if (status == 0 && state) {
								JSONObject valueObject = dataObject
										.getJSONObject("value");

								JSONObject myUserObject = valueObject
										.getJSONObject("myUser");
								String userID = myUserObject.getString("ID");// 用户ID
								String NickName = myUserObject
										.getString("NickName");// 用户名
								String HeadImg = myUserObject
										.getString("HeadImg");// 用户头像URL
								String VIPIdentity = myUserObject
										.getString("VIPIdentity");// 认证


								JSONObject myTalkObject = valueObject
										.getJSONObject("myTalk");
								String talkID = myTalkObject.getString("ID");// 说说ID
								String TalkContent = myTalkObject
										.getString("TalkContent");// 发表内容
								String TalkImg = myTalkObject
										.getString("TalkImg");// 图URL
								int LikeNum = myTalkObject.getInt("LikeNum");// 赞
								int CommentNum = myTalkObject.getInt("CommentNum");// 评论数
								String CreateTime = myTalkObject
										.getString("CreateTime");// 时间

								JSONArray myTalkCommentsArray = valueObject
										.getJSONArray("myTalkComments");
								// Cleared before refilling so that a refresh replaces the comments
								// rather than appending duplicates.
								commentDatas.clear();
								for (int i = 0; i < myTalkCommentsArray.length(); i++) {
									JSONObject myTalkCommentsObject = myTalkCommentsArray
											.getJSONObject(i);
									String commentID = myTalkCommentsObject
											.getString("ID");// 评论ID
									String commentNickName = myTalkCommentsObject
											.getString("NickName");// 用户名
									String commentContent = myTalkCommentsObject
											.getString("Content");// 评论内容
									String commentCreateTime = myTalkCommentsObject
											.getString("CreateTime");// 评论时间
									String commentUserID = myTalkCommentsObject
											.getString("UserID");
									String commentreplyUserID = myTalkCommentsObject
											.getString("replyUserID");
									String commentreplyNickName = myTalkCommentsObject
											.getString("replyNickName");

									CommentEntity comments = new CommentEntity();
									comments.setID(commentID);
									comments.setCommentContent(commentContent);
									comments.setCommentName(commentNickName);
									// Comment times are stored as longs here, whereas the post
									// time stays a string and is formatted later by
									// getMsgCenterTime.
									comments.setCreateTime(StringUtils
											.getStringToDateLong(commentCreateTime));
									comments.setUserID(commentUserID);
									comments.setReplyUserID(commentreplyUserID);
									comments.setReplyNickName(commentreplyNickName);
									commentDatas.add(comments);
								}
								boolean bUserLiked = valueObject
										.getBoolean("bUserLiked");
								re = new RecordEntity();
								re.setIssuerHeadIcon(HeadImg);
								re.setIssuerName(NickName);
								re.setIssuerID(userID);
								// Any non-empty VIPIdentity counts as verified and shows the
								// badge.
								if (!StringUtils.isEmpty(VIPIdentity)) {
									re.setAhthen(true);
								} else {
									re.setAhthen(false);
								}

								re.setIssuerContent(TalkContent);

								// For example "a.jpg!!!b.jpg" gives ["a.jpg", "b.jpg"], while an
								// empty TalkImg gives one empty element, which the share setup
								// below checks for.
								String[] ImgStrs = TalkImg.split("!!!");
								List<String> issuerImages = new ArrayList<String>();
								for (int j = 0; j < ImgStrs.length; j++) {
									issuerImages.add(ImgStrs[j]);
								}
								re.setIssuerImages(issuerImages);
								re.setCommentNumber(CommentNum);
								re.setPraiseNumber(LikeNum);
								re.setRecordID(talkID);
								re.setIssuerTime(CreateTime);
								re.setPraised(bUserLiked);
								// These listing fields get fixed values here; this page never asks
								// for more comments.
								re.setCommentsIsShow("0");
								re.setCommentDatas(commentDatas);
								re.setStartcommentid("");
								re.setbMoreCommentData(false);

								// fillDataToUi also stops the refresh spinner and reveals the
								// content area.
								fillDataToUi();
							} else {
								swipeRefreshLayout.setRefreshing(false);
								showNoDataOrNoNet(empty_data_view, "1", "");
								showMsg(dataObject.getString("value"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON is handled like a network failure, showing the "2"
							// view.
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						swipeRefreshLayout.setRefreshing(false);
						showNoDataOrNoNet(empty_data_view, "2", "");
					}
				});
	}

	private void fillDataToUi() {
		// 头像
		ImageUtils.loadHeadIcon(context, re.getIssuerHeadIcon(),
				issuer_head_icon);
		// 头像点击
		issuer_head_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The issuer ID is read from `re` at click time, so after a refresh it opens the
				// newly loaded author.
				String userID = re.getIssuerID();
				Intent intent = new Intent(context,
						PersonalCardPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("userID", userID);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		// 名字
		issuer_name.setText(re.getIssuerName());
		// V认证
		if (re.isAhthen()) {
			issuer_v_icon.setVisibility(View.VISIBLE);
		} else {
			issuer_v_icon.setVisibility(View.INVISIBLE);
		}
		// 内容
		if (!re.getIssuerContent().equals("")) {
			issuer_contents.setVisibility(View.VISIBLE);
			issuer_contents.setText(re.getIssuerContent());
		} else {
			issuer_contents.setVisibility(View.GONE);
		}
		// The counters show plain integers because supportUiUpdate and updateCommentsNum parse
		// these texts back into numbers.
		comment_numbers.setText(re.getCommentNumber() + "");
		praise_numbers.setText(re.getPraiseNumber() + "");

		commentAdapter.notifyDataSetChanged();

		// 评论点击
		comment_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the comment button aims the next comment at the post itself, so it is
				// sent with an empty replyuserid.
				re.setCommentObjectID("");
				re.setCommentObjectName("");
				comment_content_et.setHint("评论");
			}
		});

		// 点赞
		if (re.isPraised()) {
			praise_icon.setImageResource(R.drawable.b_zanb);
		} else {
			praise_icon.setImageResource(R.drawable.b_zanw);
		}
		// 点赞点击
		praise_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MyViewUtils.isConformTheRulesThree(context)) {
					// While a request is pending the flag blocks repeat taps; the endpoint follows
					// the current state, so a liked post sends RecallLike and an unliked one sends
					// TalkILike.
					if (isCanPraised) {
						isCanPraised = false;
						if (re.isPraised()) {
							/* 取消点赞 */
							LikeHandlerUrl(
									"https://203.0.113.10:806/AntWithPig/PigStyTalk/RecallLike",
									re.getRecordID());
						} else {
							/* 点赞 */
							LikeHandlerUrl(
									"https://203.0.113.10:806/AntWithPig/PigStyTalk/TalkILike",
									re.getRecordID());
						}
					}
				}
			}
		});

		// 时间
		issuer_time.setText(StringUtils.getMsgCenterTime(re.getIssuerTime()));
		// 动态图片内容
		ArrayList<String> images = (ArrayList<String>) re.getIssuerImages();
		// Only the first image goes into the share data, and only when it is non-empty; an empty
		// TalkImg leaves the share image unset.
		SharedEntity mSharedEntity = new SharedEntity();
		mSharedEntity.setReleateID(re.getRecordID());
		mSharedEntity.setType("0");
		mSharedEntity.setmDescription(re.getIssuerContent());
		mSharedEntity.setmTitle("信息来源: " + re.getIssuerName());
		if (images.size() > 0 && !StringUtils.isEmpty(images.get(0))) {
			mSharedEntity.setmImageUrl(images.get(0));
		}
		MyViewUtils.fillImageDataToLinearLayout(context, 1, mSharedEntity,
				true, images, issuer_images_ll);

		// 评论说说
		send_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyViewUtils
						.isConformTheRulesThree(context)) {
					// The trimmed text is checked for emptiness, but PubTalkCommentsV2Url sends
					// the untrimmed text.
					if (!comment_content_et.getText().toString().trim()
							.equals("")) {
						DialogHandlerServer.showProgressDialog(
								context, "请稍等...");
						// The reply target comes from `re`: an empty string when commenting on the
						// post, or the ID set by setCommentsObject.
						PubTalkCommentsV2Url(re.getRecordID(),
								re.getCommentObjectID());
					} else {
						Toast.makeText(context,
								"评论内容不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		swipeRefreshLayout.setRefreshing(false);
		content_rl.setVisibility(View.VISIBLE);
	}

	/* 提交评论 */
	public void PubTalkCommentsV2Url(final String talkid,
			final String replyuserid) {
		// The comment text is read from the field at call time, so a retry after login sends
		// whatever the field holds then.
		RequestParams params = new RequestParams();
		params.put("talkid", talkid);// 说说ID
		params.put("content", comment_content_et.getText().toString());// 评论内容
		params.put("replyuserid", replyuserid);// 评论对象ID
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/PubTalkCommentsV2", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status -1 starts a login and repeats the same call with the same
							// arguments once login succeeds; on this path the progress dialog
							// stays open until the retried call ends.
							if (status == -1) {
								DataService.loginForOverTime(context,
										new LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if (isSuccess) {
													PubTalkCommentsV2Url(talkid,replyuserid);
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

									String ID = myCommentsObject.getString("ID");
									String NickName = myCommentsObject
											.getString("NickName");
									String Content = myCommentsObject
											.getString("Content");
									String CreateTime = myCommentsObject
											.getString("CreateTime");

									// The author ID is the cached "UserID", and the reply target
									// is read from `re` when the response arrives.
									CommentEntity comm = new CommentEntity();
									comm.setUserID(CacheUtils.getString(context,
											"UserID"));
									comm.setID(ID);
									comm.setCommentName(NickName);
									comm.setCommentContent(Content);
									comm.setCreateTime(StringUtils
											.getStringToDateLong(CreateTime));
									comm.setReplyNickName(re
											.getCommentObjectName());
									comm.setReplyUserID(re.getCommentObjectID());
									// The new comment is appended locally instead of reloading the
									// post.
									commentDatas.add(comm);
									commentAdapter.notifyDataSetChanged();
									comment_content_et.setText("");
									// Adds one to the displayed count; for example "5" becomes
									// "6".
									updateCommentsNum(1);
								} else {
									Toast.makeText(context,
											dataObject.getString("value"),
											Toast.LENGTH_SHORT).show();
								}
								// Closed after success or rejection; the JSON-error path closes it
								// through onFailure.
								DialogHandlerServer.closeProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						DialogHandlerServer.closeProgressDialog();
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/* 点赞 取消点赞 */
	public void LikeHandlerUrl(final String url, final String talkid) {
		RequestParams params = new RequestParams();
		params.put("talkid", talkid);
		// The url doubles as the record of which action was sent, and the success branch compares
		// against it.
		HttpUtil.get("post", url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					// Status -1 logs in again and repeats the same action; `isCanPraised` stays
					// false until that retry answers.
					if (status == -1) {
						DataService.loginForOverTime(context,
								new LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if (isSuccess) {
											LikeHandlerUrl(url, talkid);
										}
									}
								});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							// A successful TalkILike marks the post liked and adds one to the
							// count; a successful RecallLike does the opposite.
							if (url.equals("https://203.0.113.10:806/AntWithPig/PigStyTalk/TalkILike")) {
								re.setPraised(true);
								supportUiUpdate(true);
							} else if (url.equals("https://203.0.113.10:806/AntWithPig/PigStyTalk/RecallLike")) {
								re.setPraised(false);
								supportUiUpdate(false);
							}
						} else {
							// A rejected request re-enables the button and shows the server's
							// message, leaving the icon and count unchanged.
							isCanPraised = true;
							Toast.makeText(context,
									dataObject.getString("value"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
				// Re-enabling here lets the user try again after a network error.
				isCanPraised = true;
			}
		});
	}

	/**
	 * 更新点赞数量
	 */
	private void supportUiUpdate(boolean support) {
		// The count is parsed from the displayed text rather than taken from `re`, whose praise
		// number keeps its loaded value; for example "3" becomes "4" when liking.
		int counts = Integer.parseInt(praise_numbers.getText().toString());
		if (support) {
			praise_icon.setImageResource(R.drawable.b_zanb);
			praise_numbers.setText((counts + 1) + "");
			// Both branches re-enable the like button, ending the in-flight guard set on click.
			isCanPraised = true;
		} else {
			praise_icon.setImageResource(R.drawable.b_zanw);
			praise_numbers.setText((counts - 1) + "");
			isCanPraised = true;
		}
	}

	/**
	 * 更新评论数量
	 */
	public void updateCommentsNum(int type) {
		// Type 0 subtracts one but never goes below zero, while any other type adds one; for
		// example "0" with type 0 stays "0", and "3" with type 1 becomes "4".
		int counts = Integer.parseInt(comment_numbers.getText().toString());
		if (type == 0) {
			if (counts > 0) {
				comment_numbers.setText((counts - 1) + "");
			}
		} else {
			comment_numbers.setText((counts + 1) + "");
		}
	}
}
