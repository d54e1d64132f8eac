/*
 * Shows one user's name card. It takes the target user ID from the launching intent, fetches the
 * card from the server and stores the answer in instance fields, and then selectRoleStyle draws
 * the screen from those fields. The layout depends on whether the card's ID matches the cached
 * "UserID" of the logged-in user: the owner gets an edit button and manager rows with unread dots,
 * while a visitor gets a follow toggle and a message row. Click handling reads the same fields,
 * and every request repeats itself when DataService.loginForOverTime reports a successful re-login
 * after a status of -1.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.ui.ChatActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 名片
 */
public class PersonalCardPageActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;
	
	@ViewInject(R.id.center_user_head_icon)
	private ImageView center_user_head_icon;
	@ViewInject(R.id.center_user_sex)
	private ImageView center_user_sex;
	@ViewInject(R.id.center_user_name)
	private TextView center_user_name;
	@ViewInject(R.id.center_authen_icon)
	private ImageView center_authen_icon;
	@ViewInject(R.id.center_authen_tv)
	private TextView center_authen_tv;
	@ViewInject(R.id.personal_sign)
	private TextView personal_sign;
	@ViewInject(R.id.cj_point)
	private TextView cj_point;
	@ViewInject(R.id.lz_point)
	private TextView lz_point;
	@ViewInject(R.id.to_personal_page_point)
	private ImageView to_personal_page_point;
	@ViewInject(R.id.send_msg_counds)
	private TextView send_msg_counds;
	
	@ViewInject(R.id.bar_right_one_icon)
	private ImageView bar_right_one_icon;
	@ViewInject(R.id.bar_right_icon_one_btn)
	private LinearLayout bar_right_icon_one_btn;
	
	@ViewInject(R.id.to_personal_page)
	private LinearLayout to_personal_page;
	@ViewInject(R.id.send_msg_ll)
	private LinearLayout send_msg_ll;
	@ViewInject(R.id.my_manager_ll)
	private View my_manager_ll;
	
	@ViewInject(R.id.my_wallet_rl)
	private RelativeLayout my_wallet_rl;
	@ViewInject(R.id.my_wallet_title_point)
	private ImageView my_wallet_title_point;
	
	@ViewInject(R.id.task_manager_rl)
	private RelativeLayout task_manager_rl;
	@ViewInject(R.id.task_manager_title_point)
	private ImageView task_manager_title_point;
	
	@ViewInject(R.id.classic_manager_rl)
	private RelativeLayout classic_manager_rl;
	@ViewInject(R.id.classic_manager_title_point)
	private ImageView classic_manager_title_point;
	
	@ViewInject(R.id.act_manager_rl)
	private RelativeLayout act_manager_rl;
	@ViewInject(R.id.act_manager_title_point)
	private ImageView act_manager_title_point;
	
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Filled from the card response and empty until the first success. ID starts as the intent
	 * extra and is then replaced by the server's "ID".
	 */
	String HeadImg = "",NickName = "",ID = "",Signature = "",identityStr = "",AchieveIndex = "",WeightIndex = "";
	/**
	 * myWeightIndex stays 0 until a response arrives, so sending a message to a non-friend is
	 * refused before the first load.
	 */
	int Gender,myWeightIndex = 0,freeTalkTimes;
	
	/**
	 * These flags are copied from the response. isAttention picks the star icon and whether the
	 * right bar button sends a follow or an unfollow; the others decide which dots and rows are
	 * visible.
	 */
	boolean isAttention,bTaskComments,bRadarInfoComments,bTalkComments,bAlreadyFriend,bNewCrowdFundingMessage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_card_page_layout);
		ViewUtils.inject(this);
		initUI();
		getIntentData();
		initData();
	}
	
	private void getIntentData(){
		// This is null if the extra is missing; queryNameCardUrl then shows a message and finishes
		// the activity.
		ID = this.getIntent().getStringExtra("userID");
	}
	
	/**
	 * The right bar button gets its listener in selectRoleStyle rather than here, so it does
	 * nothing until the first successful load.
	 */
	private void initUI(){
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_app_name_btn.setVisibility(View.VISIBLE);
		
		bar_left_btn.setOnClickListener(this);
		
		task_manager_rl.setOnClickListener(this);
		classic_manager_rl.setOnClickListener(this);
		act_manager_rl.setOnClickListener(this);
		my_wallet_rl.setOnClickListener(this);
		send_msg_ll.setOnClickListener(this);
		to_personal_page.setOnClickListener(this);
		center_user_head_icon.setOnClickListener(this);
	}
	
	private void initData(){
				
		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Re-queries 500 ms after the pull with the current ID, which may by now be the
				// server's value. The response handler stops the spinner.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						queryNameCardUrl(ID);
					}
				}, 500);
			}
		});
		// The first load runs immediately, with a progress display on the refresh layout.
		DialogHandlerServer.showProgress(context, swipeRefreshLayout);
		queryNameCardUrl(ID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_wallet_rl:
			forwardRight(WalletIndexActivity.class);
			break;
		case R.id.task_manager_rl:
			forwardRight(AnpTaskManagerActivity.class);
			break;
		case R.id.act_manager_rl:
			forwardRight(AllTheChipsManagerActivity.class);
			break;
		case R.id.classic_manager_rl:
			forwardRight(ClassicInfoManagerActivity.class);
			break;
		case R.id.center_user_head_icon:
			DialogHandlerServer.showWindowForShowBigImg(context, HeadImg);
			break;
		case R.id.to_personal_page:
			// Forwards the fields that are already loaded. Before the first response these are
			// empty strings and Gender 0. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
			// existing PersonalHomePageActivity in the task.
			if(!StringUtils.isEmpty(ID)){
				Intent direct = new Intent(context,PersonalHomePageActivity.class);
				direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				direct.putExtra("ID", ID);
				direct.putExtra("HeadImg", HeadImg);
				direct.putExtra("NickName", NickName);
				direct.putExtra("Gender", Gender);
				direct.putExtra("identityStr", identityStr);
				direct.putExtra("AchieveIndex", AchieveIndex);
				direct.putExtra("WeightIndex", WeightIndex);
				startActivity(direct);
				overridePendingTransition(R.anim.right_in,R.anim.left_out);
			}
			break;
		case R.id.send_msg_ll:
			// The checks run in order: the rule check, a non-empty ID, then friendship. A friend
			// opens chat at once. A non-friend needs myWeightIndex > 0: with 0 a toast refuses,
			// and with a positive value a progress dialog opens and addFriendForEasemobUrl
			// continues.
			if(MyViewUtils.isConformTheRulesThree(context)){
				if(!StringUtils.isEmpty(ID)){
					if(bAlreadyFriend){
						Intent intent = new Intent(context,ChatActivity.class);
						intent.putExtra("userId", HuanXinDataServerUtils.getHXChatID(ID));
						intent.putExtra("NickName", NickName);
						startActivity(intent);
					}else{
						if(myWeightIndex > 0){
							DialogHandlerServer.showProgressDialog(context, "请稍等...");
							addFriendForEasemobUrl(HuanXinDataServerUtils.getHXChatID(ID));
						}else{
							Toast.makeText(context, "懒猪指数不足，无法进行聊天", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					showMsg("无法连接聊天对象");
				}
			}
			break;
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_icon_one_btn:
			// The own-card test matches the one in selectRoleStyle. On another user's card the
			// request inverts the current state: isAttention true sends 0 (unfollow), and false
			// sends 1 (follow).
			String userID = CacheUtils.getString(context, "UserID");
			if(StringUtils.isLogin(context) && !StringUtils.isEmpty(ID) && ID.equals(userID)){
				forwardRight(PersonalEditPageActivity.class);
			}else{
				if(MyViewUtils.isConformTheRulesOne(context)){
					if(isAttention){
						attentionUserUrl(ID, 0);
					}else{
						attentionUserUrl(ID, 1);
					}
				}
			}
			break;
		default:
			break;
		}
			
	}
		
	/**
	 * Loads the card into the fields and ends in selectRoleStyle. With an empty userID no request
	 * is made; a message is shown and the activity finishes.
	 */
	public void queryNameCardUrl(final String userID)
	{
		RequestParams cb = new RequestParams();
		if(StringUtils.isEmpty(userID))
		{
			showMsg("数据已过期，请重新尝试");
			finish();
			return;
		}
		cb.put("userID", userID);
		HttpUtil.get("post","https://203.0.113.10:806/AntWithPig/NameCard/QueryNameCard", cb,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				showMsg("网络异常，请检查您的网络");
				swipeRefreshLayout.setRefreshing(false);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				try {
					int status = response.getInt("status");
					// A status of -1 triggers a re-login, and only a successful login repeats the
					// same query with the same userID.
					if(status == -1)
					{
						DataService.loginForOverTime(context, new DataService.LoginListener() {
							
							@Override
							public void loginSuccess(boolean isSuccess) {
								if(isSuccess){
									queryNameCardUrl(userID);
								}
							}
						});
					}
					else
					{
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						// Both status 0 and data.state true are required. Otherwise data.value is
						// shown as a message string.
						if(status == 0 && state){
							//获取数据
							JSONObject valueObject = dataObject.getJSONObject("value");
							JSONArray identitysArray = valueObject.getJSONArray("listUserIdentity");
							// Reset before concatenating so that refreshes do not accumulate. Only
							// entries with VIPState 1 are kept, each followed by a newline: two
							// active identities "A" and "B" give "A\nB\n".
							identityStr = "";
							for (int i = 0; i < identitysArray.length(); i++) {
								JSONObject identitysObject = identitysArray.getJSONObject(i);
								int VIPState = identitysObject.getInt("VIPState");
								String VIPIdentity = identitysObject.getString("VIPIdentity");
								if(VIPState == 1){
									identityStr += VIPIdentity + "\n";
								}
							}
							JSONObject queryUserObject = valueObject.getJSONObject("queryUser");
							// From here on, the own-card checks, requests and chat IDs all use the
							// server's ID.
							ID = queryUserObject.getString("ID");
							Gender = queryUserObject.getInt("Gender");
							HeadImg = queryUserObject.getString("HeadImg");
							Signature = queryUserObject.getString("Signature");
							AchieveIndex = queryUserObject.getString("AchieveIndex");
							WeightIndex = queryUserObject.getString("WeightIndex");
							NickName = queryUserObject.getString("NickName");
							// Writes Signature and the raw identity array JSON into the cache
							// under fixed keys, whichever user's card this is.
							CacheUtils.putString(context, "Signature", Signature);
							CacheUtils.putString(context, "UserIdentity", identitysArray.toString());
							
							isAttention = valueObject.getBoolean("bAlreadyAttention");
							bTaskComments = valueObject.getBoolean("bTaskComments");
							bRadarInfoComments = valueObject.getBoolean("bRadarInfoComments");
							bTalkComments = valueObject.getBoolean("bTalkComments");
							bAlreadyFriend = valueObject.getBoolean("bAlreadyFriend");
							freeTalkTimes = valueObject.getInt("freeTalkTimes");
							myWeightIndex = valueObject.getInt("myWeightIndex");
							bNewCrowdFundingMessage = valueObject.getBoolean("bNewCrowdFundingMessage");
							selectRoleStyle();
						}else{
							showMsg(dataObject.getString("value"));
						}
						swipeRefreshLayout.setRefreshing(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is routed to onFailure with a null body, so the user
					// sees the network message and the spinner stops.
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
				}
		});
	}
	
	/**
	 * Asks the server to add myFriendID as a chat friend, then opens ChatActivity. The chat user
	 * ID comes from the ID field, not from the parameter. Every path that is not a re-login closes
	 * the progress dialog opened in onClick.
	 */
	public void addFriendForEasemobUrl(final String myFriendID)
	{
		RequestParams cb = new RequestParams();
		cb.put("myFriendID", myFriendID);
		HttpUtil.get("post","https://203.0.113.10:806/AntWithPig/Easemob/AddFriendForEasemob", cb,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				DialogHandlerServer.closeProgressDialog();
				showMsg("网络异常，请检查您的网络");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				try {
					int status = response.getInt("status");
					// Same session handling as the card query: it retries with the same myFriendID
					// after a successful login.
					if(status == -1)
					{
						DataService.loginForOverTime(context, new DataService.LoginListener() {
							
							@Override
							public void loginSuccess(boolean isSuccess) {
								if(isSuccess){
									addFriendForEasemobUrl(myFriendID);
								}
							}
						});
					}
					else
					{
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						// Success requires status 0 and data.state; otherwise the server's
						// data.value text is shown.
						if(status == 0 && state){
							DialogHandlerServer.closeProgressDialog();
							Intent intent = new Intent(context,ChatActivity.class);
							intent.putExtra("userId", HuanXinDataServerUtils.getHXChatID(ID));
							startActivity(intent);
						}else{
							DialogHandlerServer.closeProgressDialog();
							showMsg(dataObject.getString("value"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
				}
		});
	}
	
	/**
	 * 根据用户的不同角色，进行不同的样式显示
	 * */
	private void selectRoleStyle(){
		// Gender 1 gives the boy icon and 2 the girl icon; any other value, including 0, falls
		// back to the boy icon.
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
		// The authentication icon appears only when at least one identity had VIPState 1.
		if(!StringUtils.isEmpty(identityStr)){
			center_authen_icon.setVisibility(View.VISIBLE);
			center_authen_tv.setText(identityStr);
		}else{
			center_authen_icon.setVisibility(View.GONE);
			center_authen_tv.setText("");
		}
		center_user_name.setText(NickName);
		ImageUtils.loadHeadIcon(context, HeadImg, center_user_head_icon);
		if(!StringUtils.isEmpty(Signature)){
			personal_sign.setText(Signature);
		}else{
			personal_sign.setText("");
		}
		cj_point.setText(AchieveIndex);
		lz_point.setText(WeightIndex);
		// bTalkComments controls the dot on the personal-page row for every viewer.
		if(bTalkComments){
			to_personal_page_point.setVisibility(View.VISIBLE);
		}else{
			to_personal_page_point.setVisibility(View.GONE);
		}
		//如果是用户本人的名片
		String userID = CacheUtils.getString(context, "UserID");
		// Owner view: the edit icon, the manager section with a dot per unread flag, and the
		// message row hidden.
		if(StringUtils.isLogin(context) && !StringUtils.isEmpty(ID) && ID.equals(userID)){
			bar_right_icon_one_btn.setVisibility(View.VISIBLE);
			bar_right_icon_one_btn.setOnClickListener(this);
			bar_right_one_icon.setImageResource(R.drawable.b_edit);
			my_manager_ll.setVisibility(View.VISIBLE);
			send_msg_ll.setVisibility(View.GONE);
			if(bTaskComments){
				task_manager_title_point.setVisibility(View.VISIBLE);
			}else{
				task_manager_title_point.setVisibility(View.GONE);
			}
			if(bRadarInfoComments){
				classic_manager_title_point.setVisibility(View.VISIBLE);
			}else{
				classic_manager_title_point.setVisibility(View.GONE);
			}
			if(bNewCrowdFundingMessage){
				act_manager_title_point.setVisibility(View.VISIBLE);
			}else{
				act_manager_title_point.setVisibility(View.GONE);
			}
		}else{
			// Visitor view: the star reflects isAttention, and the message row is shown. The
			// free-talk count appears only for non-friends, so freeTalkTimes 3 shows the "(…3…)"
			// text.
			bar_right_icon_one_btn.setVisibility(View.VISIBLE);
			bar_right_icon_one_btn.setOnClickListener(this);
			if(isAttention){
				bar_right_one_icon.setImageResource(R.drawable.b_stary);
			}else{
				bar_right_one_icon.setImageResource(R.drawable.b_starw);
			}
			my_manager_ll.setVisibility(View.GONE);
			send_msg_ll.setVisibility(View.VISIBLE);
			if(bAlreadyFriend){
				send_msg_counds.setVisibility(View.GONE);
			}else{
				send_msg_counds.setVisibility(View.VISIBLE);
				send_msg_counds.setText("(今天还有"+freeTalkTimes+"次)");
			}
		}
		// Stops the spinner after drawing, so a successful refresh ends here as well as in the
		// query handler.
		swipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 *    当前用户关注或者取消关注某一用户
	 *	@param userID          被关注用户ID
	 *  @param bAttention      1 = 关注        0 = 取消
	 */
	
	public void attentionUserUrl(final String userID,final int bAttention)
	{
		// Follows or unfollows userID. On success, isAttention and the star are updated, so the
		// next click sends the opposite value. An empty userID only shows a message.
		RequestParams cb = new RequestParams();
		if(StringUtils.isEmpty(userID))
		{
			showMsg("数据已过期");
			return;
		}
		cb.put("userID", userID);
		cb.put("bAttention",bAttention);
		HttpUtil.get("post","https://203.0.113.10:806/AntWithPig/NameCard/AttentionUser", cb,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			{
				try {
					int status = response.getInt("status");
					// After a re-login the call repeats with the same userID and bAttention.
					if(status == -1)
					{
						DataService.loginForOverTime(context, new DataService.LoginListener() {
							
							@Override
							public void loginSuccess(boolean isSuccess) {
								if(isSuccess){
									attentionUserUrl(userID,bAttention);
								}
							}
						});
					}
					else
					{
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if(status == 0 && state){
							// Only 0 and 1 change state; any other bAttention succeeds silently
							// with no UI change.
							switch (bAttention) {
							case 0:
								isAttention = false;
								bar_right_one_icon.setImageResource(R.drawable.b_starw);
								showMsg("取消关注");
								break;
							case 1:
								isAttention = true;
								bar_right_one_icon.setImageResource(R.drawable.b_stary);
								showMsg("成功关注");
								break;
							}
						}else{
							showMsg(dataObject.getString("value"));
						}
					}
				} catch (JSONException e) {
					// A malformed response is only logged here, unlike the other handlers, so the
					// user gets no message.
					e.printStackTrace();
				}
			}
		});
	}

}
