/*
 * Shows two paged task lists in a swipeable pager: page 0 lists the tasks the user accepted and
 * page 1 the tasks the user issued, each with its own pull-to-refresh, empty-state view and
 * load-more footer. queryMyAcceptTaskUrl and queryMyOwnTaskUrl fill the lists from JSON replies,
 * appending to the same lists the adapters hold and then notifying them. Paging state is kept per
 * list in the fields ending in 1 for accepted tasks and 2 for issued tasks. The shared scroll
 * listener picks which set to use from currIndex, which onPageSelected keeps in step with the
 * pager while sliding a cursor image under the two tabs.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvevan.photo.ActivityPhtotoPop;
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

import dalvilor.asun.smoothly.adapter.AcceptTaskListAdapter;
import dalvilor.asun.smoothly.adapter.IssueTaskListAdapter;
import dalvilor.asun.smoothly.adapter.MyViewPagerAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AcceptTaskEntity;
import dalvilor.asun.smoothly.bean.AccepterEntity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.IssueTaskEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * The activity is its own click listener for the tabs and back button, and the one scroll listener
 * for both lists.
 */
public class AnpTaskManagerActivity extends ActivityPhtotoPop implements
		View.OnClickListener, AbsListView.OnScrollListener {
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;

	/**
	 * Load-more footer rows, one per list; each is shown while a next page is requested, hidden
	 * when rows arrive, and removed from its list when a page comes back empty.
	 */
	private View moreView_left;
	private View moreView_right;

	// 布局控件
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	/**
	 * The two page roots in pager order: index 0 holds the accepted list, index 1 the issued list.
	 */
	private List<View> views = null;
	/**
	 * Both scroll callbacks read this to choose which list's paging fields to update, rather than
	 * looking at the list that scrolled.
	 */
	private int currIndex = 0;// 当前页卡编号

	@ViewInject(R.id.left_tab)
	private TextView left_tab;
	@ViewInject(R.id.right_tab)
	private TextView right_tab;
	@ViewInject(R.id.cursor)
	private ImageView cursor;// 动画图片

	SwipeRefreshLayout swipeRefreshLayout_left;
	SwipeRefreshLayout swipeRefreshLayout_right;
	FrameLayout empty_data_view_left;
	FrameLayout empty_data_view_right;// 空布局

	ListView accepttask_listview_left;// 我接受的
	ListView issuetask_listview_right;
	IssueTaskListAdapter issueAdapter;
	AcceptTaskListAdapter acceptAdapter;

	// 任务集合
	List<IssueTaskEntity> issueDatas = new ArrayList<IssueTaskEntity>();
	/**
	 * These lists are handed to the adapters once and afterwards only cleared and refilled in
	 * place, so the adapters keep seeing the same objects; assigning new lists here would leave
	 * the adapters showing old data.
	 */
	List<AcceptTaskEntity> acceptDatas = new ArrayList<AcceptTaskEntity>();

	/**
	 * lastItem holds the adapter index of the lowest visible row and count the number of loaded
	 * tasks; because the footer sits right after the tasks, lastItem equals count exactly when the
	 * footer row is on screen.
	 */
	private int lastItem1, count1;
	private int lastItem2, count2;
	/**
	 * Page size sent with every request for both lists.
	 */
	int showCount = 10;
	public int page1 = 1;
	public int page2 = 1;// 当前界面请求的第几页
	/**
	 * True when no load-more request is running for that list; a scroll-triggered load clears it
	 * and the end of a parsed reply sets it again, so repeated idle scrolls cannot request the
	 * same page twice.
	 */
	private boolean loadfinish1 = true;
	private boolean loadfinish2 = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anp_task_manager_activity);
		ViewUtils.inject(this);

		initUi();

		// Any non-null pageSelect extra opens the issued-tasks page; setCurrentItem fires
		// onPageSelected, which moves the cursor and sets currIndex to 1.
		String pageSelect = getIntent().getStringExtra("pageSelect");
		if (pageSelect != null) {
			viewpager.setCurrentItem(1);
		}
	}

	private void initUi() {

		left_tab.setOnClickListener(this);
		right_tab.setOnClickListener(this);

		/*** 设置下标宽度 **/
		setImageViewWidth(StringUtils.getSwidth(context) / 2);

		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_left_app_name_btn.setVisibility(View.VISIBLE);
		bar_left_app_name_btn.setText("任务管理");

		// Footers are inflated without a parent because the ListView attaches them itself.
		moreView_left = getLayoutInflater().inflate(
				R.layout.load_more_data_footer, null);
		moreView_left.setVisibility(View.INVISIBLE);

		moreView_right = getLayoutInflater().inflate(
				R.layout.load_more_data_footer, null);
		moreView_right.setVisibility(View.INVISIBLE);

		// 装载两个页面的集合
		views = new ArrayList<View>();
		views.add(LayoutInflater.from(this).inflate(
				R.layout.listview_left_layout, null));
		views.add(LayoutInflater.from(this).inflate(
				R.layout.listview_right_layout, null));
		viewpager.setAdapter(new MyViewPagerAdapter(views));

		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The pages are read back from the adapter to find each list, refresh layout and empty
		// view inside them.
		MyViewPagerAdapter myPagerAdapter = (MyViewPagerAdapter) viewpager
				.getAdapter();

		View v1 = myPagerAdapter.getItemAtPosition(0);
		View v2 = myPagerAdapter.getItemAtPosition(1);

		empty_data_view_left = (FrameLayout) v1
				.findViewById(R.id.empty_data_view_left);
		empty_data_view_right = (FrameLayout) v2
				.findViewById(R.id.empty_data_view_right);

		swipeRefreshLayout_left = (SwipeRefreshLayout) v1
				.findViewById(R.id.swipeRefreshLayout_left);
		swipeRefreshLayout_right = (SwipeRefreshLayout) v2
				.findViewById(R.id.swipeRefreshLayout_right);

		accepttask_listview_left = (ListView) v1.findViewById(R.id.listview_left);
		issuetask_listview_right = (ListView) v2
				.findViewById(R.id.listview_right);

		// Both lists are still empty here, so both counts start at 0.
		count1 = acceptDatas.size();
		count2 = issueDatas.size();

		issueAdapter = new IssueTaskListAdapter(AnpTaskManagerActivity.this,
				issueDatas);
		acceptAdapter = new AcceptTaskListAdapter(AnpTaskManagerActivity.this,
				acceptDatas);
		// Footers are added before setAdapter, which ListView on older platform versions requires
		// for a footer to appear.
		accepttask_listview_left.addFooterView(moreView_left);
		issuetask_listview_right.addFooterView(moreView_right);
		accepttask_listview_left.setAdapter(acceptAdapter);
		issuetask_listview_right.setAdapter(issueAdapter);
		// One listener serves both lists; which paging state it touches depends on currIndex.
		accepttask_listview_left.setOnScrollListener(this);
		issuetask_listview_right.setOnScrollListener(this);

		// 设置刷新动画
		swipeRefreshLayout_left.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout_right.setColorSchemeResources(R.color.app_main_color);

		swipeRefreshLayout_left
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The footer is re-added only if an empty page removed it, so a
								// refresh never stacks a second footer; resetting page1 makes the
								// reply replace the list instead of appending to it.
								if (accepttask_listview_left.getFooterViewsCount() == 0) {
									accepttask_listview_left
											.addFooterView(moreView_left);
								}
								page1 = 1;
								queryMyAcceptTaskUrl();
							}
						}, 400);
					}
				});

		swipeRefreshLayout_right
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Same reset as the left page, applied to the issued list and
								// page2.
								if (issuetask_listview_right
										.getFooterViewsCount() == 0) {
									issuetask_listview_right
											.addFooterView(moreView_right);
								}
								page2 = 1;
								queryMyOwnTaskUrl();
							}
						}, 400);
					}
				});

		// Starts the left page's refresh spinner; the first answer for that page stops it.
		DialogHandlerServer.showProgress(AnpTaskManagerActivity.this,
				swipeRefreshLayout_left);
		// Both lists get their first load after a short delay, each at page 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				queryMyOwnTaskUrl();
				queryMyAcceptTaskUrl();
			}
		}, 400);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 所有接受者的子任务状态均为10且已领取数等于可领取数时，将任务状态设为30 **/
	public void updateAccepterData(int position) {

		// position must be a valid index into issueDatas. Example: CanAcceptCnt 3, AcceptCnt 3 and
		// sub-statuses 10, 10, 10 set status 30, while one sub-status of 20 leaves it unchanged.
		// With no accepters the loop leaves isAll true, so only the two counts decide.
		List<AccepterEntity> accepters = issueDatas.get(position)
				.getAccepters();
		int currStatus = 10;

		boolean isAll = true;
		for (int i = 0; i < accepters.size(); i++) {
			if (accepters.get(i).getSubStatus() != 10) {
				isAll = false;
			}
		}
		// When the condition fails the stored status stays as it was and the adapter is not
		// notified.
		if (issueDatas.get(position).getAcceptCnt() == issueDatas.get(position)
				.getCanAcceptCnt()
				&& isAll) {
			currStatus = 30;
			issueDatas.get(position).setStatus(currStatus);
			issueAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Layout params are re-applied only when the width differs; before the first layout getWidth()
	 * returns 0, so the first call always sets it. The cast requires the cursor to sit inside a
	 * LinearLayout.
	 */
	private void setImageViewWidth(int width) {
		if (width != cursor.getWidth()) {
			LinearLayout.LayoutParams laParams = (android.widget.LinearLayout.LayoutParams) cursor
					.getLayoutParams();
			laParams.width = width;
			cursor.setLayoutParams(laParams);
		}
	}

	/**
	 * 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// firstVisibleItem plus visibleItemCount minus one is the adapter index of the lowest
		// visible row, footer included: with 10 tasks loaded and the footer in view it is 10.
		if (currIndex == 0) {
			lastItem1 = firstVisibleItem + visibleItemCount - 1;
		} else if (currIndex == 1) {
			lastItem2 = firstVisibleItem + visibleItemCount - 1;
		}
	}

	/**
	 * 滚动状态改变时回调。
	 * scrollState = SCROLL_STATE_TOUCH_SCROLL(1) 正在滚动
	 * scrollState = SCROLL_STATE_FLING(2) 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
	 * scrollState = SCROLL_STATE_IDLE(0) 停止滚动
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (currIndex == 0) {
			// The next page loads only when scrolling stops with the footer row visible and no
			// load running. Example: 10 tasks loaded, count1 is 10, the footer at index 10 is
			// visible, page1 goes from 1 to 2 and page 2 is requested. Once an empty page removes
			// the footer, the last index can reach only count1 minus one, so paging stops until a
			// refresh re-adds it.
			if (lastItem1 == count1 && scrollState == SCROLL_STATE_IDLE
					&& loadfinish1) {
				loadfinish1 = false;
				moreView_left.setVisibility(View.VISIBLE);
				page1++;
				queryMyAcceptTaskUrl();
			}
		} else if (currIndex == 1) {
			// Same rule for the issued list, using the second set of paging fields.
			if (lastItem2 == count2 && scrollState == SCROLL_STATE_IDLE
					&& loadfinish2) {
				loadfinish2 = false;
				moreView_right.setVisibility(View.VISIBLE);
				page2++;
				queryMyOwnTaskUrl();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Changing the page through the pager also runs onPageSelected, so tab taps and swipes
		// move the cursor the same way.
		case R.id.left_tab:
			viewpager.setCurrentItem(0);
			break;
		case R.id.right_tab:
			viewpager.setCurrentItem(1);
			break;
		case R.id.bar_left_btn:
			finish();
			break;

		}
	}

	/**
	 * Keeps currIndex in step with the pager and slides the tab cursor; the drag and scroll-state
	 * callbacks do nothing.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// 平移动画
			int width = StringUtils.getSwidth(context) / 2;
			// The animation is built from the old currIndex before it is overwritten. Example: on
			// a screen 1080 pixels wide, width is 540, so moving from page 0 to page 1 translates
			// the cursor from 0 to 540.
			TranslateAnimation animation = new TranslateAnimation(currIndex
					* width, width * position, 0, 0);
			currIndex = position;
			// Keeps the cursor drawn at the end position after the animation, since a
			// TranslateAnimation does not change the view's layout position.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);

			/** 设置下标宽度 **/
			setImageViewWidth(width);

		}

	}

	/**
	 * 我接受的任务
	 **/
	public void queryMyAcceptTaskUrl() {
		// 参数
		RequestParams params = new RequestParams();
		// page1 is set by the caller: 1 for the first load or a refresh, or the incremented value
		// for load-more.
		params.put("showCount", showCount);
		params.put("page", page1);

		// The reply is handled asynchronously, and the callbacks read page1 again rather than a
		// value captured here.
		HttpUtil.get(
				"post",
				"https://203.0.113.10:806/AntWithPig/PurpleTask/queryMyAcceptTask",
				params,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// A failed request stops the spinner, drops every loaded accepted task and
						// shows the empty view in mode "2".
						swipeRefreshLayout_left.setRefreshing(false);

						// 清空所有已经缓存的数据
						acceptDatas.clear();
						acceptAdapter.notifyDataSetChanged();

						BaseActivity.showNoDataOrNoNet(empty_data_view_left, "2", "");
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							int status = response.getInt("status");
							// Status -1 runs the re-login flow and, if it succeeds, repeats this
							// request with the same page1; nothing else in this reply is read.
							if (status == -1) {
								DataService
										.loginForOverTime(
												context,
												new DataService.LoginListener() {
													@Override
													public void loginSuccess(
															boolean isSuccess) {
														if (isSuccess) {
															queryMyAcceptTaskUrl();
														}
													}
												});
								return;
							}
							// data and its state flag are read before the status check, so every
							// reply other than the -1 case must carry a data object with a boolean
							// state.
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");

							if (status == 0 && state) {

								// Page 1 replaces the list; later pages append to it.
								if (page1 == 1) {
									acceptDatas.clear();
								}
								JSONArray valueArray = dataObject
										.getJSONArray("value");
								if (valueArray.length() > 0) {

									// 解析数据成功，则隐藏空布局和更多加载项布局
									empty_data_view_left.removeAllViews();

									// Each field is read with the strict JSONObject getters, so a
									// missing key throws JSONException and the rest of this
									// handler is skipped.
									for (int i = 0; i < valueArray.length(); i++) {
										JSONObject valueObject = valueArray
												.getJSONObject(i);

										String VIPIdentity = valueObject
												.getString("VIPIdentity");
										String NickName = valueObject
												.getString("NickName");
										int Gender = valueObject
												.getInt("Gender");
										String userID = valueObject
												.getString("ID");
										String HeadImg = valueObject
												.getString("HeadImg");

										double ShowReward = valueObject
												.getDouble("ShowReward");
										String WantImg = valueObject
												.getString("WantImg");
										String WantContent = valueObject
												.getString("WantContent");
										String EndTime = valueObject
												.getString("EndTime");
										int CommentNum = valueObject
												.getInt("CommentNum");

										// 解析子任务状态，和父任务id，子任务id
										JSONObject subtaskObject = valueObject
												.getJSONObject("subtask");
										int SubStatus = subtaskObject
												.getInt("SubStatus");
										String SubTaskID = subtaskObject
												.getString("ID");
										String ParentTaskID = subtaskObject
												.getString("ParentID");

										// Comment data starts as an empty list, hidden, with no
										// more-comments flag and no start comment id.
										AcceptTaskEntity accepteTask = new AcceptTaskEntity();
										accepteTask.setbMoreCommentData(false);
										List<CommentEntity> commentDatas = new ArrayList<CommentEntity>();
										accepteTask
												.setCommentDatas(commentDatas);
										accepteTask.setCommentNum(CommentNum);
										accepteTask
												.setCommentsIsShow("0");
										accepteTask.setEndTime(EndTime);
										accepteTask.setGender(Gender);
										accepteTask.setHeadImg(HeadImg);
										accepteTask.setNickName(NickName);
										accepteTask
												.setParentTaskID(ParentTaskID);
										accepteTask.setShowReward(ShowReward);
										accepteTask.setStartcommentid("");
										accepteTask.setSubStatus(SubStatus);
										accepteTask.setSubTaskID(SubTaskID);
										accepteTask.setUserID(userID);
										accepteTask
												.setVIPIdentity(VIPIdentity);
										accepteTask
												.setWantContent(WantContent);

										// 给item赋值图片
										String[] ImgStrs = WantImg
												.split("!!!");
										// WantImg holds image entries joined by "!!!"; for example
										// "a.jpg!!!b.jpg" yields a two-item list.
										List<String> issuerImages = new ArrayList<String>();
										for (int j = 0; j < ImgStrs.length; j++) {
											issuerImages.add(ImgStrs[j]);
										}
										accepteTask.setImages(issuerImages);

										acceptDatas.add(accepteTask);

									}

									// count1 becomes the new task total, which is the index where
									// the footer row now sits for the next load-more check.
									count1 = acceptDatas.size();
									moreView_left.setVisibility(View.GONE);
								} else {
									// An empty first page shows the empty view in mode "1"; an
									// empty later page only shows a message. In both cases the
									// footer is removed, which ends paging for this list.
									if (page1 == 1) {
										BaseActivity.showNoDataOrNoNet(
												empty_data_view_left, "1", "");
									} else {
										showMsg("没有更多数据");
									}
									accepttask_listview_left
											.removeFooterView(moreView_left);// 移除加载更多布局
								}
							} else {
								// Any other status, or a false state, shows the server's value
								// text as the message.
								showMsg(dataObject.getString("value"));
							}
							// Reached for every parsed reply except the re-login case: stops the
							// spinner, redraws the list and allows the next load-more.
							swipeRefreshLayout_left.setRefreshing(false);
							acceptAdapter.notifyDataSetChanged();

							loadfinish1 = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 我发布的任务
	 **/
	public void queryMyOwnTaskUrl() {
		// 参数
		RequestParams params = new RequestParams();
		// Same request shape as the accepted list, driven by page2.
		params.put("page", page2);
		params.put("showCount", showCount);

		HttpUtil.get(
				"post",
				"https://203.0.113.10:806/AntWithPig/PurpleTask/queryMyOwnTask",
				params,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// A failed request empties the issued list the same way the accepted one
						// is emptied.
						swipeRefreshLayout_right.setRefreshing(false);

						// 清空所有已经缓存的数据
						issueDatas.clear();
						issueAdapter.notifyDataSetChanged();

						BaseActivity.showNoDataOrNoNet(empty_data_view_right, "2", "");

					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						try {
							int status = response.getInt("status");
							// Re-login and retry, as in queryMyAcceptTaskUrl.
							if (status == -1) {
								DataService
										.loginForOverTime(
												context,
												new DataService.LoginListener() {
													@Override
													public void loginSuccess(
															boolean isSuccess) {
														if (isSuccess) {
															queryMyOwnTaskUrl();
														}
													}
												});
								return;
							}
							JSONObject dataObject = response
									.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");

							if (status == 0 && state) {
								if (page2 == 1) {
									issueDatas.clear();
								}
								JSONArray valueArray = dataObject
										.getJSONArray("value");
								if (valueArray.length() > 0) {

									// 解析数据成功，则隐藏空布局和更多加载项布局
									empty_data_view_right.removeAllViews();

									for (int i = 0; i < valueArray.length(); i++) {
										JSONObject valueObject = valueArray
												.getJSONObject(i);
										// Each entry keeps the task itself under item and its
										// accepters under subinfoList.
										JSONObject itemObject = valueObject
												.getJSONObject("item");

										double PigPayReward = itemObject
												.getDouble("PigPayReward");
										double MinReward = itemObject
												.getDouble("MinReward");
										double ShowReward = itemObject
												.getDouble("ShowReward");
										String UserID = itemObject
												.getString("UserID");
										String ID = itemObject.getString("ID");
										String WantImg = itemObject
												.getString("WantImg");

										String PrepaidID = itemObject
												.getString("PrepaidID");
										boolean bMultiAccept = itemObject
												.getBoolean("bMultiAccept");
										int CommentNum = itemObject
												.getInt("CommentNum");
										String WantContent = itemObject
												.getString("WantContent");
										String EndTime = itemObject
												.getString("EndTime");
										int Status = itemObject
												.getInt("Status");
										boolean Unread = itemObject
												.getBoolean("Unread");
										// 可领取总数
										int CanAcceptCnt, AcceptCnt;
										// CanAcceptCnt is first read as a string so an empty value
										// can be told apart; when it is empty both counts fall
										// back to 0, AcceptCnt included, and with both at 0
										// updateAccepterData treats the count condition as met.
										if (!StringUtils
												.isEmpty(itemObject.getString("CanAcceptCnt"))) {
											CanAcceptCnt = itemObject
													.getInt("CanAcceptCnt");
											AcceptCnt = itemObject
													.getInt("AcceptCnt");
										} else {
											CanAcceptCnt = 0;
											AcceptCnt = 0;
										}

										// 解析接受者数据
										JSONArray subinfoListArray = valueObject
												.getJSONArray("subinfoList");
										// Accepters are built first so the finished list can be
										// attached to the task.
										List<AccepterEntity> accepters = new ArrayList<AccepterEntity>();
										for (int j = 0; j < subinfoListArray
												.length(); j++) {
											JSONObject subinfoListObject = subinfoListArray
													.getJSONObject(j);

											int SubStatus = subinfoListObject
													.getInt("SubStatus");
											String VIPIdentity = subinfoListObject
													.getString("VIPIdentity");
											String NickName = subinfoListObject
													.getString("NickName");
											String SubTaskID = subinfoListObject
													.getString("ID");
											String ParentTaskID = subinfoListObject
													.getString("ParentID");
											String HeadImg = subinfoListObject
													.getString("HeadImg");
											String AcceptUserID = subinfoListObject
													.getString("AcceptUser");

											AccepterEntity accepter = new AccepterEntity();// 子任务的item
											accepter.setAcceptUserID(AcceptUserID);
											accepter.setHeadImg(HeadImg);
											accepter.setNickName(NickName);
											accepter.setParentTaskID(ParentTaskID);
											accepter.setSubStatus(SubStatus);
											accepter.setSubTaskID(SubTaskID);
											accepter.setVIPIdentity(VIPIdentity);
											accepter.setShowReward(ShowReward);// 奖金是父任务的

											accepters.add(accepter);
										}

										// Status is taken from the server here; updateAccepterData
										// may later raise it to 30 locally.
										IssueTaskEntity issueTask = new IssueTaskEntity();

										issueTask.setAcceptCnt(AcceptCnt);
										issueTask.setbMoreCommentData(false);
										issueTask.setbMultiAccept(bMultiAccept);
										issueTask
												.setCanAcceptCnt(CanAcceptCnt);
										List<CommentEntity> commentDatas = new ArrayList<CommentEntity>();
										issueTask
												.setCommentDatas(commentDatas);
										issueTask.setCommentNum(CommentNum);
										issueTask
												.setCommentsIsShow("0");
										issueTask.setEndTime(EndTime);
										issueTask.setID(ID);
										issueTask.setUnread(Unread);

										// 给item赋值图片
										String[] ImgStrs = WantImg
												.split("!!!");
										// Images are split on "!!!" exactly as for accepted tasks.
										List<String> issuerImages = new ArrayList<String>();
										for (int j = 0; j < ImgStrs.length; j++) {
											issuerImages.add(ImgStrs[j]);
										}
										issueTask.setImages(issuerImages);
										issueTask.setMinReward(MinReward);
										issueTask.setPigPayReward(PigPayReward);
										issueTask.setPrepaidID(PrepaidID);
										issueTask.setShowReward(ShowReward);
										issueTask.setStartcommentid("");
										issueTask.setStatus(Status);
										issueTask.setUserID(UserID);
										issueTask.setWantContent(WantContent);
										issueTask.setAccepters(accepters);

										issueDatas.add(issueTask);

									}

									// count2 tracks the issued total for the load-more check, as
									// count1 does for accepted tasks.
									count2 = issueDatas.size();
									moreView_right.setVisibility(View.GONE);
								} else {
									// Empty-page handling matches the accepted list: empty view on
									// page 1, a message otherwise, and the footer removed.
									if (page2 == 1) {
										BaseActivity.showNoDataOrNoNet(
												empty_data_view_right, "1", "");
									} else {
										showMsg("没有更多数据");
									}
									issuetask_listview_right
											.removeFooterView(moreView_right);// 移除加载更多布局
								}
							} else {
								showMsg(dataObject.getString("value"));
							}
							// Stops the spinner, redraws the issued list and re-enables its
							// load-more.
							swipeRefreshLayout_right.setRefreshing(false);
							issueAdapter.notifyDataSetChanged();

							loadfinish2 = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog the list adapters opened, in case the activity is destroyed
		// before it is dismissed elsewhere.
		DialogHandlerServer.closeProgressDialog();
	}
}
