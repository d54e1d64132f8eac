/*
 * Binds a list of tasks the user has taken to rows. Each row shows the publisher, reward, text,
 * images, time left and a comment section that opens and closes, plus buttons chosen by the task's
 * sub-status. The entity list is shared state: getView reads it, and the network callbacks in
 * queryTaskCommentsUrl, pubTaskCommentsUrl and deleteCell change the entity at a position and then
 * call notifyDataSetChanged so getView redraws. Giving up or deleting goes through
 * showWindowForHintTask, then HandlerServerUrl on confirm, then deleteCell, which collapses the
 * row before removing its entity. The context must be a BaseActivity for dialogs and transitions,
 * and an AnpTaskManagerActivity when the last entry is removed.
 */
package dalvilor.asun.smoothly.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.ui.ChatActivity;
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

import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AcceptTaskEntity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.bean.SharedEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.view.MyListView;

/**
 * 我领取的任务列表
 *
 */
public class AcceptTaskListAdapter extends BaseAdapter{

	/**
	 * Cast to BaseActivity for dialogs and transitions, and to AnpTaskManagerActivity after the
	 * last row is removed, so it must be such an activity.
	 */
	Context context = null;
	/**
	 * Held by reference, not copied; comment paging state, comment counts and removals are written
	 * into these entities by this adapter's callbacks.
	 */
	List<AcceptTaskEntity> datas = null;
	public AcceptTaskListAdapter(Context context,
			List<AcceptTaskEntity> datas) {
		super();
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
		// Ids are positions, so an entry's id changes when an entry before it is removed.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyHolder holder;
		// Views are looked up once per inflated row and kept in the holder as the view's tag.
		// Recycled rows reuse them, so every value and listener below is set again on each call.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.anp_helper_list_item, null);
			holder.issuer_head_icon = (ImageView) convertView.findViewById(R.id.issuer_head_icon);
			holder.status_icon = (ImageView) convertView.findViewById(R.id.status_icon);
			holder.issuer_name = (TextView) convertView.findViewById(R.id.issuer_name);
			holder.issuer_v_icon = (ImageView) convertView.findViewById(R.id.issuer_v_icon);
			holder.issuer_contents = (TextView) convertView.findViewById(R.id.issuer_contents);
			holder.issuer_images_ll = (LinearLayout) convertView.findViewById(R.id.issuer_images_ll);
			holder.comment_btn = (LinearLayout)convertView.findViewById(R.id.comment_btn);
			holder.comment_icon = (ImageView)convertView.findViewById(R.id.comment_icon);
			holder.comment_numbers = (TextView) convertView.findViewById(R.id.comment_numbers);
			holder.remain_time = (TextView)convertView.findViewById(R.id.remain_time);
			holder.comment_ll = (LinearLayout)convertView.findViewById(R.id.comment_ll);
			holder.comments_lv = (MyListView)convertView.findViewById(R.id.comments_lv);
			holder.more_btn = (TextView)convertView.findViewById(R.id.more_btn);
			holder.comment_content_et = (EditText)convertView.findViewById(R.id.comment_content_et);
			holder.send_btn = (LinearLayout)convertView.findViewById(R.id.send_btn);
			holder.comments_loading_progress = (ProgressBar)convertView.findViewById(R.id.comments_loading_progress);
			holder.reward_tv = (TextView)convertView.findViewById(R.id.reward_tv);
			holder.qiang_btn = (TextView)convertView.findViewById(R.id.qiang_btn);
			holder.btn_one = (TextView)convertView.findViewById(R.id.btn_one);
			convertView.setTag(holder);
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		
		// Kept final so the give-up and delete dialogs can later collapse this exact row view.
		final View nowView = convertView;
		
		// 发布者 头像 加载
		String headImg = datas.get(position).getHeadImg();
		ImageUtils.loadHeadIcon(context, headImg, holder.issuer_head_icon);
		// 发布者 头像 添加点击事件
		holder.issuer_head_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人名片
				Intent i = new Intent(context,
						PersonalCardPageActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("userID", datas.get(position).getUserID());
				context.startActivity(i);
				((BaseActivity) context).overridePendingTransition(
						R.anim.right_in, R.anim.left_out);
			}
		});
		// 发布者昵称
		holder.issuer_name.setText(datas.get(position).getNickName());
		String vipIdentity = datas.get(position).getVIPIdentity();
		// With no identity the badge is INVISIBLE rather than GONE, so it still keeps its space in
		// the row.
		if(!StringUtils.isEmpty(vipIdentity)){
			holder.issuer_v_icon.setVisibility(View.VISIBLE);
		}else{
			holder.issuer_v_icon.setVisibility(View.INVISIBLE);
		}
		// 赏金
		holder.reward_tv.setText(datas.get(position).getShowReward()+"");
		// 内容
		holder.issuer_contents.setText(datas.get(position).getWantContent());
		
		// 分享数据 设置
	    SharedEntity mSharedEntity = new SharedEntity();
	    // Share data uses type "1" with the parent task id; the first image is attached only when
	    // the list has one and it is not empty.
	    mSharedEntity.setReleateID(datas.get(position).getParentTaskID());
	    mSharedEntity.setType("1");
	    mSharedEntity.setmDescription(datas.get(position).getWantContent());
	    mSharedEntity.setmTitle("信息来源: " + datas.get(position).getNickName());
	    
		// 图片
		ArrayList<String> images = (ArrayList<String>) datas.get(position).getImages();
		
		if(images.size()>0&&!StringUtils.isEmpty(images.get(0))){
			mSharedEntity.setmImageUrl(images.get(0));
		}

		// 设置图片
		MyViewUtils.fillImageDataToLinearLayout(context, 1,
				mSharedEntity, false, images,
				holder.issuer_images_ll);
		
		// 剩余时间
		holder.remain_time.setText(StringUtils.getRemainTime(datas.get(position).getEndTime()));
		
		// 评论数量
		holder.comment_numbers.setText(datas.get(position).getCommentNum()+"");
		// The flag "1" opens the comment area and gives the input focus; any other value hides the
		// area. The icon is swapped to match either state.
		if(datas.get(position).getCommentsIsShow().equals("1")){
			holder.comment_icon.setImageResource(R.drawable.b_comnb);
			holder.comment_ll.setVisibility(View.VISIBLE);
			holder.comment_content_et.setFocusable(true);
			holder.comment_content_et.setFocusableInTouchMode(true);
			holder.comment_content_et.requestFocus(); 
		}else{
			holder.comment_icon.setImageResource(R.drawable.b_comnw);
			holder.comment_ll.setVisibility(View.GONE);
		}
		// A new CommentsListAdapter is built on each bind over this entry's own comment list, so
		// comments added by the callbacks appear after notifyDataSetChanged.
		CommentsListAdapter adapter = new CommentsListAdapter(context, datas.get(position).getCommentDatas(),position,this);
		holder.comments_lv.setAdapter(adapter);
		holder.comments_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked row's id is used as the index into this entry's comment list to find
				// whose card to open.
				String userID = datas.get(position).getCommentDatas().get((int)arg3).getUserID();
				Intent i = new Intent(context,
						PersonalCardPageActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("userID", userID);
				context.startActivity(i);
				((BaseActivity) context).overridePendingTransition(
						R.anim.right_in, R.anim.left_out);
			}
			
		});
		
		final ProgressBar progressBar = holder.comments_loading_progress;		
		holder.comment_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing resets the start id to empty, so the next opening fetches the first page
				// and queryTaskCommentsUrl clears the old comments first. Opening sets the flag
				// before the request, so the redraw below shows the area at once and the reply
				// fills it later.
				if(datas.get(position).getCommentsIsShow().equals("1")){
					// 关闭
					datas.get(position).setStartcommentid("");
					datas.get(position).setCommentsIsShow("0");
				}else{
					// 开启 
					datas.get(position).setCommentsIsShow("1");
					queryTaskCommentsUrl(datas.get(position).getParentTaskID(), datas.get(position).getStartcommentid(),progressBar,position);
				}
				notifyDataSetChanged();
			}
			
		});
		
		// The more button appears only when the last reply said more comments exist, and it asks
		// for the next page from the stored start id. When hidden, its listener is cleared so a
		// recycled row cannot fire an old one.
		if(datas.get(position).isbMoreCommentData()){
			holder.more_btn.setVisibility(View.VISIBLE);
			holder.more_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					queryTaskCommentsUrl(datas.get(position).getParentTaskID(), datas.get(position).getStartcommentid(),progressBar,position);	
				}
			});
		}else{
			holder.more_btn.setVisibility(View.INVISIBLE);
			holder.more_btn.setOnClickListener(null);	
		}
		
		final EditText commentContent = holder.comment_content_et;
		
		holder.send_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens here when isConformTheRulesThree fails. Text that is empty after
				// trimming is refused with a message, while non-empty text is sent untrimmed,
				// exactly as typed.
				boolean isConform = MyViewUtils.isConformTheRulesThree(context);
				if(isConform){
					if(!commentContent.getText().toString().trim().equals("")){
						pubTaskCommentsUrl(datas.get(position).getParentTaskID(),commentContent,progressBar,position);
					}else{
						Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// The sub-status picks the buttons. Values 1 and 3 show give-up and chat, and 3 also
		// replaces the time left with an expired label. Value 2 shows only a status icon. Values
		// 10, 20, 30 and 40 show a delete button, with an icon for 10, 30 and 40 and none for 20.
		// Other values change none of these views.
		int status = datas.get(position).getSubStatus();
		switch (status) {
		case 1:
			// 剩余时间
			holder.remain_time.setVisibility(View.VISIBLE);
			holder.status_icon.setVisibility(View.GONE);
			holder.qiang_btn.setVisibility(View.VISIBLE);
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.qiang_btn.setText("放弃");
			holder.btn_one.setText("私聊");
			holder.qiang_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWindowForHintTask(1,position,nowView);
				}
			});
			holder.btn_one.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ChatActivity.class);
					// The chat screen gets a chat id derived from the publisher's user id, plus
					// the publisher's nickname.
					i.putExtra("userId",HuanXinDataServerUtils.getHXChatID(datas.get(position).getUserID()));
					i.putExtra("NickName",datas.get(position).getNickName());
					context.startActivity(i);
				}
			});
			break;
		case 2:
			holder.remain_time.setVisibility(View.GONE);
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_ldkz);
			holder.qiang_btn.setVisibility(View.GONE);
			holder.btn_one.setVisibility(View.GONE);
			break;
		case 3:   // 已过期
			holder.remain_time.setVisibility(View.VISIBLE);
			holder.remain_time.setText("已过期");
			holder.status_icon.setVisibility(View.GONE);
			holder.qiang_btn.setVisibility(View.VISIBLE);
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.qiang_btn.setText("放弃");
			holder.btn_one.setText("私聊");
			holder.qiang_btn.setOnClickListener(new OnClickListener() {
						
				@Override
				public void onClick(View v) {
					showWindowForHintTask(1,position,nowView);
				}
			});
			holder.btn_one.setOnClickListener(new OnClickListener() {
						
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ChatActivity.class);
					i.putExtra("userId",HuanXinDataServerUtils.getHXChatID(datas.get(position).getUserID()));
					i.putExtra("NickName",datas.get(position).getNickName());
					context.startActivity(i);
				}
			});
			break;
		case 10:
			holder.remain_time.setVisibility(View.GONE);
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lydk);
			holder.qiang_btn.setVisibility(View.VISIBLE);
			holder.btn_one.setVisibility(View.GONE);
			holder.qiang_btn.setText("删除");
			holder.qiang_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWindowForHintTask(2,position,nowView);
				}
			});
			
			break;
		case 20:
			holder.remain_time.setVisibility(View.GONE);
			holder.status_icon.setVisibility(View.GONE);
			holder.qiang_btn.setVisibility(View.VISIBLE);
			holder.btn_one.setVisibility(View.GONE);
			holder.qiang_btn.setText("删除");
			holder.qiang_btn.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					showWindowForHintTask(2,position,nowView);
				}
			});
			
			break;
		case 30:
			holder.remain_time.setVisibility(View.GONE);
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lyjy);
			holder.qiang_btn.setVisibility(View.VISIBLE);
			holder.btn_one.setVisibility(View.GONE);
			holder.qiang_btn.setText("删除");
			holder.qiang_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWindowForHintTask(2,position,nowView);
				}
			});
			
			break;
		case 40:
			holder.remain_time.setVisibility(View.GONE);
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lyqx);
			holder.qiang_btn.setVisibility(View.VISIBLE);
			holder.btn_one.setVisibility(View.GONE);
			holder.qiang_btn.setText("删除");
			holder.qiang_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWindowForHintTask(2,position,nowView);
				}
			});
			break;

		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * 获取 评论 数据
	 * taskid	string	任务ID
		startcommentid	string	起始评论ID，以该ID向下翻页
		showCount	string	显示条数
	 * @param taskid
	 * @param startcommentid
	 * @param progressBar 
	 * @param position 
	 */
	public void queryTaskCommentsUrl(String taskid, final String startcommentid, final ProgressBar progressBar, final int position) {
		// The bar is hidden when the reply is handled or the request fails.
		progressBar.setVisibility(View.VISIBLE);
		// Ten comments are requested per page, starting from startcommentid; an empty id asks for
		// the first page.
		RequestParams params = new RequestParams();
		params.put("taskid", taskid);
		params.put("startcommentid", startcommentid);
		params.put("showCount", "10");
		
		
		final String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/queryTaskComments";
		HttpUtil.get("post",url,params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							java.lang.Throwable throwable,
							org.json.JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					};

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						try {
							int status = response.getInt("status");
							JSONObject dataObject = response.getJSONObject("data");
							boolean state = dataObject.getBoolean("state");
							// The load counts as good only when the top-level status is 0 and
							// data.state is true; otherwise the server's value string is shown as
							// a message.
							if (status == 0&& state) {
								JSONObject valueObject = dataObject.getJSONObject("value");
								boolean bMoreData = valueObject.getBoolean("bMoreData");
								JSONArray listTalkCommentsArray = valueObject.getJSONArray("listTaskComments");
								if(listTalkCommentsArray.length()>0){
									// 赋值前清空
									if(StringUtils.isEmpty(startcommentid)){
										datas.get(position).getCommentDatas().clear();
									}
									
									for (int i = 0; i < listTalkCommentsArray.length(); i++) {
										JSONObject listTalkCommentsObject = listTalkCommentsArray.getJSONObject(i);
										String NickName = listTalkCommentsObject.getString("NickName");
										String Content = listTalkCommentsObject.getString("Content");
										String ID = listTalkCommentsObject.getString("ID");
										String UserID = listTalkCommentsObject.getString("UserID");
										String CreateTime = listTalkCommentsObject.getString("CreateTime");
										
										CommentEntity comm = new CommentEntity();
										comm.setUserID(UserID);
										comm.setID(ID);
										comm.setCommentName(NickName);
										comm.setCommentContent(Content);
										comm.setCreateTime(StringUtils.getStringToDateLong(CreateTime));
										
										datas.get(position).getCommentDatas().add(comm);										
										// 记录下次起始id
										if(i==0){
											datas.get(position).setStartcommentid(ID);
										}
									}
								}
									// 更新
									datas.get(position).setbMoreCommentData(bMoreData);
									
									// The shown count only grows to match the loaded comments and
									// never shrinks. A count of 3 with 5 loaded becomes 5, while a
									// count of 12 with 10 loaded stays 12.
									if(datas.get(position).getCommentDatas().size()>datas.get(position).getCommentNum()){
										datas.get(position).setCommentNum(datas.get(position).getCommentDatas().size());
									}
									
									// Pages may be appended, so the whole list is sorted again by
									// time after each good load.
									sortConversationByLastChatTime(datas.get(position).getCommentDatas());
									
									notifyDataSetChanged();
							}else {
								Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
							}
							// The bar is hidden for both server outcomes here, and also when
							// parsing throws below.
							progressBar.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							progressBar.setVisibility(View.GONE);
						}
					};
				});
	}
	/**
	 * 评论时间列表排序
	 * @param datas
	 */
		private void sortConversationByLastChatTime(List<CommentEntity> datas) {
			// Sorts oldest first. Comparing times 100 and 200 returns -1, so 100 goes first. Equal
			// times compare as 0, and Collections.sort keeps equal elements in their current
			// order.
			Collections.sort(datas, new Comparator<CommentEntity>() {
				@Override
				public int compare(final CommentEntity con1, final CommentEntity con2) {

					if (con1.getCreateTime() == con2.getCreateTime()) {
						return 0;
					} else if (con2.getCreateTime() > con1.getCreateTime()) {
						return -1;
					} else {
						return 1;
					}
				}

			});
		}
	/**
	 *发表评论     
	 * @param contentEdit 
	 */
	public void pubTaskCommentsUrl(final String taskID, final EditText contentEdit, final ProgressBar progressBar, final int position) {
		
		// The bar stays until a reply, a failure or a parse error; on status -1 it is hidden
		// before the re-login starts.
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.put("taskID", taskID);
		params.put("content", contentEdit.getText().toString());
		final String url = "https://203.0.113.10:806/AntWithPig/PurpleTask/PubTaskComments";
		HttpUtil.get("post",url,params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							java.lang.Throwable throwable,
							org.json.JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					};

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status -1 starts a re-login. If that succeeds, the same arguments
							// are posted again and the edit text is read afresh. A failed login
							// drops the post without a message.
							if(status==-1){
								progressBar.setVisibility(View.GONE);
								// 重新登录 服务器
								DataService.loginForOverTime(context,new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if(isSuccess){
											pubTaskCommentsUrl(taskID,contentEdit, progressBar, position);
										}
									}
								});
							}else{
								JSONObject dataObject = response.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0&& state) {
									
									JSONObject valueObject = dataObject.getJSONObject("value");
									JSONObject myCommentsObject = valueObject.getJSONObject("myComments");
									String ID = myCommentsObject.getString("ID");
									String NickName = myCommentsObject.getString("NickName");
									String Content = myCommentsObject.getString("Content");
									String CreateTime = myCommentsObject.getString("CreateTime");
									
									CommentEntity comm = new CommentEntity();
									// The author id comes from the cached UserID, not from the
									// reply, so tapping the new comment opens the current user's
									// card.
									comm.setUserID(CacheUtils.getString(context, "UserID"));
									comm.setID(ID);
									comm.setCommentName(NickName);
									comm.setCommentContent(Content);
									comm.setCreateTime(StringUtils.getStringToDateLong(CreateTime));
									
									// The new comment is appended and the count raised by one
									// without re-sorting. The input is cleared only after success,
									// so a failed post keeps the typed text.
									datas.get(position).getCommentDatas().add(comm);
									// 更新
									datas.get(position).setCommentNum(datas.get(position).getCommentNum()+1);
									
									notifyDataSetChanged();
									// 清空内容
									contentEdit.setText("");
									
								}else {
									Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
								}
								progressBar.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressBar.setVisibility(View.GONE);
						}
					};
				});
	}
	
	/**
	 * url
	 * GiveupByAnt  放弃 任务
	 * HideMyTask   删除 任务
	 * subTaskID
	 * @param position 
	 * @param nowView 
	 */
	public void HandlerServerUrl(final String url, final String subTaskID, final int position, final View nowView) {
		RequestParams params = new RequestParams();
		// The url decides the parameters. Give-up sends the id as subTaskID; hide sends it as
		// taskid with bSubTask 1 and bPig 0. Any other url sends no parameters and shows an empty
		// hint.
		String showHint = "";
		// The entity is captured now, so the later removal targets this object even if positions
		// shift while the request runs.
		final AcceptTaskEntity entry = datas.get(position);
		if(url.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/GiveupByAnt")){
			params.put("subTaskID", subTaskID);
			showHint = "正在放弃任务...";
		}else if (url.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/HideMyTask")){
			params.put("taskid", subTaskID);
			params.put("bSubTask", 1);
			params.put("bPig", 0);
			showHint = "正在删除任务...";
		}
		DialogHandlerServer.showProgressDialog((BaseActivity)context, showHint);
		
		HttpUtil.get("post",url,params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,Header[] headers, Throwable throwable,org.json.JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					};

					@Override
					public void onSuccess(int statusCode,org.apache.http.Header[] headers,org.json.JSONObject response) {
						try {
							int status = response.getInt("status");
							// On status -1 the dialog is closed and a re-login runs; on success
							// the same url, id, position and view are sent again, and that call
							// opens its own dialog.
							if(status==-1){
								DialogHandlerServer.closeProgressDialog();
								// 重新登录 服务器
								DataService.loginForOverTime(context,new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if(isSuccess){
											HandlerServerUrl(url, subTaskID,position,nowView);
										}
									}
								});
							}else{
								JSONObject dataObject = response.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								if (status == 0&& state) {
									// Both successful actions show their message and then remove
									// the row the same way; success for any other url only closes
									// the dialog.
									if(url.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/GiveupByAnt")){
										Toast.makeText(context, "任务已放弃", Toast.LENGTH_SHORT).show();
										deleteCell(nowView, entry);
									}else if (url.equals("https://203.0.113.10:806/AntWithPig/PurpleTask/HideMyTask")){
										Toast.makeText(context, "任务已删除", Toast.LENGTH_SHORT).show();
										deleteCell(nowView, entry);
									}
									
								}else {
									Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
								}
								DialogHandlerServer.closeProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}
	/**
	 * 删除 Cell
	 * @param nowView 
	 * @param entry 
	 */
	private void deleteCell(final View nowView, final AcceptTaskEntity entry) {
		
		AnimationListener al = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// The row is removed only after the collapse animation ends, so the row shrinks
				// visibly before the data changes. The entry is removed as itself, so rows removed
				// meanwhile do not shift it.
				datas.remove(entry);
				notifyDataSetChanged();
				
				// When the last row is removed, the activity's page counter is reset to 1 and the
				// list is fetched again from the start.
				if(datas.size()==0){
					((AnpTaskManagerActivity) context).page1 = 1;
					((AnpTaskManagerActivity) context).queryMyAcceptTaskUrl();
				}
			}
		};
		collapse(nowView,al);
	}
	private void collapse(final View nowView, AnimationListener al) {
        // The height is measured once at the start, and each frame sets the height to that value
        // minus the elapsed fraction of it. For 300 px, a time of 0.25 gives 225 and a time of 1
        // gives 0.
        final int initialHeight = nowView.getMeasuredHeight();
 
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                nowView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                nowView.requestLayout();
            }
 
            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that this animation changes the view's layout
                // bounds on every frame.
                return true;
            }
        };
        
        // The listener is optional; deleteCell always passes one so the data is removed when the
        // collapse ends.
        if(al!=null){
            anim.setAnimationListener(al);
        }
        anim.setDuration(500);
        nowView.startAnimation(anim);
    }
	/**
	 * 
	 * @param type 1 放弃 任务    2删除任务
	 * @param position 
	 * @param nowView 
	 */
	public void showWindowForHintTask(final int type, final int position, final View nowView){
				// The dialog is shown first, then sized and given content through its window. If
				// the activity is finishing, it is not shown but is still set up.
				final AlertDialog dlog = new AlertDialog.Builder(((BaseActivity) context)).create();
				
				if (!((BaseActivity) context).isFinishing()) {
					dlog.show();
				}
				WindowManager.LayoutParams lp = dlog.getWindow().getAttributes(); // 获取对话框当前的参数值
				// The width is the value from StringUtils.getSwidth minus 80, and the height wraps
				// the content.
				lp.width = StringUtils.getSwidth(context) - 80;// 宽度
				lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
				dlog.getWindow().setAttributes(lp);
				View view = ((BaseActivity) context).getLayoutInflater().inflate(R.layout.show_windows_for_hint_dialog_layout, null);
				TextView agreen_btn = (TextView) view.findViewById(R.id.agreen_btn);// 确认
				TextView no_agreen_btn = (TextView) view.findViewById(R.id.no_agreen_btn); // 取消
				TextView hint_tv = (TextView) view.findViewById(R.id.hint_tv);
				// Type 1 asks to give up and type 2 asks to delete. For any other type the text is
				// left unset, and confirming only closes the dialog.
				if(type==1){
					hint_tv.setText("确定要放弃该任务?");
				}else if(type==2){
					hint_tv.setText("确定要删除该任务?");
				}
				
				agreen_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The sub-task id goes to both endpoints. The dialog is cancelled right
						// after the request starts, and HandlerServerUrl shows its own progress
						// dialog.
						if(type==1){
							HandlerServerUrl("https://203.0.113.10:806/AntWithPig/PurpleTask/GiveupByAnt",datas.get(position).getSubTaskID(),position,nowView);
						}else if(type==2){
							HandlerServerUrl("https://203.0.113.10:806/AntWithPig/PurpleTask/HideMyTask",datas.get(position).getSubTaskID(),position,nowView);
						}
						dlog.cancel();
					}
				});
				no_agreen_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlog.cancel();
					}
				});

				// Touching outside cancels the dialog just as the cancel button does, and starts
				// no request.
				dlog.setCanceledOnTouchOutside(true);
				dlog.getWindow().setContentView(view);

			}
	
	/**
	 * Row views found once per inflated row and reused while the row view is recycled.
	 */
	private class MyHolder {
		TextView remain_time;
		ImageView comment_icon;
		TextView comment_numbers;
		LinearLayout comment_btn;
		TextView issuer_contents;
		LinearLayout issuer_images_ll;
		ImageView issuer_v_icon;
		ImageView issuer_head_icon;
		ImageView status_icon;
		TextView issuer_name;
		LinearLayout comment_ll;
		MyListView comments_lv;
		TextView more_btn;
		EditText comment_content_et;
		LinearLayout send_btn;
		ProgressBar comments_loading_progress;
		TextView reward_tv;
		TextView qiang_btn;
		TextView btn_one;
	}
}
