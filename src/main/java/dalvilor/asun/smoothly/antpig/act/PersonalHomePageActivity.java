/*
 * Shows one user's profile header, built from the starting Intent's extras, above a paged list of
 * that user's posts loaded from the server. queryMemberCenterTalkUrl is the single loader. The
 * first resume, pull-to-refresh and scrolling to the footer all call it, differing only in the
 * shared page field: page 1 replaces the list and higher pages append to it. Parsed posts go into
 * datas, which the adapter reads, and count mirrors its size so the scroll listener can tell when
 * the footer row is reached. loadfinish blocks a second load-more until a response has been
 * handled.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import dalvilor.asun.smoothly.adapter.PersonalHomePageListAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.PersonalHomeDataModel;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

public class PersonalHomePageActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;

	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;

	@ViewInject(R.id.bar_right_icon_one_btn)
	private LinearLayout bar_right_icon_one_btn;

	@ViewInject(R.id.bar_right_one_icon)
	private ImageView bar_right_one_icon;

	@ViewInject(R.id.personal_center_lv)
	private ListView personal_center_lv;

	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.center_user_head_icon)
	private ImageView center_user_head_icon;

	@ViewInject(R.id.center_user_name)
	private TextView center_user_name;

	@ViewInject(R.id.center_user_sex)
	private ImageView center_user_sex;

	@ViewInject(R.id.center_authen_icon)
	private ImageView center_authen_icon;

	@ViewInject(R.id.center_authen_tv)
	private TextView center_authen_tv;

	@ViewInject(R.id.cj_point)
	private TextView cj_point;

	@ViewInject(R.id.lz_point)
	private TextView lz_point;

	List<PersonalHomeDataModel> datas = new ArrayList<PersonalHomeDataModel>();

	PersonalHomePageListAdapter adapter;

	/**
	 * Index of the last visible row, footer included, updated on every scroll.
	 */
	private int lastItem;

	/**
	 * Number of posts in datas; because the footer is appended after them, the footer's row index
	 * equals this value.
	 */
	private int count;
	private View moreView;

	String ID;

	String NickName;

	/**
	 * Page size and 1-based page number sent with each query; page is reset to 1 on refresh and
	 * raised by one per load-more.
	 */
	int showCount = 10;
	int page = 1;

	@ViewInject(R.id.empty_data_view)
	private FrameLayout empty_data_view;

	/**
	 * loadfinish is false while a load-more request is pending; isCanHandle is true only when the
	 * logged-in user is viewing their own page, and it is copied into every post model.
	 */
	private boolean loadfinish = true;
	private boolean isCanHandle = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_home_page_activity);
		ViewUtils.inject(this);
		// Set here and cleared in onResume, so only the first resume after creation triggers the
		// initial load.
		isFreshPersonalHomePageActivity = true;

		initData();
	}

	private void initData() {
		// Footer row used as the load-more trigger; it starts invisible and is made visible only
		// while a further page is being fetched.
		moreView = getLayoutInflater().inflate(R.layout.load_more_data_footer, null);
		moreView.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		String HeadImg = intent.getStringExtra("HeadImg");
		NickName = intent.getStringExtra("NickName");
		// A missing extra defaults to 1; the switch below shows the boy icon for every value
		// except 2.
		int Gender = intent.getIntExtra("Gender", 1);
		ID = intent.getStringExtra("ID");
		String identityStr = intent.getStringExtra("identityStr");
		String AchieveIndex = intent.getStringExtra("AchieveIndex");
		String WeightIndex = intent.getStringExtra("WeightIndex");

		String userID = CacheUtils.getString(context, "UserID");
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);

		bar_left_app_name_btn.setVisibility(View.VISIBLE);

		// The publish button is only set up when the viewed page belongs to the logged-in user.
		if (StringUtils.isLogin(context) && userID.equals(ID)) {
			isCanHandle = true;
			bar_right_one_icon.setImageResource(R.drawable.b_push);
			bar_right_icon_one_btn.setVisibility(View.VISIBLE);
			bar_right_icon_one_btn.setOnClickListener(this);
		} else {
			isCanHandle = false;
		}

		ImageUtils.loadHeadIcon(context, HeadImg, center_user_head_icon);
		center_user_name.setText(NickName);

		switch (Gender) {
		case 1:
			center_user_sex.setImageResource(R.drawable.i_boy);
			break;
		case 2:
			center_user_sex.setImageResource(R.drawable.i_girl);
			break;
		default:
			center_user_sex.setImageResource(R.drawable.i_boy);
			break;
		}
		if (!StringUtils.isEmpty(identityStr)) {
			center_authen_icon.setVisibility(View.VISIBLE);
			center_authen_tv.setText(identityStr);
		} else {
			center_authen_icon.setVisibility(View.GONE);
		}

		cj_point.setText(AchieveIndex);
		lz_point.setText(WeightIndex);

		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		// 设置下拉刷新事件
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// 获取外部数据
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// An empty later page removes the footer, so a refresh puts it back before
						// reloading page 1, which clears datas on success.
						if (personal_center_lv.getFooterViewsCount() == 0) {
							personal_center_lv.addFooterView(moreView);
						}
						page = 1;
						queryMemberCenterTalkUrl();
					}
				}, 500);
			}
		});

		count = datas.size();
		adapter = new PersonalHomePageListAdapter(context, datas);
		// The footer sits after the last post, at row index count, which is 0 here.
		personal_center_lv.addFooterView(moreView);
		personal_center_lv.setAdapter(adapter);
		personal_center_lv.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFreshPersonalHomePageActivity) {
			// Shows the progress indicator and waits 400 ms before the first page-1 query.
			DialogHandlerServer.showProgress(this, swipeRefreshLayout);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					queryMemberCenterTalkUrl();
				}
			}, 400);
			isFreshPersonalHomePageActivity = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_icon_one_btn:
			// Publishing requires the user's school binding; without it a hint dialog is shown
			// instead.
			if (StringUtils.isBoundShoole(context)) {
				forwardRight(PublishTakeAboutPageActivity.class);
			} else {
				DialogHandlerServer
						.showWindowForHintTask(
								context,
								"您还没有绑定学校用户信息，蚁猪帮仅限于校园内使用，为了保障您和其他用户的安全，请绑定后重试！",
								1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests one page of the viewed user's posts for the current page value and applies the
	 * result to datas, the footer and the empty view.
	 */
	public void queryMemberCenterTalkUrl() {
		RequestParams params = new RequestParams();
		String userID = CacheUtils.getString(context, "UserID");
		params.put("myUserID", userID);
		params.put("queryUserID", ID);
		params.put("page", page);
		params.put("showCount", showCount);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/PigStyTalk/queryMemberCenterTalk", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					// A status of -1 triggers a re-login; if it succeeds the same query is
					// repeated with the unchanged page, and until then the list, refresh indicator
					// and loadfinish are left untouched.
					if (status == -1) {
						DataService.loginForOverTime(context, new DataService.LoginListener() {

							@Override
							public void loginSuccess(boolean isSuccess) {
								if (isSuccess) {
									queryMemberCenterTalkUrl();
								}
							}
						});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							// Only page 1 replaces the list; later pages append.
							if (page == 1) {
								datas.clear();
							}
							JSONArray valueArray = dataObject.getJSONArray("value");
							if (valueArray.length() > 0) {
								// Clears any placeholder that showNoDataOrNoNet put up for an
								// earlier empty or failed load.
								empty_data_view.removeAllViews();
								for (int i = 0; i < valueArray.length(); i++) {
									JSONObject TalkJObj = valueArray.getJSONObject(i);
									JSONObject myTalkObject = TalkJObj.getJSONObject("myTalk");

									// This local ID shadows the field inside the loop, so each
									// model gets the post's ID while the request itself used the
									// profile's ID.
									String ID = myTalkObject.getString("ID");
									String TalkContent = myTalkObject.getString("TalkContent");
									String TalkImg = myTalkObject.getString("TalkImg");
									int LikeNum = myTalkObject.getInt("LikeNum");
									int CommentNum = myTalkObject.getInt("CommentNum");
									String CreateTime = myTalkObject.getString("CreateTime");
									boolean Unread = myTalkObject.getBoolean("Unread");
									int State = myTalkObject.getInt("State");
									boolean bUserLiked = false;
									// The key may be absent; it is looked for in the object's
									// text, and bUserLiked otherwise stays false.
									if (myTalkObject.toString().contains("bUserLiked")) {
										bUserLiked = myTalkObject.getBoolean("bUserLiked");
									}

									PersonalHomeDataModel model = new PersonalHomeDataModel();
									model.setID(ID);
									// Every post takes the viewed profile's name from the Intent,
									// not a value from the response.
									model.setNickName(NickName);
									model.setCreateTime(CreateTime);
									model.setCommentNum(CommentNum);
									model.setLikeNum(LikeNum);
									model.setbUserLiked(bUserLiked);
									model.setState(State);
									model.setTalkContent(TalkContent);
									model.setUnread(Unread);
									model.setCommentsIsShow("0");
									// Image URLs arrive joined by "!!!": "a!!!b" gives two
									// entries, while an empty string still gives one empty entry.
									String[] ImgStrs = TalkImg.split("!!!");
									List<String> imgList = new ArrayList<String>();
									for (int j = 0; j < ImgStrs.length; j++) {
										imgList.add(ImgStrs[j]);
									}
									model.setImages(imgList);
									// Each post starts with its comments hidden and an empty
									// comment list with no comment paging cursor.
									List<CommentEntity> CommentDatas = new ArrayList<CommentEntity>();
									model.setCommentDatas(CommentDatas);
									model.setCanHandle(isCanHandle);
									model.setStartcommentid("");
									model.setbMoreCommentData(false);

									datas.add(model);
								}
								// Updating count moves the load-more trigger to the new footer
								// position, for example from 10 to 20 after a second full page.
								count = datas.size();
								moreView.setVisibility(View.GONE);
							} else {
								// An empty first page shows the no-data view and an empty later
								// page only a message; either way the footer is removed, so
								// scrolling no longer requests more.
								if (page == 1) {
									showNoDataOrNoNet(empty_data_view, "1", "");
								} else {
									showMsg("没有更多说说");
								}
								personal_center_lv.removeFooterView(moreView);
							}
						} else {
							// On a non-zero status or a false state, the server's value text is
							// shown as the message.
							showMsg(dataObject.getString("value"));
						}
						// Runs for every outcome of the branch above, ending the refresh animation
						// and allowing the next load-more.
						adapter.notifyDataSetChanged();
						swipeRefreshLayout.setRefreshing(false);
						loadfinish = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A failed request empties the list and shows the no-network placeholder.
				swipeRefreshLayout.setRefreshing(false);
				datas.clear();
				adapter.notifyDataSetChanged();
				showNoDataOrNoNet(empty_data_view, "2", "");
			}

		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1; // 减1是因为上面加了个addFooterView
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when the list comes to rest with the footer row visible and no load pending; with
		// 10 posts the footer is row 10, so lastItem reaches count once it shows.
		if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadfinish) {
			loadfinish = false;
			moreView.setVisibility(View.VISIBLE);
			page++;
			queryMemberCenterTalkUrl();
		}
	}
}
