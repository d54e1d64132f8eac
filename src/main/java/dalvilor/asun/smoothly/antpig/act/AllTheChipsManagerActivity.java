/*
 * Shows a paged list of the crowdfunding items the user has supported, loaded from a server in
 * pages of showCount rows. Loading starts shortly after creation, then pull-to-refresh reloads
 * from page one and scrolling to the footer row asks for the next page. The shared state is datas,
 * its adapter, page, count, loadfinish and the footer view. Each response either appends rows or
 * steps page back on failure, then re-enables further loading. When the launching intent carries
 * the matching extra, a share dialog also opens, built from four static fields.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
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

import dalvilor.asun.smoothly.adapter.AllTheChipsManagerListAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AllTheChipsMenageListEntity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DataUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * The activity is its own click listener for the back button and its own scroll listener for
 * paging.
 */
public class AllTheChipsManagerActivity extends ActivityPhtotoPop implements
		View.OnClickListener, AbsListView.OnScrollListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;
	@ViewInject(R.id.all_the_chips_lv)
	private ListView all_the_chips_lv;
	@ViewInject(R.id.empty_data_view)
	private FrameLayout empty_data_view;
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Footer row holding the load-more layout; it is removed from the list when a page comes back
	 * empty and re-added on refresh.
	 */
	private View moreView;
	/**
	 * List position of the last visible row, footer included, updated on every scroll callback.
	 */
	private int lastItem;
	/**
	 * Number of data rows loaded so far, compared with lastItem to detect that the footer is in
	 * view.
	 */
	private int count;
	int showCount = 10;
	/**
	 * One-based page number sent to the server; raised before a next-page request and lowered
	 * again if that request fails.
	 */
	public int page = 1;
	/**
	 * False while a next-page request is in flight, so repeated idle scroll events do not start a
	 * second one.
	 */
	private boolean loadfinish = true;

	List<AllTheChipsMenageListEntity> datas = new ArrayList<AllTheChipsMenageListEntity>();
	AllTheChipsManagerListAdapter adapter;

	/**
	 * These four statics are only read in this file; the same-named locals in the parse loop
	 * shadow them and leave them unchanged.
	 */
	public static String actTitle;
	public static String PosterUrl;
	public static String CoverImg;
	public static String ShortDescription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_the_chips_manager_page_layout);
		ViewUtils.inject(this);
		initUi();
		// The share dialog is requested after initUi, so the list and the first delayed load are
		// already set up beneath it.
		getIntentData();
	}

	/**
	 * The dialog appears only when the "isSuccess" extra equals the same text; a missing extra or
	 * any other value does nothing.
	 */
	private void getIntentData() {

		String isSuccess = getIntent().getStringExtra("isSuccess");
		if (isSuccess != null && isSuccess.equals("isSuccess")) {
			SharedEntity mSharedEntity = new SharedEntity();
			mSharedEntity.setmDescription(ShortDescription);
			mSharedEntity.setmImageUrl(CoverImg);
			mSharedEntity.setmMsgUrl(PosterUrl);
			mSharedEntity.setmTitle(actTitle);
			DialogHandlerServer.showWindowForShared(context, mSharedEntity);
		}

	}

	/**
	 * The back button and title are shown, the refresh listener and list are wired, and a first
	 * page load is scheduled.
	 */
	private void initUi() {
		// 设置点击监听
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_left_app_name_btn.setVisibility(View.VISIBLE);
		bar_left_app_name_btn.setText("众筹管理");
		// 获取底部更多的控件
		moreView = this.getLayoutInflater().inflate(
				R.layout.load_more_data_footer, null);
		moreView.setVisibility(View.INVISIBLE);
		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

						// Both the refresh path and the first load wait 400 ms before querying.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 重新刷新时从第一页加载
								if (all_the_chips_lv.getFooterViewsCount() == 0) {
									all_the_chips_lv.addFooterView(moreView);
								}
								// A refresh always restarts at page one; the success handler then
								// clears datas before adding rows.
								page = 1;
								queryMySupportCrowdFundingUrl();

							}
						}, 400);
					}
				});

		// datas is empty at this point, so count starts at 0.
		count = datas.size();
		adapter = new AllTheChipsManagerListAdapter(context, datas);
		// The footer is added before setAdapter, as older ListView versions only accept footers
		// added before an adapter is set.
		all_the_chips_lv.addFooterView(moreView);
		all_the_chips_lv.setAdapter(adapter);
		all_the_chips_lv.setOnScrollListener(this);

		// Show progress
		DialogHandlerServer.showProgress(AllTheChipsManagerActivity.this,
				swipeRefreshLayout);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				queryMySupportCrowdFundingUrl();
			}
		}, 400);
	}

	@Override
	protected void onResume() {
		super.onResume();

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

	// ----------------------------------网络请求模块--------------------------------------------//
	// 我参与的众筹
	public void queryMySupportCrowdFundingUrl() {

		// The server pages by showCount and page, e.g. page 3 with showCount 10 asks for rows 21
		// to 30.
		RequestParams params = new RequestParams();
		params.put("showCount", showCount);
		params.put("page", page);

		HttpUtil.get("post",
				"https://203.0.113.10:806/AntWithPig/Crowdfunding/QueryMySupportCrowdFunding", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// On failure, page 1 clears the list while later pages keep their rows,
						// and either case shows the no-network view.
						swipeRefreshLayout.setRefreshing(false);
						// A failed later page keeps the rows already shown and steps back a
						// page, so the next scroll to the footer asks for it again.
						if (page > 1) {
							page--;
						} else {
							datas.clear();
						}
						adapter.notifyDataSetChanged();
						moreView.setVisibility(View.GONE);
						BaseActivity.showNoDataOrNoNet(empty_data_view, "2", "");
						// Re-enabling loadfinish lets the next scroll to the footer retry the page
						// that was stepped back.
						loadfinish = true;

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {

							// A status of -1 triggers a fresh login, and the same request is
							// repeated with the same page only if that login succeeds.
							int status = response.getInt("status");
							if (status == -1) {

								DataService.loginForOverTime(context,
										new DataService.LoginListener() {

											@Override
											public void loginSuccess(
													boolean isSuccess) {

												if (isSuccess) {
													queryMySupportCrowdFundingUrl();
												}
											}
										});
							} else {

								// 1.解析外部data数据
								JSONObject dataObject = response
										.getJSONObject("data");
								// 判断是否调用成功
								boolean state = dataObject.getBoolean("state");

								// Rows are parsed only when status is 0 and data.state is true;
								// otherwise data.value is shown as a message.
								if (status == 0 && state) {

									if (page == 1) {
										datas.clear();
									}

									// 解析value
									JSONArray valueArray = dataObject
											.getJSONArray("value");
									// An empty value array means there is nothing more: page 1
									// shows the empty view, later pages show a toast, and the
									// footer is removed.
									if (valueArray.length() > 0) {

										for (int i = 0; i < valueArray.length(); i++) {
											JSONObject valueObject = valueArray
													.getJSONObject(i);
											// myMySupportInfoObject
											JSONObject myMySupportInfoObject = valueObject
													.getJSONObject("myMySupportInfo");
											String ID = myMySupportInfoObject
													.getString("ID");
											boolean bUpUserInfo = myMySupportInfoObject
													.getBoolean("bUpUserInfo");
											String actTitle = myMySupportInfoObject
													.getString("Title");
											String PosterUrl = myMySupportInfoObject
													.getString("PosterUrl");
											String CoverImg = myMySupportInfoObject
													.getString("CoverImg");
											String ShortDescription = myMySupportInfoObject
													.getString("ShortDescription");
											String TargetMoney = myMySupportInfoObject
													.getString("TargetMoney");
											String RaisingMoney = myMySupportInfoObject
													.getString("RaisingMoney");
											String TimeRemaining = myMySupportInfoObject
													.getString("TimeRemaining");
											String CompletePercent = myMySupportInfoObject
													.getString("CompletePercent");
											String SupportMoney = myMySupportInfoObject
													.getString("SupportMoney");
											String LevelDescription = myMySupportInfoObject
													.getString("LevelDescription");
											int Status = myMySupportInfoObject
													.getInt("Status");

											int CrowdFundingStatus = myMySupportInfoObject
													.getInt("CrowdFundingStatus");

											// Ticket fields default to empty and bJoinAndFinish to
											// false, and keep those values unless the ticket
											// object below is used.
											String JoinPassword = "";
											String ActivityTime = "";
											String ActivityPlace = "";
											String ActivetyAtention = "";
											String TicketType = "";
											boolean bJoinAndFinish = false;
											String myTicketInfoStr = valueObject
													.getString("myTicketInfo");
											// The ticket object is read only when
											// CrowdFundingStatus is 2 and myTicketInfo, read as
											// text, is neither empty nor "{}".
											if (CrowdFundingStatus == 2
													&& !StringUtils.isEmpty(myTicketInfoStr)
													&& !myTicketInfoStr
															.equals("{}")) {
												bJoinAndFinish = true;
												JSONObject myTicketInfoObject = valueObject
														.getJSONObject("myTicketInfo");
												JoinPassword = myTicketInfoObject
														.getString("JoinPassword");
												ActivityTime = myTicketInfoObject
														.getString("ActivityTime");
												ActivityPlace = myTicketInfoObject
														.getString("ActivityPlace");
												ActivetyAtention = myTicketInfoObject
														.getString("ActivetyAtention");
												TicketType = myTicketInfoObject
														.getString("TicketType");
											}

											AllTheChipsMenageListEntity actMenageListEntity = new AllTheChipsMenageListEntity();
											actMenageListEntity
													.setCompletePercent(CompletePercent);
											actMenageListEntity.setID(ID);
											actMenageListEntity
													.setbUpUserInfo(bUpUserInfo);
											actMenageListEntity
													.setLevelDescription(LevelDescription);
											actMenageListEntity
													.setPosterUrl(PosterUrl);
											actMenageListEntity
													.setCoverImg(CoverImg);
											actMenageListEntity
													.setShortDescription(ShortDescription);
											actMenageListEntity
													.setRaisingMoney(RaisingMoney);
											// TimeRemaining must be an integer string; "3" gives
											// the remaining-days text with 3, while "1" or "0"
											// picks the less-than-one-day text.
											int remainDay =Integer.parseInt(TimeRemaining);
										
											if(remainDay >1){
												
												actMenageListEntity
												.setRemainingTime("众筹时间剩余 "+TimeRemaining +"天");
											}else{
												
												actMenageListEntity
												.setRemainingTime("众筹时间剩余 小于1天");
											}
											
											actMenageListEntity.setStatus(Status);
											// Both money amounts go through
											// DataUtils.getNoZeroFromPoint before storage, while
											// RaisingMoney is stored as received.
											actMenageListEntity
													.setSupportMoney(DataUtils
													.getNoZeroFromPoint(SupportMoney));
											actMenageListEntity.setTargetMoney(DataUtils
													.getNoZeroFromPoint(TargetMoney));
											actMenageListEntity.setTitle(actTitle);
											
								
											actMenageListEntity
													.setCrowdFundingStatus(CrowdFundingStatus);
											actMenageListEntity
													.setJoinPassword(JoinPassword);
											actMenageListEntity
													.setActivityTime(ActivityTime);
											actMenageListEntity
													.setActivityPlace(ActivityPlace);
											actMenageListEntity
													.setActivetyAtention(ActivetyAtention);
											actMenageListEntity
													.setTicketType(TicketType);
											actMenageListEntity
													.setbJoinAndFinish(bJoinAndFinish);

											datas.add(actMenageListEntity);
										}
										// count now equals the row count, so the footer sits at
										// list position count and the scroll check can match it.
										count = datas.size();

										// 隐藏底部布局
										moreView.setVisibility(View.GONE);

									} else {
										if (page == 1) {
											BaseActivity.showNoDataOrNoNet(empty_data_view,
													"1", "");
										} else {
											showMsg("没有更多数据");

										}
										// With the footer gone, lastItem can no longer reach
										// count, which stops further paging until a refresh
										// re-adds it.
										all_the_chips_lv
												.removeFooterView(moreView);
									}
								} else {
									showMsg(dataObject.getString("value"));
								}
								// The adapter is notified after every non-relogin response,
								// including an error message, so the list matches datas.
								adapter.notifyDataSetChanged();

								swipeRefreshLayout.setRefreshing(false);
								loadfinish = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response is handled as a failure with a null body, so
							// page is stepped back or the list cleared as above.
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}
				});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with first visible row 3 and 8 rows visible, lastItem is 10, which is the
		// footer when 10 rows are loaded.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * The next page is requested only when scrolling has stopped, the footer is the last visible
	 * row and no page request is pending.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当停止滚动时
		if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadfinish) {
			loadfinish = false;
			// 显示底部布局
			moreView.setVisibility(View.VISIBLE);
			page++;
			queryMySupportCrowdFundingUrl();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes any progress dialog started by showProgress so it does not outlive the activity.
		DialogHandlerServer.closeProgressDialog();
	}
}
