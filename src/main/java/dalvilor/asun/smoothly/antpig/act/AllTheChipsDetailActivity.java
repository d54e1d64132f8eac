/*
 * Shows the detail page of one crowdfunding item, whose ID and title arrive as Intent extras.
 * onCreate injects the views and reads the extras, and initUi sets up the title bar and
 * pull-to-refresh. Both the first load and each refresh call getCrowdfundingDetailUrl after a 500
 * ms delay. On success it parses the JSON into an AllTheChipsDetailEntity and hands it to
 * fillDataToUi. fillDataToUi builds the banner pager and its dots, sets the money and progress
 * views, and fills the bottom area through pageSelectType. The pager, the dot row and nowPosition
 * are shared by the page listener and the left/right arrow buttons.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

import dalvilor.asun.smoothly.adapter.ActDetailRewardsListAdapter;
import dalvilor.asun.smoothly.animation.ZoomOutPageTransformer;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AllTheChipsDetailEntity;
import dalvilor.asun.smoothly.bean.AllTheChipsDetailSupportLevelsEntity;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DataUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyListView;

/**
 * 全部筹的详情页面
 */
public class AllTheChipsDetailActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;

	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;

	@ViewInject(R.id.left_btn)
	private LinearLayout left_btn;

	@ViewInject(R.id.right_btn)
	private LinearLayout right_btn;

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;

	@ViewInject(R.id.points_ll)
	private LinearLayout points_ll;// 点

	@ViewInject(R.id.act_money)
	private TextView act_money;

	@ViewInject(R.id.act_rates)
	private TextView act_rates;

	@ViewInject(R.id.act_rates_progress)
	private RatingBar act_rates_progress;

	@ViewInject(R.id.act_time_status)
	private TextView act_time_status;

	@ViewInject(R.id.status_icon)
	private ImageView status_icon;

	@ViewInject(R.id.act_content)
	private TextView act_content;

	@ViewInject(R.id.act_content_ll)
	private LinearLayout act_content_ll;

	@ViewInject(R.id.act_total_number)
	private TextView act_total_number;

	@ViewInject(R.id.act_total_money)
	private TextView act_total_money;

	@ViewInject(R.id.bottom_content_ll)
	private FrameLayout bottom_content_ll;

	@ViewInject(R.id.content_ll)
	private LinearLayout content_ll;

	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;

	private List<ImageView> imgList = new ArrayList<ImageView>(); // 存放查看详情頁面的ImageView，供广告所用

	/**
	 * Index of the banner page last selected; onPageSelected keeps it and uses it to mark the
	 * matching dot in points_ll.
	 */
	int nowPosition = 0;


	/**
	 * Both values come from the Intent; ID is the crowdfunding ID sent to the server, and Title is
	 * the bar title that fillDataToUi later copies into the entity.
	 */
	String Title = "";
	String ID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_the_chips_detail_layout);
		// Injection must run before anything touches the @ViewInject fields, since they stay null
		// until then.
		ViewUtils.inject(this);

		getIntentData();
	}

	private void getIntentData() {
		// The extras are stored before initUi runs because initUi reads Title to choose the bar
		// text, and getData needs ID for the request.
		Intent intent = getIntent();
		this.Title = intent.getStringExtra("Title");
		this.ID = intent.getStringExtra("ID");
		initUi();
		getData();
	}

	private void getData() {
		// The progress display is shown first; the request itself is posted 500 ms later on the
		// main thread.
		DialogHandlerServer.showProgress(context, swipeRefreshLayout);// 展示加载的界面
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getCrowdfundingDetailUrl();
			}
		}, 500);
	}

	/**
	 * 初始化控件
	 */
	private void initUi() {
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		// A missing or empty Title falls back to the fixed "crowdfunding detail" caption.
		if (!StringUtils.isEmpty(Title)) {
			bar_center_title.setText(Title);
		} else {
			bar_center_title.setText("众筹详情");
		}

		/***
		 * 下拉加载效果控件
		 */
		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		// A pull-to-refresh repeats the same request after the same 500 ms delay. The spinner is
		// cleared in onSuccess or onFailure.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getCrowdfundingDetailUrl();
					}
				}, 500);
			}
		});
	}


	// 加载 报名信息
	private void pageSelectType(int type, final AllTheChipsDetailEntity allTheChipsDetailEntity) {
		// 支持者列表
		bottom_content_ll.removeAllViews();
		// type 1 shows the support-level list and any other value shows the ticket details; both
		// layouts go into bottom_content_ll, which was emptied first so repeated refreshes don't
		// stack views.
		View view;
		if (type == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.all_the_chips_detail_list_layout, null);
			MyListView reward_lv = (MyListView) view.findViewById(R.id.reward_lv);
			TextView reward_title = (TextView) view.findViewById(R.id.reward_title);
			reward_lv.setFocusable(false);// 使listview不能获取焦点
			final List<AllTheChipsDetailSupportLevelsEntity> listMySupportLevels = allTheChipsDetailEntity.getListMySupportLevels();
			// With no support levels the list heading is hidden, but the adapter is still set with
			// the empty list.
			if (listMySupportLevels.size() == 0) {
				reward_title.setVisibility(View.GONE);
			}
			// The adapter gets the whole-item canJoin flag and status, so every level row sees the
			// same join rules computed in onSuccess.
			ActDetailRewardsListAdapter adapter = new ActDetailRewardsListAdapter(context, listMySupportLevels, allTheChipsDetailEntity.isCanJoin(), allTheChipsDetailEntity.getStatus());
			reward_lv.setAdapter(adapter);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.all_the_chips_detail_finish_layout, null);

			TextView act_password = (TextView) view.findViewById(R.id.act_password);
			final ImageView act_password_code = (ImageView) view.findViewById(R.id.act_password_code);
			TextView act_ticket_type = (TextView) view.findViewById(R.id.act_ticket_type);
			TextView act_time = (TextView) view.findViewById(R.id.act_time);
			TextView act_address = (TextView) view.findViewById(R.id.act_address);
			TextView act_attention = (TextView) view.findViewById(R.id.act_attention);

			act_password.setText("密码: " + allTheChipsDetailEntity.getJoinPassword());

			// The join password is rendered to a bitmap. If no bitmap comes back, the image view
			// is hidden, and the big-image dialog is only reachable by tapping a visible image.
			final Bitmap codeBt = ImageUtils.createCodeImage(allTheChipsDetailEntity.getJoinPassword());
			if (codeBt != null) {
				act_password_code.setVisibility(View.VISIBLE);
				act_password_code.setImageBitmap(codeBt);
			} else {
				act_password_code.setVisibility(View.GONE);
			}

			act_password_code.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DialogHandlerServer.showWindowForActShowBigImg(context, codeBt);
				}
			});

			// The ticket type line shows only when the server sent a non-empty value; otherwise it
			// is removed from the layout.
			if (!StringUtils.isEmpty(allTheChipsDetailEntity.getTicketType())) {
				act_ticket_type.setVisibility(View.VISIBLE);
				act_ticket_type.setText(allTheChipsDetailEntity.getTicketType());
			} else {
				act_ticket_type.setVisibility(View.GONE);
			}

			act_time.setText("时间:" + allTheChipsDetailEntity.getActivityTime());
			act_address.setText("地点:" + allTheChipsDetailEntity.getActivityPlace());
			act_attention.setText(allTheChipsDetailEntity.getActivetyAtention());
		}
		bottom_content_ll.addView(view);
		// The content area becomes visible only here, after the first successful load has filled
		// the bottom section.
		content_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化广告
	 */
	private void initViewPage(final List<String> imgRes) {
		/** 重新计算广告控件的kuan和gao **/

		int swidth = StringUtils.getSwidth(context);
		// The banner keeps a 4:3 shape from the screen width, e.g. width 1080 gives height 1080 *
		// 3 / 4 = 810.
		int sgreenHeight = swidth * 3 / 4;

		ImageUtils.adapterSgreenView(mViewPager, swidth, sgreenHeight);

		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		// A new adapter is set on every successful load, so a refresh replaces the pages with the
		// new image list.
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the ImageView itself as the page key, so identity
				// comparison finds the page's view.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return imgRes.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView mImageView = new ImageView(context);
				ImageUtils.loadNormalIconNoDefault(context, imgRes.get(position), mImageView);
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

				mImageView.setAdjustViewBounds(true);
				// Every created page view is appended to imgList and never removed there, even
				// when destroyItem takes it off the pager.
				imgList.add(mImageView);
				container.addView(mImageView);

				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, ImageShowActivity.class);
						// The cast holds because the list passed in is the ArrayList built in
						// onSuccess; the viewer gets every banner URL plus the tapped index.
						intent.putStringArrayListExtra("imagesList", (ArrayList<String>) imgRes);
						intent.putExtra("index", position);
						context.startActivity(intent);

						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});

				return mImageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		// Dots are rebuilt to match imgRes before the page listener is set, because the listener
		// indexes points_ll by the same positions.
		initPoints(imgRes);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				nowPosition = position;

				// Exactly one dot is selected: the one at the new position. E.g. moving to page 2
				// of 3 selects child 2 and clears children 0 and 1.
				for (int i = 0; i < imgRes.size(); i++) {
					if (i == nowPosition) {
						points_ll.getChildAt(i).setSelected(true);
					} else {
						points_ll.getChildAt(i).setSelected(false);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	/**
	 * 初始化点
	 */
	private void initPoints(List<String> imgRes) {
		// Old dots are cleared so a refresh with a different image count leaves one dot per image.
		points_ll.removeAllViews();

		for (int i = 0; i < imgRes.size(); i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(16, 16));
			// Each dot is 16 by 16 with a 16 right margin. The selected state switches point_style
			// between its two looks.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);// 小点的大小
			lp.setMargins(0, 0, 16, 0);
			img.setLayoutParams(lp);
			img.setImageResource(R.drawable.point_style);
			// The first dot starts selected to match the pager's initial page 0.
			if (i == 0) {
				img.setSelected(true);
			} else {
				img.setSelected(false);
			}

			points_ll.addView(img);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// arrowScroll moves the pager one page in the given direction; at either end it has no
			// page to move to.
			mViewPager.arrowScroll(View.FOCUS_LEFT);
			break;
		case R.id.right_btn:
			mViewPager.arrowScroll(View.FOCUS_RIGHT);
			break;
		case R.id.bar_left_btn:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 *@Description:获取众筹的详情
	 * 
	 */
	public void getCrowdfundingDetailUrl() {

		// Without an ID no request can be built, so the page closes at once instead of loading.
		if (StringUtils.isEmpty(ID)) {
			finish();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("CrowdfundingId", ID);

		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Crowdfunding/GetCrowdfundingDetail", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {

					// A load counts as good only when the top-level status is 0 and data.state is
					// true. Otherwise data.value is shown as a message.
					int status = response.getInt("status");

					JSONObject dataObject = response.getJSONObject("data");

					boolean state = dataObject.getBoolean("state");
					if (status == 0 && state) {
						JSONObject valueObject = dataObject.getJSONObject("value");

						JSONObject CrowdFundingInfoObject = valueObject.getJSONObject("CrowdFundingInfo");

						// This local ID shadows the activity's ID field and is the one stored in
						// the entity.
						String ID = CrowdFundingInfoObject.getString("ID");
						String actTitle = CrowdFundingInfoObject.getString("Title");// 画报的标题
						
						String CoverImg = CrowdFundingInfoObject.getString("CoverImg");// 画报的封面
						String PosterUrl = CrowdFundingInfoObject.getString("PosterUrl");// 海报图
						String ShortDescription = CrowdFundingInfoObject.getString("ShortDescription");// 画报简述
						
						
						// These four values are written to static fields of
						// AllTheChipsManagerActivity, where they are overwritten on every
						// successful load.
						AllTheChipsManagerActivity.actTitle=actTitle;
						AllTheChipsManagerActivity.CoverImg=CoverImg;
						AllTheChipsManagerActivity.PosterUrl=PosterUrl;
						AllTheChipsManagerActivity.ShortDescription=ShortDescription;
						
						// 是否上传个人信息
						boolean bUpUserInfo = CrowdFundingInfoObject.getBoolean("bUpUserInfo");
						String TargetMoney = CrowdFundingInfoObject.getString("TargetMoney");
						String RaisingMoney = CrowdFundingInfoObject.getString("RaisingMoney");
						String Type = CrowdFundingInfoObject.getString("Type");// 众筹类型

						/**
						 * 广告的集合
						 */
						String SlidImg = CrowdFundingInfoObject.getString("SlidImg");
						// SlidImg holds URLs joined by "!!!", e.g. "a.jpg!!!b.jpg" splits into two
						// banner pages.
						String[] ImgStrs = SlidImg.split("!!!");// 将返回的多个图片地址进行分割

						List<String> bannerImages = new ArrayList<String>();// 存放广告的集合
						// If the first piece is empty by StringUtils.isEmpty, the banner shows
						// only the cover image, so the pager always has at least one page.
						if (ImgStrs.length > 0 && !StringUtils.isEmpty(ImgStrs[0])) {
							for (int j = 0; j < ImgStrs.length; j++) {
								bannerImages.add(ImgStrs[j]);
							}
						} else {
							bannerImages.add(CoverImg);
						}

						String TimeRemaining = CrowdFundingInfoObject.getString("TimeRemaining");
						String Participants = CrowdFundingInfoObject.getString("Participants");
						String Status = CrowdFundingInfoObject.getString("Status");
						String CompletePercent = CrowdFundingInfoObject.getString("CompletePercent");
						// The percent sign is stripped so fillDataToUi can parse the number, e.g.
						// "75.5%" becomes "75.5".
						CompletePercent = CompletePercent.replaceAll("%", "");

						boolean isJoin = false;
						String ActivityTime = "";
						String ActivityPlace = "";
						String TicketType = "";
						String ActivetyAtention = "";
						String JoinPassword = "";

						// myTicketInfo is read as text first. Only a non-empty value that is not
						// "{}" is parsed as an object and marks the user as joined; otherwise the
						// ticket fields stay empty.
						String myTicketInfoStr = valueObject.getString("myTicketInfo");
						if (!StringUtils.isEmpty(myTicketInfoStr) && !myTicketInfoStr.equals("{}")) {
							isJoin = true;
							JSONObject myTicketInfoObject = valueObject.getJSONObject("myTicketInfo");
							ActivityTime = myTicketInfoObject.getString("ActivityTime");
							ActivityPlace = myTicketInfoObject.getString("ActivityPlace");
							TicketType = myTicketInfoObject.getString("TicketType");
							ActivetyAtention = myTicketInfoObject.getString("ActivetyAtention");
							JoinPassword = myTicketInfoObject.getString("JoinPassword");
						}

						// 支持的列表
						JSONArray listMySupportLevelArray = valueObject.getJSONArray("listMySupportLevel");

						List<AllTheChipsDetailSupportLevelsEntity> listMySupportLevels = new ArrayList<AllTheChipsDetailSupportLevelsEntity>();

						boolean isCanJoin = true;
						for (int i = 0; i < listMySupportLevelArray.length(); i++) {
							JSONObject listMySupportLevelObject = listMySupportLevelArray.getJSONObject(i);

							String mID = listMySupportLevelObject.getString("ID");
							String mLevelDescription = listMySupportLevelObject.getString("LevelDescription");
							String mSupportMoney = listMySupportLevelObject.getString("SupportMoney");
							String mLevelImg = listMySupportLevelObject.getString("LevelImg");
							String[] mLevelImgStr = mLevelImg.split("!!!");// 将返回的多个图片地址进行分割

							List<String> levelImgList = new ArrayList<String>();// 存放赏赐的集合的图片
							// Unlike the banner, a level with no images gets an empty image list
							// rather than a fallback.
							if (mLevelImgStr.length > 0 && !StringUtils.isEmpty(mLevelImgStr[0])) {
								for (int j = 0; j < mLevelImgStr.length; j++) {
									levelImgList.add(mLevelImgStr[j]);
								}
							}

							int mMaxSupport = listMySupportLevelObject.getInt("MaxSupport");
							int mParticipants = listMySupportLevelObject.getInt("Participants");
							String mStatus = listMySupportLevelObject.getString("Status");
							boolean mbAlreadyJoin = listMySupportLevelObject.getBoolean("bAlreadyJoin");
							// If any single level reports bAlreadyJoin, isCanJoin becomes false
							// for the whole item, not just for that level.
							if (mbAlreadyJoin) {
								isCanJoin = false;
							}

							AllTheChipsDetailSupportLevelsEntity atcItem = new AllTheChipsDetailSupportLevelsEntity();
							atcItem.setbAlreadyJoin(mbAlreadyJoin);
							atcItem.setID(mID);
							atcItem.setLevelDescription(mLevelDescription);
							atcItem.setLevelImgList(levelImgList);
							atcItem.setMaxSupport(mMaxSupport);
							atcItem.setParticipants(mParticipants);
							atcItem.setStatus(mStatus);
							// Money strings go through DataUtils.getNoZeroFromPoint before being
							// stored, the same as RaisingMoney and TargetMoney below.
							atcItem.setSupportMoney(DataUtils.getNoZeroFromPoint(mSupportMoney));
							listMySupportLevels.add(atcItem);
						}

						final AllTheChipsDetailEntity allTheChipsDetailEntity = new AllTheChipsDetailEntity();
						allTheChipsDetailEntity.setBannerImages(bannerImages);
						allTheChipsDetailEntity.setCompletePercent(CompletePercent);
						allTheChipsDetailEntity.setID(ID);
						allTheChipsDetailEntity.setParticipants(Participants);
						allTheChipsDetailEntity.setPosterUrl(PosterUrl);
						allTheChipsDetailEntity.setbUpUserInfo(bUpUserInfo);
						allTheChipsDetailEntity.setRaisingMoney(DataUtils.getNoZeroFromPoint(RaisingMoney));
						// TimeRemaining must be integer text. "3" gives "3 days remaining", while
						// "1" or "0" gives the "less than 1 day" text.
						int remainDay = Integer.parseInt(TimeRemaining);
						if (remainDay > 1) {
							allTheChipsDetailEntity.setRemainingTime("众筹时间剩余 " + TimeRemaining + "天");
						} else {
							allTheChipsDetailEntity.setRemainingTime("众筹时间剩余 小于1天");
						}
						allTheChipsDetailEntity.setShortDescription(ShortDescription);
						allTheChipsDetailEntity.setStatus(Status);
						allTheChipsDetailEntity.setTargetMoney(DataUtils.getNoZeroFromPoint(TargetMoney));
						// The title stored is the one from the Intent, not the Title read from the
						// response.
						allTheChipsDetailEntity.setTitle(AllTheChipsDetailActivity.this.Title);
						allTheChipsDetailEntity.setType(Type);
						allTheChipsDetailEntity.setListMySupportLevels(listMySupportLevels);

						// Joining is closed when Status is "1" (expired) or "2" (completed), or
						// when the user already joined any level.
						if (Status.equals("1") || Status.equals("2") || !isCanJoin) {
							allTheChipsDetailEntity.setCanJoin(false);
						} else {
							allTheChipsDetailEntity.setCanJoin(true);
						}

						allTheChipsDetailEntity.setJoin(isJoin);

						allTheChipsDetailEntity.setActivetyAtention(ActivetyAtention);
						allTheChipsDetailEntity.setActivityPlace(ActivityPlace);
						allTheChipsDetailEntity.setActivityTime(ActivityTime);
						allTheChipsDetailEntity.setTicketType(TicketType);
						allTheChipsDetailEntity.setJoinPassword(JoinPassword);

						// 将放东西到界面
						fillDataToUi(allTheChipsDetailEntity);

					} else {
						showMsg(dataObject.getString("value"));
					}

					// 让SwipeRefreshLayout处于“没有刷新”的状态
					swipeRefreshLayout.setRefreshing(false);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error goes through the same onFailure path, which only stops the
					// refresh spinner and leaves the current views as they were.
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
		});

	}

	private void fillDataToUi(final AllTheChipsDetailEntity allTheChipsDetailEntity) {

		initViewPage(allTheChipsDetailEntity.getBannerImages());// 初始化广告

		act_money.setText("目标 " + allTheChipsDetailEntity.getTargetMoney() + "元");
		act_rates.setText("已完成 " + allTheChipsDetailEntity.getCompletePercent() + "%");

		int showNum = act_rates_progress.getNumStars();// 控件最多显示的星星数目，即所用控件最多显示多少级别

		// The fraction is scaled to the bar's star count and rounded to the nearest whole star,
		// e.g. 75.5 with five stars gives 3.775, which rounds to 4.
		int validStartNumber = (int) Math.rint(Float.parseFloat(allTheChipsDetailEntity.getCompletePercent()) / 100 * showNum);
		act_rates_progress.setRating(validStartNumber);

		String status = allTheChipsDetailEntity.getStatus();

		// Status "0" shows the remaining-time text with no icon. "1" and "2" both show the ended
		// text, and only the icon differs. Any other value leaves these two views as they were.
		if (status.equals("0")) {// 众筹中
			act_time_status.setText(allTheChipsDetailEntity.getRemainingTime());
			status_icon.setVisibility(View.GONE);
		} else if (status.equals("1")) {// 过期
			act_time_status.setText("已结束");
			status_icon.setVisibility(View.VISIBLE);
			status_icon.setBackgroundResource(R.drawable.i_lygq);
		} else if (status.equals("2")) {// 完成
			act_time_status.setText("已结束");
			status_icon.setVisibility(View.VISIBLE);
			status_icon.setBackgroundResource(R.drawable.i_lywcr);
		}

		act_content.setText(allTheChipsDetailEntity.getShortDescription());
		act_total_number.setText("共" + allTheChipsDetailEntity.getParticipants() + "支持者");
		act_total_money.setText("已筹得" + allTheChipsDetailEntity.getRaisingMoney() + "元");

		act_content_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, MyWebViewActivity.class);
				// When bUpUserInfo is set, the web page also gets postData: a form string of the
				// cached TelPhone, PasswordCode and SchoolID, each URL-encoded with Uri.encode.
				if (allTheChipsDetailEntity.isbUpUserInfo()) {

					String TelPhone = CacheUtils.getString(context, "TelPhone");
					String PasswordCode = CacheUtils.getString(context, "PasswordCode");
					String SchoolID = CacheUtils.getString(context, "SchoolID");

					intent.putExtra("msgUrl", allTheChipsDetailEntity.getPosterUrl());
					intent.putExtra("postData", "telphone=" + Uri.encode(TelPhone) + "&" + "userpassword=" + Uri.encode(PasswordCode) + "&schoolid=" + Uri.encode(SchoolID));
				} else {
					intent.putExtra("msgUrl", allTheChipsDetailEntity.getPosterUrl());
				}
				intent.putExtra("title", allTheChipsDetailEntity.getTitle());

				intent.putExtra("isbUpUserInfo", allTheChipsDetailEntity.isbUpUserInfo());

				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});

		// The ticket view (type 2) appears only for a completed item the user has joined. Every
		// other case, including joined but not completed, shows the support-level list.
		if (allTheChipsDetailEntity.getStatus().equals("2") && allTheChipsDetailEntity.isJoin()) {
			pageSelectType(2, allTheChipsDetailEntity);
		} else {
			pageSelectType(1, allTheChipsDetailEntity);
		}

	}

}
