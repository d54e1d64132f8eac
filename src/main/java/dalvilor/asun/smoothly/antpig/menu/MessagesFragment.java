/*
 * Shows one paged list that merges server notices with local one-to-one chat conversations from
 * the chat SDK, and lets the user open an entry, mark it read or delete it by tap or long press.
 * On page 1 the server items go into noChatDatas. loadConversationList then builds chatDatas,
 * optionally fills in nicknames and avatars through a second request, and totalDatas rebuilds and
 * sorts showDatas from both lists. Later pages are appended straight to showDatas when the user
 * scrolls to the footer, and loadfinish keeps those loads from overlapping. showDatas backs the
 * adapter, so every change to it is followed by notifyDataSetChanged.
 */
package dalvilor.asun.smoothly.antpig.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.adapter.NewsListAdapter;
import dalvilor.asun.smoothly.antpig.act.MyWebViewActivity;
import dalvilor.asun.smoothly.antpig.act.TaskStatusActivity;
import dalvilor.asun.smoothly.antpig.act.WalletTransactionRecordActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.NewsEntity;
import dalvilor.asun.smoothly.bean.TaskStatusItemEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

public class MessagesFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Captured in onCreateView and used by every listener and network callback, including replies
	 * that arrive well after the tap that started them.
	 */
	Activity mactivity;
	private View moreView;
	SwipeRefreshLayout swipeRefreshLayout;
	FrameLayout empty_data_view;
	ListView message_lv;
	NewsListAdapter adapter;
	/**
	 * Index of the last visible row, footer included; onScroll updates it and onScrollStateChanged
	 * reads it.
	 */
	private int lastItem;
	/**
	 * Backing list handed to the adapter; row positions and ids from the ListView are used
	 * directly as indexes into it.
	 */
	List<NewsEntity> showDatas = new ArrayList<NewsEntity>();
	/**
	 * Rebuilt from the local chat conversations on every loadConversationList call.
	 */
	List<NewsEntity> chatDatas = new ArrayList<NewsEntity>();
	/**
	 * Server items collected across pages; cleared only when a page-1 reply succeeds, so earlier
	 * pages stay until the next full reload.
	 */
	List<NewsEntity> noChatDatas = new ArrayList<NewsEntity>();
	RelativeLayout chat_rl;
	/**
	 * One-based page sent to the server; reset to 1 by the initial load and by pull-to-refresh,
	 * and incremented by load-more.
	 */
	public int page = 1;
	String showCount = "20";
	/**
	 * False while a load-more request is running, so another idle scroll cannot start a second
	 * one; set back to true when any reply arrives.
	 */
	public boolean loadfinish = true;
	/**
	 * Number of data rows, which is also the footer's index, because the footer is placed after
	 * them.
	 */
	private int count = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mactivity = getActivity();
		View view = inflater.inflate(R.layout.anp_messages_fragment_layout, null);
		initUI(view);
		return view;
	}

	@Override
	public void onResume() {
		// Redraws rows so read flags set just before another screen opened (for example a chat)
		// show up on return.
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initUI(View view) {
		// The footer is inflated once and reused; INVISIBLE keeps its space while showing nothing
		// until a load-more starts.
		moreView = mactivity.getLayoutInflater().inflate(R.layout.load_more_data_footer, null);
		moreView.setVisibility(View.INVISIBLE);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		empty_data_view = (FrameLayout) view.findViewById(R.id.empty_data_view);
		message_lv = (ListView) view.findViewById(R.id.message_lv);
		chat_rl = (RelativeLayout) view.findViewById(R.id.chat_rl);

		chat_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the group chat only if MyViewUtils.isConformTheRulesThree passes, a group
				// chat id is cached, and the chat client is logged in; otherwise a toast explains
				// the failure.
				if (MyViewUtils.isConformTheRulesThree(mactivity)) {
					String SchoolChatNo = CacheUtils.getString(mactivity, "SchoolChatNo");
					if (!StringUtils.isEmpty(SchoolChatNo)) {
						if (DemoHelper.getInstance().isLoggedIn()) {
							startActivity(new Intent(mactivity, ChatActivity.class).putExtra("chatType", 3).putExtra("userId",SchoolChatNo));
						}else{
							Toast.makeText(mactivity, "未连接聊天服务器,不能进入聊天室", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mactivity, "未发现聊天室", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1, int arg2, final long arg3) {
				// The row id is used as the index into showDatas; the branches below read this
				// same entry again, some after a network reply.
				final String msgID = showDatas.get((int) arg3).getMsgID();
				final int msgType = showDatas.get((int) arg3).getMsgType();
				final String nickName = showDatas.get((int) arg3).getTitle();
				switch (msgType) {
				// Type 1 is a local chat conversation: it is marked read at once and the chat
				// opens with the peer's user name as userId.
				case 1:
					showDatas.get((int) arg3).setbRead(true);
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("userId", msgID);
					intent.putExtra("NickName", nickName);
					startActivity(intent);
					break;
				case 5:
					// Type 5 asks the server to mark the message read first; the wallet screen
					// opens and the entry is flagged read only if that succeeds.
					DataService.markMsgReadUrl(mactivity, msgID, new DataService.ReadListener() {
						@Override
						public void isReadSu(boolean isSuccess) {
							if (isSuccess) {
								((BaseActivity) mactivity).forwardRight(WalletTransactionRecordActivity.class);
								showDatas.get((int) arg3).setbRead(true);
							}
						}
					});
					break;
				case 0:
					// Type 0 opens its URL in the in-app web view; an entry with an empty URL does
					// nothing.
					String msgUrl = showDatas.get((int) arg3).getMsgUrl();
					if (!StringUtils.isEmpty(msgUrl)) {
						Intent webIntent = new Intent(mactivity, MyWebViewActivity.class);
						// Reserve != 0 means the page needs the user's login data posted to it
						boolean isbUpUserInfo = false;
						if (showDatas.get((int) arg3).getReserve() == 0){
							webIntent.putExtra("msgUrl", msgUrl);
						}else{
							isbUpUserInfo = true;
							String TelPhone = CacheUtils.getString(mactivity, "TelPhone");
							String PasswordCode = CacheUtils.getString(mactivity, "PasswordCode");
							String SchoolID = CacheUtils.getString(mactivity, "SchoolID");
							webIntent.putExtra("msgUrl", msgUrl);
							webIntent.putExtra("postData", "telphone="+Uri.encode(TelPhone)+"&userpassword="+Uri.encode(PasswordCode)+"&schoolid="+Uri.encode(SchoolID));
						}
						webIntent.putExtra("title", nickName);
						webIntent.putExtra("isbUpUserInfo", isbUpUserInfo);
						startActivity(webIntent);
						mactivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
					break;
				default:
					// All other types need details from the server. The progress dialog opened
					// here is closed by getMsgDetailUrl's callbacks; the fetch starts after 400
					// ms.
					DialogHandlerServer.showProgressDialog(mactivity, "请稍等...");
					new Handler().postDelayed(new Runnable() {
						public void run() {
							getMsgDetailUrl(msgID, msgType, (int) arg3, arg1);
						}
					}, 400);
					break;
				}
			}
		});

		message_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Returning true consumes the long press, so a normal click is not also fired.
				showWindowForLongClick(arg1, (int) arg3, showDatas.get((int) arg3).getMsgID());
				return true;
			}

		});

		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// An empty page removes the footer, so it is re-added here to make
						// load-more work again after a refresh.
						if (message_lv.getFooterViewsCount() == 0){
							message_lv.addFooterView(moreView);
						}
						page = 1;
						queryMsg();
					}
				}, 500);
			}
		});

		// Still 0 here, because nothing has loaded yet.
		count = showDatas.size();
		adapter = new NewsListAdapter(mactivity, showDatas);
		// The footer is added before setAdapter; older ListView versions do not accept footers
		// once an adapter is set.
		message_lv.addFooterView(moreView);
		message_lv.setAdapter(adapter);
		message_lv.setOnScrollListener(this);
		// First load, run after 500 ms with the refresh spinner showing; totalDatas or a failed
		// query stops the spinner.
		DialogHandlerServer.showProgress(mactivity,swipeRefreshLayout);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				page = 1;
				queryMsg();
			}
		}, 500);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible row 10 and 8 rows visible gives lastItem 17; if count is 17, the
		// footer is on screen.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more starts only when the footer is visible, scrolling has stopped, and no load is
		// running. Once the footer is removed, the last index is count-1, so this stays off until
		// a refresh.
		if (lastItem == count && scrollState == SCROLL_STATE_IDLE && loadfinish) {
			loadfinish = false;
			moreView.setVisibility(View.VISIBLE);
			page = page + 1;
			queryMsg();
		}
	}

	/**
	 * Merges again only the chat part, from local conversations, with the server items already
	 * held; no message-center request is made.
	 */
	public void refresh() {
		loadConversationList();
	}

	protected void loadConversationList() {
		// Cleared first so conversations from a previous load are not duplicated.
		chatDatas.clear();
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		String userliststring = "";
		// Holds the table's lock while iterating, so other code that synchronizes on the same
		// Hashtable cannot change it mid-loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Only one-to-one conversations with at least one message are listed; group and
				// empty conversations are skipped.
				if (conversation.getAllMessages().size() != 0 && conversation.getType() == EMConversation.EMConversationType.Chat ) {
					String userName = conversation.getUserName();
					int unreadMsgCount = conversation.getUnreadMsgCount();
					long lastMessageTime = conversation.getLastMessage().getMsgTime();
					String shortDetail = EaseCommonUtils.getMessageDigest(conversation.getLastMessage(), mactivity);

					NewsEntity news = new NewsEntity();
					if (unreadMsgCount > 0) {
						news.setbRead(false);
					} else {
						news.setbRead(true);
					}
					news.setMsgID(userName);
					// The message time is divided by 1000 before storing, e.g. 1600000000500
					// becomes 1600000000; the comparator orders chat and server entries together
					// by this field.
					news.setLastUpdateTime(lastMessageTime / 1000);
					news.setMsgType(1);
					news.setShortDetail(shortDetail);
					// A fixed placeholder title, replaced by the peer's nickname if the user-info
					// lookup returns one.
					news.setTitle("\u732a\u5c0f\u8681");
					chatDatas.add(news);
					// Each user name is followed by "!!!", e.g. users u1 and u2 give "u1!!!u2!!!".
					userliststring = userliststring + userName + "!!!";
				}
			}
			// With no conversations the lookup is skipped; either way the chain ends in
			// totalDatas, which stops the spinner.
			if (!StringUtils.isEmpty(userliststring)) {
				GetUserinfoFromEasemobUrl(userliststring);
			}else{
				totalDatas();
			}
		}
	}

	/**
	 * Sorts in place: entries of type 0 or 4 first, then by lastUpdateTime, newest first.
	 */
	private void sortConversationByLastChatTime(List<NewsEntity> datas) {
		Collections.sort(datas, new Comparator<NewsEntity>() {
			
			@Override
			public int compare(NewsEntity arg0, NewsEntity arg1) {
				// Example: arg0 type 0, arg1 type 2 gives Boolean.compare(false, true) = -1, so
				// arg0 sorts first.
				int top = Boolean.compare(arg1.getMsgType() == 0 || arg1.getMsgType() == 4, arg0.getMsgType() == 0 || arg0.getMsgType() == 4);
				if (top != 0) {
					return top;
				}
				// Within the same group the later time comes first, e.g. times 200 and 100 put the
				// 200 entry ahead.
				if (arg0.getLastUpdateTime() == arg1.getLastUpdateTime()) {
					return 0;
				} else if (arg1.getLastUpdateTime() > arg0.getLastUpdateTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	public void queryMsg(){
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("showCount", showCount);
		// Only when the user is not logged in, the cached school id is sent instead.
		if(!StringUtils.isLogin(mactivity)){
			String schoolID = CacheUtils.getString(mactivity, "SchoolID");
			params.put("schoolID", schoolID);
		}
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/MsgCenter/QueryMsg", params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// On a network failure the spinner and load-more end, the list is emptied, and
				// placeholder "2" is shown instead of the "1" totalDatas uses for no data;
				// noChatDatas is left as is.
				swipeRefreshLayout.setRefreshing(false);
				moreView.setVisibility(View.GONE);
				loadfinish = true;
				showDatas.clear();
				adapter.notifyDataSetChanged();
				BaseActivity.showNoDataOrNoNet(empty_data_view,"2","");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
					// Items are read only when both status is 0 and data.state is true; otherwise
					// the page-1 merge below still runs with the items already held.
					if(status == 0 && state){
						if(page == 1){
							noChatDatas.clear();
						}
						JSONObject valueObject = dataObject.getJSONObject("value");
						JSONArray listinfoArray = valueObject.getJSONArray("mylistinfo");
						if(listinfoArray.length() > 0){
							for(int i = 0;i < listinfoArray.length();i++){
								JSONObject listinfoObject = listinfoArray.getJSONObject(i);
								JSONObject itemObject = listinfoObject.getJSONObject("item");
								String msgID = itemObject.getString("ID");
								boolean bRead = itemObject.getBoolean("bRead");
								String MsgUrl = itemObject.getString("MsgUrl");
								String lastMessageTime = itemObject.getString("LastUpdateTime");
								String MsgImgUrl = itemObject.getString("MsgImgUrl");
								String Title = itemObject.getString("Title");
								String subTitle = itemObject.getString("subTitle");
								String SourceID = itemObject.getString("SourceID");
								int MsgType = itemObject.getInt("MsgType");
								String MsgFromUser = itemObject.getString("MsgFromUser");
								String MsgUserId = itemObject.getString("MsgUserId");
								String ShortDetail = itemObject.getString("ShortDetail");
								int Reserve = 0;
								// Reserve is read only for type 0 entries; all others keep 0.
								if(MsgType == 0){
									Reserve = itemObject.getInt("Reserve");
								}
								NewsEntity news = new NewsEntity();
								news.setMsgImgUrl(MsgImgUrl);
								news.setbRead(bRead);
								// The server time string is converted by
								// StringUtils.getStringToDateLong so it can be sorted against chat
								// times.
								news.setLastUpdateTime(StringUtils.getStringToDateLong(lastMessageTime));
								news.setMsgFromUser(MsgFromUser);
								news.setMsgID(msgID);
								news.setMsgType(MsgType);
								news.setMsgUrl(MsgUrl);
								news.setMsgUserId(MsgUserId);
								news.setShortDetail(ShortDetail);
								news.setSourceID(SourceID);
								news.setSubTitle(subTitle);
								news.setTitle(Title);
								news.setReserve(Reserve);
								noChatDatas.add(news);
								// Later pages go straight into the shown list; page-1 items wait
								// for the merge in totalDatas.
								if(page != 1){
									showDatas.add(news);
								}
							}
							if (page != 1) {
								try {
									sortConversationByLastChatTime(showDatas);
								} catch (Exception e) {
									e.printStackTrace();
								}
								adapter.notifyDataSetChanged();
							}
							// Keeps the footer-index check in onScrollStateChanged in step with
							// the new row count.
							count = showDatas.size();
							moreView.setVisibility(View.GONE);
						}else{
							// An empty page shows a toast only when loading more; removing the
							// footer stops further load-more triggers.
							if (page != 1) {
								((BaseActivity)mactivity).showMsg("没有更多信息");
							}
							message_lv.removeFooterView(moreView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Page 1 always continues into the chat merge, even after a parse error or a
				// non-success status, so the spinner is stopped there.
				if(page == 1){
					loadConversationList();
				}
				// Reset after every reply so the next load-more can start.
				loadfinish = true;
			}
		});
	}
	
	private void totalDatas(){
		// Rebuilds the shown list with server items first and chat items after, then sorts; e.g. 3
		// server and 2 chat entries give 5 rows and count 5.
		showDatas.clear();
		for(int i = 0;i < noChatDatas.size();i++){
			showDatas.add(noChatDatas.get(i));
		}
		for(int i = 0;i < chatDatas.size();i++){
			showDatas.add(chatDatas.get(i));
		}
		count = showDatas.size();
		if(showDatas.size() > 0){
			// Removes any no-data or no-network placeholder now that there are rows.
			empty_data_view.removeAllViews();
			try {
				sortConversationByLastChatTime(showDatas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// The empty placeholder is shown only for a first-page load.
			if(page == 1){
				BaseActivity.showNoDataOrNoNet(empty_data_view,"1","");
			}
		}
		adapter.notifyDataSetChanged();
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Looks up nickname and avatar for the "!!!"-joined user names. Success, server error, parse
	 * error and network failure all end in totalDatas, so the list is rebuilt even when the lookup
	 * fails.
	 */
	public void GetUserinfoFromEasemobUrl(final String userliststring) {
		RequestParams params = new RequestParams();
		params.put("userliststring", userliststring);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Easemob/GetUserinfoFromEasemob", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				totalDatas();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");
						if(status == 0 && state){
							JSONArray valueArray = dataObject.getJSONArray("value");
							for(int i = 0;i < valueArray.length();i++){
								JSONObject valueObject = valueArray.getJSONObject(i);
								String username = valueObject.getString("username");
								JSONObject userShortInfoObject = valueObject.getJSONObject("userShortInfo");
								String NickName = userShortInfoObject.getString("NickName");
								String HeadImg = userShortInfoObject.getString("HeadImg");
								// Each returned user is matched against every chat entry by msgID,
								// which holds the user name; entries with no match keep the
								// placeholder title.
								for(int j = 0;j <chatDatas.size();j++){
									if(chatDatas.get(j).getMsgID().equals(username)){
										chatDatas.get(j).setTitle(NickName);
										chatDatas.get(j).setHeadIcon(HeadImg);
									}
								}
							}
							totalDatas();
						}else{
							totalDatas();
						}
				} catch (JSONException e) {
					e.printStackTrace();
					totalDatas();
				}
			}
		});
	}

	/**
	 * Fetches details for a message and opens the matching screen by msgType. On status -1 it logs
	 * in again and repeats itself with the same arguments, leaving the progress dialog open
	 * through the retry.
	 */
	public void getMsgDetailUrl(final String MsgId,final int msgType,final int position,final View nowView) {
		RequestParams params = new RequestParams();
		params.put("MsgId", MsgId);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/MsgCenter/getMsgDetailV2", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DialogHandlerServer.closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == -1) {
						DataService.loginForOverTime(mactivity, new DataService.LoginListener() {
							@Override
							public void loginSuccess(boolean isSuccess) {
								if (isSuccess) {
									getMsgDetailUrl(MsgId, msgType, position,nowView);
								}
							}
						});
					}else{
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							DialogHandlerServer.closeProgressDialog();
							// The fragment may be detached by the time the reply arrives; it then
							// stops before touching the activity or the list.
							if (getActivity() == null) {
								return;
							}
							JSONObject valueObject = dataObject.getJSONObject("value");
							// The presence of bHasNewMessage is detected by searching the
							// serialized JSON; if it is absent, the unread label is cleared.
							if(valueObject.toString().contains("bHasNewMessage")){
								boolean bHasNewMessage = valueObject.getBoolean("bHasNewMessage");
								((MenuActivity)getActivity()).updateUnreadLabel(bHasNewMessage);
							}else{
								((MenuActivity)getActivity()).updateUnreadLabel(false);
							}
							switch (msgType) {
							// Type 2 builds status rows that each carry the task's WantContent,
							// tagged type "1", and passes them as a Serializable list.
							case 2:
								JSONObject myMainTaskObject = valueObject.getJSONObject("myMainTask");
								String WantContent = myMainTaskObject.getString("WantContent");
								JSONArray taskStatusListArray = valueObject.getJSONArray("taskStatusList");
								List<TaskStatusItemEntity> statusData = new ArrayList<TaskStatusItemEntity>();
								for (int i = 0; i < taskStatusListArray.length(); i++) {
									JSONObject taskStatusObject = taskStatusListArray.getJSONObject(i);
									String UpdateTime = taskStatusObject.getString("UpdateTime");
									String title = taskStatusObject.getString("Content");
									String Name = taskStatusObject.getString("Name");
									TaskStatusItemEntity TaskStatusItem = new TaskStatusItemEntity();
									TaskStatusItem.setName(Name);
									TaskStatusItem.setTaskContent(WantContent);
									TaskStatusItem.setTitle(title);
									TaskStatusItem.setType("1");
									TaskStatusItem.setUpdateTime(UpdateTime);
									statusData.add(TaskStatusItem);
								}
								Intent intent = new Intent(mactivity, TaskStatusActivity.class);
								intent.putExtra("statusData", (Serializable) statusData);
								intent.putExtra("type", "1");
								startActivity(intent);
								mactivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
								break;
							case 3:
								// Type 3 is only a tip: its text is toasted and the row collapses
								// and is removed.
								Toast.makeText(mactivity, valueObject.getString("myTipMsg"), Toast.LENGTH_SHORT).show();
								deleteCell(nowView, position);
								break;
							case 4:
								// Type 4 builds crowd-message rows tagged type "2" and also passes
								// the message id on.
								JSONArray myCrowdMsgArray = valueObject.getJSONArray("myCrowdMsg");
								List<TaskStatusItemEntity> crowdStatusData = new ArrayList<TaskStatusItemEntity>();
								for (int i = 0; i < myCrowdMsgArray.length(); i++) {
									JSONObject myCrowdMsgObject = myCrowdMsgArray.getJSONObject(i);
									String crowdfundingMsg = myCrowdMsgObject.getString("crowdfundingMsg");
									String CreateTime = myCrowdMsgObject.getString("CreateTime");
									TaskStatusItemEntity TaskStatusItem = new TaskStatusItemEntity();
									TaskStatusItem.setTitle(crowdfundingMsg);
									TaskStatusItem.setType("2");
									TaskStatusItem.setUpdateTime(CreateTime);
									crowdStatusData.add(TaskStatusItem);
								}
								Intent crowdIntent = new Intent(mactivity, TaskStatusActivity.class);
								crowdIntent.putExtra("statusData", (Serializable) crowdStatusData);
								crowdIntent.putExtra("type", "2");
								crowdIntent.putExtra("MsgId", MsgId);
								startActivity(crowdIntent);
								mactivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
								break;
							default:
								break;
							}
							// Every type handled here is then flagged read at the position
							// captured when the row was tapped.
							showDatas.get(position).setbRead(true);
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(mactivity, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
							DialogHandlerServer.closeProgressDialog();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The dialog is shown before its width and content are set, and those changes are applied to
	 * the window of the shown dialog; the width is the StringUtils.getSwidth value minus 80.
	 */
	public void showWindowForLongClick(final View nowView, final int position,
			final String msgID) {
		final AlertDialog dlog = new AlertDialog.Builder(mactivity).create();
		if (!mactivity.isFinishing()) {
			dlog.show();
		}
		WindowManager.LayoutParams lp = dlog.getWindow().getAttributes();
		lp.width = StringUtils.getSwidth(mactivity) - 80;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlog.getWindow().setAttributes(lp);
		View view = mactivity.getLayoutInflater().inflate(R.layout.show_windows_for_long_click_delete_layout, null);
		TextView delete_btn = (TextView) view.findViewById(R.id.delete_btn);
		delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogHandlerServer.showProgressDialog(mactivity, "正在删除...");
				// Chat entries (type 1) are removed through the friend-relation request; all
				// others through the message delete request.
				if (showDatas.get(position).getMsgType() == 1) {
					delMyFriendRelateUrl(msgID,nowView,position);
				} else {
					delMsg(msgID, nowView,position);
				}
				// The choice dialog closes at once, while the progress dialog stays open for the
				// request.
				dlog.cancel();
			}
		});
		dlog.setCanceledOnTouchOutside(true);
		dlog.getWindow().setContentView(view);
	}

	/**
	 * Deletes one server message. On status -1 it logs in again and retries with the same
	 * arguments; on success the row collapses and is removed.
	 */
	public void delMsg(final String MsgId,final View nowView,final int position) {
		RequestParams params = new RequestParams();
		params.put("MsgId", MsgId);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/MsgCenter/DelMsg", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DialogHandlerServer.closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int status = response.getInt("status");
					if (status == -1) {
						DataService.loginForOverTime(mactivity, new DataService.LoginListener() {
							@Override
							public void loginSuccess(boolean isSuccess) {
								if (isSuccess) {
									delMsg(MsgId, nowView,position);
								}
							}
						});
					}else{
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							DialogHandlerServer.closeProgressDialog();
							Toast.makeText(mactivity, "消息已删除", Toast.LENGTH_SHORT).show();
							deleteCell(nowView, position);
						}else{
							Toast.makeText(mactivity, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
							DialogHandlerServer.closeProgressDialog();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void delMyFriendRelateUrl(final String MsgId,final View nowView,final int position) {
		RequestParams params = new RequestParams();
		// The friend id is derived from the conversation's user name by
		// HuanXinDataServerUtils.getUserID.
		params.put("myFriendID", HuanXinDataServerUtils.getUserID(MsgId));
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Easemob/DelFriendForEasemob", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				DialogHandlerServer.closeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Unlike delMsg, the progress dialog closes before the status check, so a
					// retry after logging in again runs without it.
					DialogHandlerServer.closeProgressDialog();
					int status = response.getInt("status");
					if (status == -1) {
						DataService.loginForOverTime(mactivity, new DataService.LoginListener() {
							@Override
							public void loginSuccess(boolean isSuccess) {
								if (isSuccess) {
									delMyFriendRelateUrl(MsgId,nowView,position);
								}
							}
						});
					}else{
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						if (status == 0 && state) {
							Toast.makeText(mactivity, "消息已删除", Toast.LENGTH_SHORT).show();
							deleteCell(nowView, position);
						}else{
							Toast.makeText(mactivity, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void deleteCell(final View v,final int nowPosition) {
		// Removal waits for the collapse animation to end, so the row shrinks before the data
		// changes.
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				for (int i = 0; i < noChatDatas.size(); i++) {
					// The matching server copy is also dropped from noChatDatas by msgID, so a
					// later merge in totalDatas does not bring it back.
					if (noChatDatas.get(i).getMsgID().equals(showDatas.get(nowPosition).getMsgID())) {
						noChatDatas.remove(i);
						break;
					}
				}
				showDatas.remove(nowPosition);
				adapter.notifyDataSetChanged();
				((MenuActivity) getActivity()).updateUnreadLabel(false);
				// When the last row is gone, queryMsg reloads using the current page value.
				if (showDatas.size() == 0) {
					queryMsg();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// The height shrinks linearly from the measured height to 0, e.g. 120 at interpolatedTime
		// 0.25 becomes 120 - 30 = 90.
		final int initialHeight = v.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework this animation changes the view's layout
				// bounds.
				return true;
			}
		};
		if (al != null) {
			anim.setAnimationListener(al);
		}
		// The listener is attached before the 300 ms animation starts, so onAnimationEnd runs when
		// it finishes.
		anim.setDuration(300);
		v.startAnimation(anim);
	}
}
