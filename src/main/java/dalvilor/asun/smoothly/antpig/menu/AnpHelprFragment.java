/*
 * Shows two paged lists inside a two-page ViewPager: help tasks on page 0 and radar information on
 * page 1. Each list has its own pull-to-refresh layout, footer view, data list and adapter. Each
 * list fetches JSON pages with a cursor, startID1 or startID2. The cursor is empty for a first
 * page, which replaces the rows, and otherwise holds the ID of the last loaded row, so the new
 * page is appended. The fragment is the scroll listener for both lists, and currIndex, which the
 * page-change listener updates, decides which list's state a scroll event changes. The host
 * activity must be a MenuActivity, because it is cast to one for navigation and for the tab
 * titles.
 */
package dalvilor.asun.smoothly.antpig.menu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.adapter.AntClassicListAdapter;
import dalvilor.asun.smoothly.adapter.AntHelperListAdapter;
import dalvilor.asun.smoothly.adapter.MyViewPagerAdapter;
import dalvilor.asun.smoothly.antpig.act.SchoolListActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AnpHelpEntity;
import dalvilor.asun.smoothly.bean.ClassicEntity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;

public class AnpHelprFragment extends Fragment implements AbsListView.OnScrollListener ,View.OnClickListener{
	/**
	 * viewpager 切换视图
	 * */
	private TextView left_tab, right_tab; // 页签
	/**
	 * Tab indicator, sized to half the screen width and slid by that amount whenever the selected
	 * page changes.
	 */
	private ImageView cursor ; // 页卡头标
	private ViewPager viewpager;
	/**
	 * Page roots by position: index 0 holds the task list and index 1 the radar list.
	 */
	private List<View> views = null; // Tab页面列表
	
	/**
	 * 没有数据的时候显示的界面
	 */
	 FrameLayout empty_data_view1,empty_data_view2;
	 
	 
	
	/**
	 * 求助任务列表
	 */
	SwipeRefreshLayout swipeRefreshLayout1;
	ListView listview1;
	AntHelperListAdapter adapter1;
	
	
	
	/**
	 * 雷达信息列表
	 */
	SwipeRefreshLayout swipeRefreshLayout2;
	ListView listview2;
	
	AntClassicListAdapter adapter2;
	
	

	/**
	 * Backing lists shared with the adapters; the response handlers change them and then call
	 * notifyDataSetChanged on the matching adapter.
	 */
	List<AnpHelpEntity> datas1 = new ArrayList<AnpHelpEntity>();
	List<ClassicEntity> datas2 = new ArrayList<ClassicEntity>();
	/**
	 * Page size sent as showCount on every list request.
	 */
	int showCount = 10;
	
	/**
	 * Paging cursors. An empty value asks for a first page and makes a successful response clear
	 * the list; any other value is the ID of the last row already shown.
	 */
	public String startID1 = "";
 	public String startID2 = "";
 	
 	
 	private View moreView1;
	private View moreView2;
	private int lastItem1;
	/**
	 * Row counts after the last non-empty page. The footer sits right after the last row, so its
	 * index equals this count, and onScrollStateChanged compares against it to tell that the
	 * footer is in view.
	 */
	private int count1;
	private int lastItem2;
	private int count2;

	/**
	 * Cleared when a load-more request starts and set again when it is answered, so repeated idle
	 * scroll events at the bottom do not start overlapping requests.
	 */
	private boolean loadfinish1 = true;
	private boolean loadfinish2 = true;

	Activity mactivity;
	
	
	public int currIndex = 0;// 当前页面
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		mactivity = getActivity();
		
		View view = inflater.inflate(R.layout.anp_helper_fragment_layout, null);
		initUI(view);
		// Starts on the task page, which matches the default currIndex of 0 used for scroll
		// routing.
		viewpager.setCurrentItem(0);
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_tab:
			viewpager.setCurrentItem(0);
			break;
		case R.id.right_tab:
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private void initUI(View view) {
		
		left_tab = (TextView) view.findViewById(R.id.left_tab);
		right_tab = (TextView) view.findViewById(R.id.right_tab);
		cursor = (ImageView) view.findViewById(R.id.cursor);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		
		left_tab.setOnClickListener(this);
		right_tab.setOnClickListener(this);
		
		int width = StringUtils.getSwidth(mactivity);
		// The cursor spans one of the two tabs, e.g. 540 px on a 1080 px wide screen.
		setImageViewWidth(width/2);

		moreView1 = mactivity.getLayoutInflater().inflate(R.layout.load_more_data_footer, null);
		// INVISIBLE still keeps the footer's space. The footer becomes VISIBLE only while a
		// load-more request runs.
		moreView1.setVisibility(View.INVISIBLE);

		moreView2 = mactivity.getLayoutInflater().inflate(R.layout.load_more_data_footer, null);
		moreView2.setVisibility(View.INVISIBLE);
		
		views = new ArrayList<View>();
		views.add(LayoutInflater.from(mactivity).inflate(R.layout.listview_left_layout,null));
		views.add(LayoutInflater.from(mactivity).inflate(R.layout.listview_right_layout,null));
		viewpager.setAdapter(new MyViewPagerAdapter(views));
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		
		// Pages are read back from the adapter so each page's own views can be found by id.
		MyViewPagerAdapter myPagerAdapter = (MyViewPagerAdapter) viewpager.getAdapter();

		View v1 = myPagerAdapter.getItemAtPosition(0);
		View v2 = myPagerAdapter.getItemAtPosition(1);

		empty_data_view1 = (FrameLayout)v1.findViewById(R.id.empty_data_view_left);
		empty_data_view2 = (FrameLayout)v2.findViewById(R.id.empty_data_view_right);

		swipeRefreshLayout1 = (SwipeRefreshLayout)v1.findViewById(R.id.swipeRefreshLayout_left);
		swipeRefreshLayout2 = (SwipeRefreshLayout)v2.findViewById(R.id.swipeRefreshLayout_right);

		listview1 = (ListView) v1.findViewById(R.id.listview_left);
		listview2 = (ListView) v2.findViewById(R.id.listview_right);

		// Both lists are still empty here, so both counts start at 0.
		count1 = datas1.size();
		count2 = datas2.size();

		adapter1 = new AntHelperListAdapter(mactivity, datas1);
		adapter2 = new AntClassicListAdapter(mactivity, datas2);

		// Footers are added before setAdapter, which ListView requires on older platform versions.
		listview1.addFooterView(moreView1);
		listview2.addFooterView(moreView2);

		listview1.setAdapter(adapter1);
		listview2.setAdapter(adapter2);
		
		
		listview1.setOnScrollListener(this);
		listview2.setOnScrollListener(this);

		swipeRefreshLayout1.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout2.setColorSchemeResources(R.color.app_main_color);
		// Pull-to-refresh waits 400 ms, restores the footer if an empty page removed it, then
		// reloads from the first page.
		swipeRefreshLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						// An empty page removes the footer. Without re-adding it here, the footer
						// check in onScrollStateChanged could never match again and paging would
						// stay stopped.
						if (listview1.getFooterViewsCount() == 0) {
							moreView1.setVisibility(View.GONE);
							listview1.addFooterView(moreView1);
						}
						startID1 = "";
						queryPurpleTaskUrl();
						
					}
				}, 400);
				
			}
		});

		swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						if (listview2.getFooterViewsCount() == 0) {
							moreView2.setVisibility(View.GONE);
							listview2.addFooterView(moreView2);
						}
						startID2 = "";
						queryRadarInfoUrl();
						
					}
				}, 400);
				
			}
		});

		// Only the task list's spinner is shown for the initial load, although both lists are
		// queried.
		DialogHandlerServer.showProgress(mactivity, swipeRefreshLayout1);
		
		
		// Initial load: both cursors and the radar type filter are reset, so each first response
		// replaces its list.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startID1 = "";
				startID2 = "";
				InfoType = "";
				queryPurpleTaskUrl();
				queryRadarInfoUrl();
			}
		}, 400);
		
	
	}
	
	/**
	 * 切换任务列表的接口地址并重新加载
	 * @param nowUrl
	 */
	public void getPigStyTask(String nowUrl){
		
		// Points the task list at another endpoint and reloads it from the first page, with the
		// spinner shown. The endpoint decides which parameters queryPurpleTaskUrl sends. The
		// footer is restored first, for the same reason as on refresh.
		if (listview1.getFooterViewsCount() == 0) {
			moreView1.setVisibility(View.GONE);
			listview1.addFooterView(moreView1);
		}
		
		startID1 = "";
		url = nowUrl;
		DialogHandlerServer.showProgress(mactivity, swipeRefreshLayout1);
		queryPurpleTaskUrl();

	}
	
	/**
	 * 按信息类型重新加载雷达信息
	 */
	public void getData(String type) {
		// Sets the radar InfoType filter and reloads from the first page. The filter stays in
		// effect for later refreshes and load-more requests until it is set again.
		if (listview2.getFooterViewsCount() == 0) {
			moreView2.setVisibility(View.GONE);
			listview2.addFooterView(moreView2);
		}
		
		startID2 = "";
		InfoType = type;
		DialogHandlerServer.showProgress(mactivity, swipeRefreshLayout2);
		queryRadarInfoUrl();
	}

	/**
	 * Current task endpoint. It starts at the default listing and is replaced by getPigStyTask.
	 */
	String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/queryPurpleTask";
	public void queryPurpleTaskUrl(){
		
		RequestParams params = new RequestParams();
		
		
		// Without a selected school, the school list opens, a toast appears and the spinner stops;
		// no request is sent.
		if (!StringUtils.isSelectSchool(mactivity)) {
			((MenuActivity)mactivity).forwardRight(SchoolListActivity.class);
			Toast.makeText(mactivity, "您可以选择一个学校后浏览数据", Toast.LENGTH_SHORT).show();
			swipeRefreshLayout1.setRefreshing(false);
		}else{
			
			// The initial endpoint gets schoolID, startID and showCount. The second recognised
			// endpoint gets only startID and showCount. Any other URL is sent with no parameters.
			if (url.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/queryPurpleTask")) {
				String SchoolID = CacheUtils.getString(mactivity, "SchoolID");
				params.put("schoolID", SchoolID);
				params.put("startID", startID1);
				params.put("showCount", showCount);
			}else if(url.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/queryAttentionTask")) {
				params.put("startID", startID1);
				params.put("showCount", showCount);
			}
			
			
			
			
			HttpUtil.get("post", url, params, new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					swipeRefreshLayout1.setRefreshing(false);
					moreView1.setVisibility(View.GONE);
					loadfinish1 = true;
					datas1.clear();
					adapter1.notifyDataSetChanged();
					BaseActivity.showNoDataOrNoNet(empty_data_view1, "2", "");
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					JSONObject dataObject;
					try {
						int status = response.getInt("status");
						// Status -1 triggers a re-login, and on success the same request is sent
						// again with the same cursor. The return skips the loadfinish1 reset and
						// spinner stop at the end; the retried request performs them.
						if(status == -1){
							DataService.loginForOverTime(mactivity, new DataService.LoginListener() {
								@Override
								public void loginSuccess(boolean isSuccess) {
									if(isSuccess){
										queryPurpleTaskUrl();
									}
								}
							});
							return;
						}
						dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						
						// Rows are used only when the top-level status is 0 and data.state is
						// true. Otherwise data.value is shown as a toast.
						if(status == 0 && state){
							// An empty cursor marks a first page or a refresh, so old rows are
							// replaced instead of appended to.
							if (startID1.equals("")) {
								datas1.clear();
							}
							
							
							// The cached UserID decides each row's role: 1 when the poster is the
							// current user, 2 otherwise, including when no UserID is cached.
							String MyUserID = CacheUtils.getString(mactivity, "UserID");
							JSONObject valueObject = dataObject.getJSONObject("value");
							JSONArray listTaskArray = valueObject.getJSONArray("listTask");
							
							if (listTaskArray.length()>0) {
								// A non-empty page clears any no-data or failure state shown
								// earlier.
								empty_data_view1.removeAllViews();
								for (int i = 0; i < listTaskArray.length(); i++) {
									JSONObject listTaskObject = listTaskArray.getJSONObject(i);
									
									JSONObject myUserObject = listTaskObject.getJSONObject("myUser");
									String userId = myUserObject.getString("ID");
									String VIPIdentity = myUserObject.getString("VIPIdentity");
									String HeadImg = myUserObject.getString("HeadImg");
									String NickName = myUserObject.getString("NickName");
									
									JSONObject myTaskObject = listTaskObject.getJSONObject("myTask");
									int Status = myTaskObject.getInt("Status");
									int CommentNum = myTaskObject.getInt("CommentNum");
									double ShowReward = myTaskObject.getDouble("ShowReward");
									
									boolean bMultiAccept = myTaskObject.getBoolean("bMultiAccept");
									int CanAcceptCnt = myTaskObject.getInt("CanAcceptCnt");
									int AcceptCnt = myTaskObject.getInt("AcceptCnt");
									String ID = myTaskObject.getString("ID");
									
									String EndTime = myTaskObject.getString("EndTime");

									
									String WantImg = myTaskObject.getString("WantImg");
									String WantContent = myTaskObject.getString("WantContent");
									
									
									boolean bAlreadyAccepted = listTaskObject.getBoolean("bAlreadyAccepted");//他是不是被某人接收
									
									AnpHelpEntity ahEntity = new AnpHelpEntity();
									
									ahEntity.setAcceptCnt(AcceptCnt);
									// Ahthen is true exactly when VIPIdentity is non-empty.
									if (!StringUtils.isEmpty(VIPIdentity)) {
										ahEntity.setAhthen(true);
									}else{
										ahEntity.setAhthen(false);
									}
									if (!StringUtils.isEmpty(MyUserID) && userId.equals(MyUserID)) {
										ahEntity.setRole(1);
									}else {
										ahEntity.setRole(2);
									}
									// Comments start as an empty, hidden list with an empty
									// comment cursor; only CommentNum comes from the response.
									ahEntity.setbMoreCommentData(false);
									ahEntity.setbMultiAccept(bMultiAccept);
									ahEntity.setCanAcceptCnt(CanAcceptCnt);
									List<CommentEntity> commentDatas = new ArrayList<CommentEntity>();
									ahEntity.setCommentDatas(commentDatas);
									ahEntity.setCommentNum(CommentNum);
									ahEntity.setCommentsIsShow("0");
									ahEntity.setEndTime(EndTime);
									ahEntity.setHeadImg(HeadImg);
									ahEntity.setID(ID);

									// WantImg holds several image strings joined by "!!!". For
									// example "a!!!b" gives [a, b], and a string without the
									// separator gives a single entry.
									String[] ImgStrs = WantImg.split("!!!");
									List<String> issuerImages = new ArrayList<String>();
									for (int j = 0; j < ImgStrs.length; j++) {
										issuerImages.add(ImgStrs[j]);
									}
									ahEntity.setImages(issuerImages);
									
									ahEntity.setNickName(NickName);
									ahEntity.setShowReward(ShowReward);
									ahEntity.setStartcommentid("");
									ahEntity.setStatus(Status);
									ahEntity.setUserId(userId);
									ahEntity.setWantContent(WantContent);
									ahEntity.setbAlreadyAccepted(bAlreadyAccepted);
									
									
									
									datas1.add(ahEntity);
									
									
								}
								// count1 now equals the footer's index for the next bottom check;
								// e.g. 10 rows put the footer at index 10.
								count1 = datas1.size();
								moreView1.setVisibility(View.GONE);
							}else{
								if (startID1.equals("")) {
									//第一页
									BaseActivity.showNoDataOrNoNet(empty_data_view1, "1", "");
								}else{
									//最后一页
									Toast.makeText(mactivity, "没有更多数据", Toast.LENGTH_SHORT).show();
								}
								// An empty page removes the footer. This ends load-more until a
								// refresh or an endpoint change adds the footer back.
								listview1.removeFooterView(moreView1);
							}
						}else{
							Toast.makeText(mactivity, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after a parsed response and after a JSON parse error alike, so a
					// malformed response still stops the spinner and allows another load-more.
					loadfinish1 = true;
					swipeRefreshLayout1.setRefreshing(false);
					adapter1.notifyDataSetChanged();
				}
			});
		}
	}
	
	
	String InfoType = "";
	/**
	 * Same flow as the task list, but it always sends schoolID and the InfoType filter, and it has
	 * no re-login branch for status -1.
	 */
	public void queryRadarInfoUrl(){
		RequestParams params = new RequestParams();

		if (!StringUtils.isSelectSchool(mactivity)) {
			((MenuActivity)mactivity).forwardRight(SchoolListActivity.class);
			Toast.makeText(mactivity, "您可以选择一个学校后浏览数据", Toast.LENGTH_SHORT).show();
			swipeRefreshLayout2.setRefreshing(false);
		}else{
			params.put("showCount", showCount);
			params.put("startID", startID2);
			
			
			String SchoolID = CacheUtils.getString(mactivity, "SchoolID");
			params.put("schoolID", SchoolID);
			params.put("InfoType", InfoType);
			
			
			
			
			HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/RadarInfo/queryRadarInfo", params, new JsonHttpResponseHandler(){

		
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					swipeRefreshLayout2.setRefreshing(false);
					moreView2.setVisibility(View.GONE);
					loadfinish2 = true;
					// Failure handling mirrors the task list: rows are emptied, the failure state
					// is shown and load-more is re-enabled.
					datas2.clear();
					adapter2.notifyDataSetChanged();
					BaseActivity.showNoDataOrNoNet(empty_data_view2, "2", "");
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					JSONObject dataObject;
					try {
						int status = response.getInt("status");
						dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if(status == 0 && state){
							if (startID2.equals("")) {
								datas2.clear();
							}
							JSONObject valueObject = dataObject.getJSONObject("value");
							JSONArray listRadarMoreInfoArray = valueObject.getJSONArray("listRadarMoreInfo");
							
							if (listRadarMoreInfoArray.length()>0) {
								// A non-empty page clears any earlier no-data or failure state.
								empty_data_view2.removeAllViews();
								for (int i = 0; i < listRadarMoreInfoArray.length(); i++) {
									JSONObject listRadarMoreInfoObject = listRadarMoreInfoArray.getJSONObject(i);
									
									JSONObject myUserObject = listRadarMoreInfoObject.getJSONObject("myUser");
									String userID = myUserObject.getString("ID");
									String VIPIdentity = myUserObject.getString("VIPIdentity");
									String NickName = myUserObject.getString("NickName");
									
									JSONObject myRadarInfoObject = listRadarMoreInfoObject.getJSONObject("myRadarInfo");
									String imgStr = myRadarInfoObject.getString("Img");
									int CommentNum = myRadarInfoObject.getInt("CommentNum");
									String ID = myRadarInfoObject.getString("ID");
									String PayMoneyLabel = myRadarInfoObject.getString("PayMoneyLabel");
									String Content = myRadarInfoObject.getString("Content");
									String AddTime = myRadarInfoObject.getString("AddTime");
									// This local InfoType is the row's own type from the response,
									// and it hides the filter field inside this loop.
									String InfoType = myRadarInfoObject.getString("InfoType");
									
									
									ClassicEntity classic = new ClassicEntity();
									
									
									classic.setAddTime(AddTime);
									if (!StringUtils.isEmpty(VIPIdentity)) {
										classic.setAhthen(true);
									}else{
										classic.setAhthen(false);
									}
									classic.setbMoreCommentData(false);
									List<CommentEntity> commentDatas = new ArrayList<CommentEntity>();
									classic.setCommentDatas(commentDatas);
									classic.setCommentNum(CommentNum);
									classic.setCommentsIsShow("0");
									classic.setContent(Content);
									classic.setID(ID);

									// Img uses the same "!!!" separator as task images.
									String[] ImgStrs = imgStr.split("!!!");
									List<String> issuerImages = new ArrayList<String>();
									for (int j = 0; j < ImgStrs.length; j++) {
										issuerImages.add(ImgStrs[j]);
									}
									classic.setImages(issuerImages);
									classic.setInfoType(InfoType);
									classic.setIssuerName(NickName);
									classic.setPayMoneyLabel(PayMoneyLabel);
									classic.setStartcommentid("");
									// UpdateTime is filled from AddTime as well.
									classic.setUpdateTime(AddTime);
									classic.setUserID(userID);

									
									
									
									datas2.add(classic);
									
									
								}
								count2 = datas2.size();
								moreView2.setVisibility(View.GONE);
							}else{
								if (startID2.equals("")) {
									//第一页
									BaseActivity.showNoDataOrNoNet(empty_data_view2, "1", "");
								}else{
									//最后一页
									Toast.makeText(mactivity, "没有更多数据", Toast.LENGTH_SHORT).show();
								}
								// An empty page removes the footer, which ends load-more until it
								// is added back.
								listview2.removeFooterView(moreView2);
							}
						}else{
							Toast.makeText(mactivity, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
						}
						
						// These resets sit inside the try block, so they run only when the whole
						// response parses.
						loadfinish2 = true;
						swipeRefreshLayout2.setRefreshing(false);
						adapter2.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	
	
	private void setImageViewWidth(int width) {
		// Layout params change only when the size differs. Before the first layout, getWidth
		// returns 0, so the first call applies any non-zero width.
		if (width != cursor.getWidth()) {
			LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();
			laParams.width = width;
			cursor.setLayoutParams(laParams);
		}
	}

	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int curr) {
			// Stored before anything else because the scroll handlers route events by currIndex; the
			// cursor slides from the page that was selected before.
			int last = currIndex;
			// currIndex also picks the title MenuActivity shows and the list that scroll events
			// update.
			currIndex = curr;
			((MenuActivity) mactivity).updateHelpTaskTabTitle(currIndex);
			// For example, on a 1080 px screen, moving from page 0 to page 1 slides the cursor
			// from x 0 to x 540 over 300 ms.
			int width = StringUtils.getSwidth(mactivity);
			int one = width / 2; // 设置每页宽度

			// 把屏幕一半的宽度作为间距
			Animation animation = new TranslateAnimation(last * one, one*curr, 0, 0);
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation); // 设置动画
			
			// Applies the half-screen width again; nothing changes once the cursor already has
			// that width.
			setImageViewWidth(width / 2);
			
		}

		/**
		 * Drag progress is not tracked; the cursor moves only once a page is selected.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastItem is the adapter index of the last visible row, footer included; e.g. first
		// visible 5 with 6 rows visible gives 10.
		if (currIndex == 0) {
			lastItem1 = firstVisibleItem + visibleItemCount - 1;
		} else if(currIndex == 1){
			lastItem2 = firstVisibleItem + visibleItemCount - 1;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (currIndex == 0) {
			// Load-more starts when scrolling stops with the footer as the last visible row and no
			// request pending; e.g. 10 rows give lastItem 10, which equals count1. Without a
			// footer the last index is count1 - 1, so this never matches.
			if (lastItem1 == count1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadfinish1) {
				loadfinish1 = false;
				moreView1.setVisibility(View.VISIBLE);
				if (datas1.size()>0) {
					// The cursor becomes the last row's ID, so the next page follows it and is
					// appended.
					startID1 = datas1.get(datas1.size()-1).getID();
				}else {
					startID1 = "";
				}

				queryPurpleTaskUrl();
			}
		}else if(currIndex == 1){
			// Same bottom check for the radar list, using its own count, cursor and flag.
			if (lastItem2 == count2 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadfinish2) {
				loadfinish2 = false;
				moreView2.setVisibility(View.VISIBLE);
				if (datas2.size()>0) {
					startID2 = datas2.get(datas2.size()-1).getID();
				}else {
					startID2 = "";
				}
				
				queryRadarInfoUrl();
			}
		}
	}
	
}
