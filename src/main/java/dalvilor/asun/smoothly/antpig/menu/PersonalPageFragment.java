/*
 * Shows a user's profile card inside the menu screen and reacts to taps on its rows. Each time the
 * fragment resumes, and on pull-to-refresh, queryNameCardUrl fetches the card for the user id
 * cached under "YouUserID". It copies the JSON into the fields below, and selectRoleStyle then
 * pushes those fields into the views. The same fields decide what onClick does: which extras open
 * the home page, and whether messaging opens a chat directly or first calls
 * addFriendForEasemobUrl. The card switches between the owner's management rows and a message row
 * for other users.
 */
package dalvilor.asun.smoothly.antpig.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.ui.ChatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.act.AllTheChipsManagerActivity;
import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.ClassicInfoManagerActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalHomePageActivity;
import dalvilor.asun.smoothly.antpig.act.WalletIndexActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

@SuppressLint("InflateParams")
public class PersonalPageFragment extends Fragment implements OnClickListener{
	
	/**
	 * Host activity captured in onCreateView; it is cast to BaseActivity in onClick and to
	 * MenuActivity after a successful query, so the host must be both.
	 */
	Activity mactivity;

	private SwipeRefreshLayout swipeRefreshLayout;//刷新框架
	
	/**
	 * Container of the four management rows; visible only when the logged-in user is viewing their
	 * own card.
	 */
	private View my_manager_ll;
	
	//我的管理
	private RelativeLayout task_manager_rl;
	private RelativeLayout classic_manager_rl;
	private RelativeLayout act_manager_rl;
	private RelativeLayout my_wallet_rl;
	
	/**
	 * Message row shown only when viewing someone else's card.
	 */
	private LinearLayout send_msg_ll;
	private LinearLayout to_personal_page;
	
	/**
	 * Red-dot indicators, toggled from the server's update flags in selectRoleStyle.
	 */
	private ImageView to_personal_page_point;
	private ImageView task_manager_title_point;
	private ImageView classic_manager_title_point;
	private ImageView act_manager_title_point;
	private ImageView my_wallet_title_point;
	
	/**
	 * Shows the remaining free chats when the viewed user is not yet a friend.
	 */
	private TextView send_msg_counds;
	
	/** 头像 **/
	private ImageView center_user_head_icon;
	private ImageView center_user_sex;
	private ImageView center_authen_icon;
	/** 昵称 **/
	private TextView center_user_name;
	private TextView center_authen_tv;
	private TextView personal_sign;
	private TextView cj_point;
	private TextView lz_point;
	
	/**
	 * Card data filled by queryNameCardUrl; the defaults hold until the first successful response.
	 */
	String HeadImg = "";// 用户头像url
	String NickName = "";// 用户名
	int Gender = 1;// 性别
	/**
	 * Stays empty until a card has loaded, which keeps the home-page row inactive.
	 */
	String ID = ""; //获取到个人ID
	boolean isAttention = false; //是否关注了该用户
	String Signature = ""; //个人签名
	/**
	 * Active identities joined with a newline after each one, rebuilt on every successful query.
	 */
	String identityStr = ""; //认证信息
	String AchieveIndex = ""; //获取成就指标
	String WeightIndex = ""; //获取粮站指标
	/**
	 * Compared against zero in onClick to allow a friend request before chatting.
	 */
	int myWeightIndex = 0; //获取我的粮站指标
	boolean bAlreadyFriend = false; //是否是好友
	/**
	 * Placeholder count of 3 until the server supplies freeTalkTimes.
	 */
	int freeTalkTimes = 3; //一天免费次数
	boolean bTaskComments = false; //任务是否有更新
	boolean bRadarInfoComments = false; //精讲是否有更新
	boolean bTalkComments = false; //个人主页是否有新动态
	boolean bNewCrowdFundingMessage = false; //互帮众筹是否有更新
	
	/**
	 * Makes onResume show the progress indicator only on the first resume after the view is
	 * created.
	 */
	boolean isFirst = false; //是否是第一次加载
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mactivity = getActivity();
		// Passing a null parent means the root layout params of the inflated view are not applied
		// from a container.
		View view = inflater.inflate(R.layout.anp_personal_fragment_layout, null);
		
		// Set here rather than in a constructor so a recreated view shows the progress indicator
		// again.
		isFirst = true;
		
		initUI(view);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (isFirst) {
			// After this first time, later resumes reload silently.
			DialogHandlerServer.showProgress(mactivity, swipeRefreshLayout);
			isFirst = false;
		}
		
		// Runs on every resume, so the card and the red dots are refreshed after returning from
		// any opened screen.
		queryNameCardUrl();
	}
	
	private void initUI(View view) {
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		// A refresh waits 500 ms before the query; the spinner is cleared by the response handlers
		// or by selectRoleStyle.
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						queryNameCardUrl();
					}
				}, 500);

			}
		});
		
		my_manager_ll = view.findViewById(R.id.my_manager_ll);
		task_manager_rl = (RelativeLayout) view.findViewById(R.id.task_manager_rl);
		classic_manager_rl = (RelativeLayout) view.findViewById(R.id.classic_manager_rl);
		act_manager_rl = (RelativeLayout) view.findViewById(R.id.act_manager_rl);
		my_wallet_rl = (RelativeLayout) view.findViewById(R.id.my_wallet_rl);
		
		send_msg_ll = (LinearLayout) view.findViewById(R.id.send_msg_ll);
		to_personal_page = (LinearLayout) view.findViewById(R.id.to_personal_page);
		
		to_personal_page_point = (ImageView) view.findViewById(R.id.to_personal_page_point);
		task_manager_title_point = (ImageView) view.findViewById(R.id.task_manager_title_point);
		classic_manager_title_point = (ImageView) view.findViewById(R.id.classic_manager_title_point);
		act_manager_title_point = (ImageView) view.findViewById(R.id.act_manager_title_point);
		my_wallet_title_point = (ImageView) view.findViewById(R.id.my_wallet_title_point);
		// The wallet dot is hidden at start, and nothing in this class shows it again.
		my_wallet_title_point.setVisibility(View.GONE);
		
		send_msg_counds = (TextView) view.findViewById(R.id.send_msg_counds);
		
		center_user_head_icon = (ImageView) view.findViewById(R.id.center_user_head_icon);
		center_user_sex = (ImageView) view.findViewById(R.id.center_user_sex);
		center_authen_icon = (ImageView) view.findViewById(R.id.center_authen_icon);
		
		center_user_name = (TextView) view.findViewById(R.id.center_user_name);
		center_authen_tv = (TextView) view.findViewById(R.id.center_authen_tv);
		personal_sign = (TextView) view.findViewById(R.id.personal_sign);
		cj_point = (TextView) view.findViewById(R.id.cj_point);
		lz_point = (TextView) view.findViewById(R.id.lz_point);
		
		task_manager_rl.setOnClickListener(this);
		classic_manager_rl.setOnClickListener(this);
		act_manager_rl.setOnClickListener(this);
		my_wallet_rl.setOnClickListener(this);
		
		send_msg_ll.setOnClickListener(this);
		to_personal_page.setOnClickListener(this);
		center_user_head_icon.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_wallet_rl://钱包
			((BaseActivity) mactivity).forwardRight(WalletIndexActivity.class);
			break;
		case R.id.task_manager_rl://任务管理
			((BaseActivity) mactivity).forwardRight(AnpTaskManagerActivity.class);
			break;
		case R.id.act_manager_rl://活动管理
			((BaseActivity) mactivity).forwardRight(AllTheChipsManagerActivity.class);
			break;
		case R.id.classic_manager_rl://精讲管理
			((BaseActivity) mactivity).forwardRight(ClassicInfoManagerActivity.class);
			break;
		case R.id.center_user_head_icon:
			// Shows the current HeadImg URL, which is still empty if no card has loaded yet.
			DialogHandlerServer.showWindowForShowBigImg(mactivity, HeadImg);
			break;
		case R.id.to_personal_page://个人主页
			// ID is only set by a successful query, so taps before that do nothing.
			if (!StringUtils.isEmpty(ID)) {
				Intent direct = new Intent(mactivity, PersonalHomePageActivity.class);
				// CLEAR_TOP reuses an existing home-page activity in the task instead of stacking
				// a new one.
				direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				direct.putExtra("ID", ID);
				direct.putExtra("HeadImg", HeadImg);
				direct.putExtra("NickName", NickName);
				direct.putExtra("Gender", Gender);
				direct.putExtra("identityStr", identityStr);
				direct.putExtra("AchieveIndex", AchieveIndex);
				direct.putExtra("WeightIndex", WeightIndex);
				startActivity(direct);
				mactivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
			break;
		case R.id.send_msg_ll://消息
			// Every messaging path passes through MyViewUtils.isConformTheRulesThree first; when
			// it returns false the tap does nothing.
			if (MyViewUtils.isConformTheRulesThree(mactivity)) {
				String youUserID = CacheUtils.getString(mactivity, "YouUserID");
				if (!StringUtils.isEmpty(youUserID)) {
					// An existing friend goes straight to a single chat. A non-friend needs
					// myWeightIndex above zero, and then a friend request is sent first. With
					// myWeightIndex 0 only a toast is shown.
					if (bAlreadyFriend) {
						Intent intent = new Intent(getActivity(), ChatActivity.class);
						 // it's single chat
						intent.putExtra("userId", HuanXinDataServerUtils.getHXChatID(youUserID));
						intent.putExtra("NickName", NickName);
						startActivity(intent);
					}else {
						if (myWeightIndex > 0) {
							// The dialog opened here is closed by addFriendForEasemobUrl's
							// callbacks.
							DialogHandlerServer.showProgressDialog(mactivity, "请稍等...");
							addFriendForEasemobUrl(HuanXinDataServerUtils.getHXChatID(youUserID));
						}else {
							Toast.makeText(mactivity, "懒猪指数不足，无法进行聊天", Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					Toast.makeText(mactivity, "无法连接到聊天对象", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads the card for the cached "YouUserID"; when that value is empty no request is sent and
	 * no field changes.
	 */
	public void queryNameCardUrl() {
		RequestParams params = new RequestParams();
		String userID = CacheUtils.getString(mactivity, "YouUserID");
	
		if (!StringUtils.isEmpty(userID)) {
			params.put("userID", userID);
			
			/** 获取到个人名片 **/
			HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/NameCard/QueryNameCard", params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(mactivity,  "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					
					swipeRefreshLayout.setRefreshing(false);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						int status = response.getInt("status");
						// Status -1 triggers a re-login, and a successful login repeats this same
						// query. No field is updated on this path.
						if (status == -1) {// 登录超时，重新登录后再查询
							DataService.loginForOverTime(mactivity, new DataService.LoginListener() {

								@Override
								public void loginSuccess(boolean isSuccess) {
									if (isSuccess) {
										queryNameCardUrl();
									}
								}
							});
						} else {
							JSONObject dataObject = response.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// Both the top-level status 0 and data.state true are required. Any
							// other status except -1 falls to the toast with data.value.
							if (status == 0 && state) {
								JSONObject valueObject = dataObject.getJSONObject("value");
							
								JSONArray identitysArray = valueObject.getJSONArray("listUserIdentity");
								
								// Reset before the loop so repeated refreshes do not append to the
								// previous result.
								identityStr = "";
								for (int i = 0; i < identitysArray.length(); i++) {
									JSONObject identitysObject = identitysArray.getJSONObject(i);
									
									int VIPState = identitysObject.getInt("VIPState");
									String VIPIdentity = identitysObject.getString("VIPIdentity");
									
									// Only identities with VIPState 1 are kept. For example,
									// entries (A, 1) and (B, 0) give "A\n".
									if (VIPState == 1) {
										identityStr+=VIPIdentity+"\n";
									}
								}
								
								JSONObject queryUserObject = valueObject.getJSONObject("queryUser");
								
								ID = queryUserObject.getString("ID");
								Gender = queryUserObject.getInt("Gender");
								HeadImg = queryUserObject.getString("HeadImg");
								Signature = queryUserObject.getString("Signature");
								AchieveIndex = queryUserObject.getString("AchieveIndex");
								WeightIndex = queryUserObject.getString("WeightIndex");
								NickName = queryUserObject.getString("NickName");
								
								CacheUtils.putString(mactivity, "Sex", Gender+"");
								CacheUtils.putString(mactivity, "Signature", Signature);
								// The whole identity array is cached, including entries whose
								// VIPState is not 1.
								CacheUtils.putString(mactivity, "UserIdentity", identitysArray.toString());
								
								isAttention = valueObject.getBoolean("bAlreadyAttention");
								
								// Shares the follow state through a static field on MenuActivity,
								// then asks the host to redraw its collect button.
								MenuActivity.isPersonalAttention = isAttention;
								((MenuActivity) mactivity).updateCollectBtn();
								
								bTaskComments = valueObject.getBoolean("bTaskComments");
								
								bRadarInfoComments = valueObject.getBoolean("bRadarInfoComments");
								
								bTalkComments = valueObject.getBoolean("bTalkComments");
								
								bAlreadyFriend =  valueObject.getBoolean("bAlreadyFriend");
								
								freeTalkTimes =  valueObject.getInt("freeTalkTimes");
								
								myWeightIndex =  valueObject.getInt("myWeightIndex");
								
								bNewCrowdFundingMessage =  valueObject.getBoolean("bNewCrowdFundingMessage");
								
								// Must follow the assignments above, because it reads every one of
								// these fields.
								selectRoleStyle();
								
							} else {
								Toast.makeText(mactivity, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
							}
							
							// Reached after both the success and the error-toast branch, but not
							// on the re-login branch.
							swipeRefreshLayout.setRefreshing(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Sends a friend request for the given chat id and, on success, opens the chat screen.
	 */
	public void addFriendForEasemobUrl(final String myFriendID) {
		RequestParams params = new RequestParams();
		params.put("myFriendID", myFriendID);
		
		/** 添加环信好友 **/
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Easemob/AddFriendForEasemob", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Each outcome closes the progress dialog opened in onClick, except re-login,
				// which leaves it open for the repeated call.
				DialogHandlerServer.closeProgressDialog();
				Toast.makeText(mactivity,  "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == -1) {// 登录超时，重新登录后再添加
						DataService.loginForOverTime(mactivity, new DataService.LoginListener() {

							@Override
							public void loginSuccess(boolean isSuccess) {
								if (isSuccess) {
									// Retries with the same final id captured from the original
									// call.
									addFriendForEasemobUrl(myFriendID);
								}
							}
						});
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							DialogHandlerServer.closeProgressDialog();
							
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							// The chat id is derived again from the cached "YouUserID" rather than
							// from myFriendID, and no NickName extra is passed here, unlike the
							// direct-friend path in onClick.
							intent.putExtra("userId",HuanXinDataServerUtils.getHXChatID(CacheUtils.getString(mactivity, "YouUserID")) );
						    startActivity(intent);
						} else {
							DialogHandlerServer.closeProgressDialog();
							
							Toast.makeText(mactivity, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	/**
	 * Renders the fields set by queryNameCardUrl into the card and ends the refresh spinner.
	 */
	private void selectRoleStyle() {
		// Gender 2 shows the girl icon; 1 and any other value show the boy icon.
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
		
		// The verification icon appears only when at least one identity had VIPState 1.
		if (!StringUtils.isEmpty(identityStr)) {
			center_authen_icon.setVisibility(View.VISIBLE);
			
			center_authen_tv.setText(identityStr);
		}else {
			center_authen_icon.setVisibility(View.GONE);
			
			center_authen_tv.setText("");
		}
		
		center_user_name.setText(NickName);
		// Reloads the avatar from HeadImg on every refresh.
		ImageUtils.loadHeadIcon(mactivity,HeadImg, center_user_head_icon);
		
		if (!StringUtils.isEmpty(Signature)) {//个人签名
			personal_sign.setText(Signature);
		}else {
			personal_sign.setText("");
		}
		
		cj_point.setText(AchieveIndex); //成就指数
		lz_point.setText(WeightIndex); //粮站指数
		
		if (bTalkComments) { //个人空间，动态数据
			to_personal_page_point.setVisibility(View.VISIBLE);
		}else {
			to_personal_page_point.setVisibility(View.GONE);
		}
		
		// Own card, meaning logged in and isMySelf: show management rows and hide messaging.
		// Otherwise the reverse.
		if ((StringUtils.isLogin(mactivity) && MyViewUtils.isMySelf(mactivity))) {
			// Viewing one's own card resets the cached "HasNewAvatorInfo" flag to "0".
			CacheUtils.putString(mactivity, "HasNewAvatorInfo", "0");
			my_manager_ll.setVisibility(View.VISIBLE);
			send_msg_ll.setVisibility(View.GONE);
			
			// Each management dot mirrors one server flag: tasks, classic info and crowdfunding.
			if (bTaskComments) {//有新的的回复
				task_manager_title_point.setVisibility(View.VISIBLE);
			}else {
				task_manager_title_point.setVisibility(View.GONE);
			}
			
			if (bRadarInfoComments) {//有新的回复或者是关注
				classic_manager_title_point.setVisibility(View.VISIBLE);
			}else {
				classic_manager_title_point.setVisibility(View.GONE);
			}
			
			if (bNewCrowdFundingMessage) {//有新的众筹消息
				act_manager_title_point.setVisibility(View.VISIBLE);
			}else {
				act_manager_title_point.setVisibility(View.GONE);
			}
			
		}else {
			my_manager_ll.setVisibility(View.GONE);
			send_msg_ll.setVisibility(View.VISIBLE);
			
			// Friends chat without a limit, so the counter is hidden. For a non-friend with
			// freeTalkTimes 3 the label reads "(今天还有3次)".
			if (bAlreadyFriend) {
				send_msg_counds.setVisibility(View.GONE);
			}else {
				send_msg_counds.setVisibility(View.VISIBLE);
				send_msg_counds.setText("(今天还有"+freeTalkTimes+"次)");
			}
			
		}
		
		// Stops the pull-to-refresh animation once the card has been drawn.
		swipeRefreshLayout.setRefreshing(false);
	}

}
