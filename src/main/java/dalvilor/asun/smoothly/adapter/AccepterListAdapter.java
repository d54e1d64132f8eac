/*
 * Adapter for the list of users who accepted a task. Each row shows the user's avatar, nickname
 * and VIP badge, plus action buttons chosen by the entry's subStatus. Button clicks go to
 * HandlerServerUrl, which posts one of three requests. On success, a delete collapses the row with
 * an animation and removes the entry, while cancel and confirm rewrite the entry's subStatus so
 * that getView redraws the row with different buttons. An expired session (status -1) triggers a
 * re-login, after which the same request is retried. The context must be a BaseActivity, and must
 * be an AnpTaskManagerActivity when a confirm succeeds on an entry whose ShowReward is 0.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.ui.ChatActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.PersonalCardPageActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AccepterEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.HuanXinDataServerUtils;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

public class AccepterListAdapter extends BaseAdapter {
	/**
	 * HandlerServerUrl tells these URLs apart with equals, both to build parameters and to choose
	 * what to do with a successful reply. Any other URL sends empty parameters and changes no
	 * entry.
	 */
	private static final String HTTP_DELDATA = "https://203.0.113.10:806/AntWithPig/PurpleTask/HideMyTask";
	private static final String HTTP_CANCELTASK = "https://203.0.113.10:806/AntWithPig/PurpleTask/CancelByPig";
	private static final String HTTP_CONFIRMFINISH = "https://203.0.113.10:806/AntWithPig/PurpleTask/ConfirmTaskFinish";

	Context context = null;
	/**
	 * This is the caller's own list, not a copy: removals and status changes made here are visible
	 * to the caller.
	 */
	List<AccepterEntity> datas = null;
	/**
	 * Passed back to AnpTaskManagerActivity.updateAccepterData after a confirm that leaves the
	 * entry at status 10.
	 */
	int parentPositon;

	public AccepterListAdapter(Context context, List<AccepterEntity> datas,int parentPositon) {
		this.context = context;
		this.datas = datas;
		this.parentPositon = parentPositon;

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
		// The position doubles as the ID, so IDs shift when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: views are looked up once on inflation and cached in the tag, and
		// later calls reuse the holder.
		MyHolder holder = null;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.accepter_list_item, null);
			holder.accepter_head_icon = (ImageView) convertView
					.findViewById(R.id.accepter_head_icon);
			holder.accepter_v_icon = (ImageView) convertView.findViewById(R.id.accepter_v_icon);
			holder.status_icon = (ImageView) convertView
					.findViewById(R.id.status_icon);
			holder.accepter_name = (TextView) convertView
					.findViewById(R.id.accepter_name);
			holder.btn_one = (TextView) convertView.findViewById(R.id.btn_one);
			holder.btn_two = (TextView) convertView.findViewById(R.id.btn_two);
			holder.btn_three = (TextView) convertView
					.findViewById(R.id.btn_three);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		// The row view is captured so that a successful delete can animate this exact view's
		// collapse.
		final View nowView = convertView;

		// 加载头像
		ImageUtils.loadHeadIcon(context,datas.get(position).getHeadImg(),holder.accepter_head_icon);
		holder.accepter_name.setText(datas.get(position).getNickName());
		if (!StringUtils.isEmpty(datas.get(position).getVIPIdentity())) {
			holder.accepter_v_icon.setVisibility(View.VISIBLE);
		}else{
			holder.accepter_v_icon.setVisibility(View.GONE);
		}

		// 点击头像
		holder.accepter_head_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PersonalCardPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("userID",datas.get(position).getAcceptUserID());
				context.startActivity(intent);
				((BaseActivity) context).overridePendingTransition(
						R.anim.right_in, R.anim.left_out);
			}
		});

		// Each listed case sets the visibility, text where shown and listener of all three
		// buttons, so that a recycled row does not keep the previous row's handlers. A status not
		// listed here leaves the row as it was last drawn.
		int subStatus = datas.get(position).getSubStatus();
		switch (subStatus) {
		// Status 1: confirm and chat are shown. The cancel button stays INVISIBLE, so it keeps its
		// space, and there is no status icon.
		case 1:
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.VISIBLE);
			holder.btn_three.setVisibility(View.INVISIBLE);
			holder.status_icon.setVisibility(View.GONE);
			holder.btn_one.setText("确认完成");
			holder.btn_two.setText("私聊");
			holder.btn_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry is read by index when the button is clicked, not when the row is
					// bound.
					HandlerServerUrl(HTTP_CONFIRMFINISH,position,nowView,datas.get(position).getSubTaskID());
				}
			});
			holder.btn_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chat screen receives the ID that getHXChatID derives from AcceptUserID,
					// along with the nickname.
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("userId", HuanXinDataServerUtils.getHXChatID(datas.get(position).getAcceptUserID()));
					intent.putExtra("NickName", datas.get(position).getNickName());
					context.startActivity(intent);
				}
			});
			holder.btn_three.setOnClickListener(null);
			break;
		// Status 2, which a confirm sets when ShowReward is non-zero, shows only an icon and
		// accepts no clicks.
		case 2:
			holder.btn_one.setVisibility(View.INVISIBLE);
			holder.btn_two.setVisibility(View.INVISIBLE);
			holder.btn_three.setVisibility(View.INVISIBLE);
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lywc);
			holder.btn_one.setOnClickListener(null);
			holder.btn_two.setOnClickListener(null);
			holder.btn_three.setOnClickListener(null);
			break;
		// Status 3 offers confirm, chat and cancel together with a status icon.
		case 3:
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.VISIBLE);
			holder.btn_three.setVisibility(View.VISIBLE);
			holder.btn_one.setText("确认完成");
			holder.btn_two.setText("私聊");
			holder.btn_three.setText("取消");
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lygq);
			holder.btn_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandlerServerUrl(HTTP_CONFIRMFINISH,position,nowView,datas.get(position).getSubTaskID());
				}
			});
			holder.btn_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("userId", HuanXinDataServerUtils.getHXChatID(datas.get(position).getAcceptUserID()));
					intent.putExtra("NickName", datas.get(position).getNickName());
					context.startActivity(intent);
				}
			});
			holder.btn_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandlerServerUrl(HTTP_CANCELTASK,position,nowView,datas.get(position).getSubTaskID());
				}
			});
			break;
		// Statuses 10, 20, 30 and 40 show only a delete button and differ only in icon. A confirm
		// with ShowReward 0 sets 10, and a cancel sets 40.
		case 10:
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.INVISIBLE);
			holder.btn_three.setVisibility(View.INVISIBLE);
			holder.btn_one.setText("删除");
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lywc);
			holder.btn_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandlerServerUrl(HTTP_DELDATA,position,nowView,datas.get(position).getSubTaskID());
				}
			});
			holder.btn_two.setOnClickListener(null);
			holder.btn_three.setOnClickListener(null);
			break;
		case 20:
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.INVISIBLE);
			holder.btn_three.setVisibility(View.INVISIBLE);
			holder.btn_one.setText("删除");
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lyfq);
			holder.btn_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandlerServerUrl(HTTP_DELDATA,position,nowView,datas.get(position).getSubTaskID());
				}
			});
			holder.btn_two.setOnClickListener(null);
			holder.btn_three.setOnClickListener(null);
			break;
		case 30:
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.INVISIBLE);
			holder.btn_three.setVisibility(View.INVISIBLE);
			holder.btn_one.setText("删除");
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lyjy);
			holder.btn_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandlerServerUrl(HTTP_DELDATA,position,nowView,datas.get(position).getSubTaskID());
				}
			});
			holder.btn_two.setOnClickListener(null);
			holder.btn_three.setOnClickListener(null);
			break;
		case 40:
			holder.btn_one.setVisibility(View.VISIBLE);
			holder.btn_two.setVisibility(View.INVISIBLE);
			holder.btn_three.setVisibility(View.INVISIBLE);
			holder.btn_one.setText("删除");
			holder.status_icon.setVisibility(View.VISIBLE);
			holder.status_icon.setBackgroundResource(R.drawable.i_lyqx);
			holder.btn_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HandlerServerUrl(HTTP_DELDATA,position,nowView,datas.get(position).getSubTaskID());
				}
			});
			holder.btn_two.setOnClickListener(null);
			holder.btn_three.setOnClickListener(null);
			break;
		}

		return convertView;
	}

	/**
	 * 请求服务器地址
	 * 
	 * @param url
	 * @param position
	 * @param nowView
	 */
	public void HandlerServerUrl(final String url, final int position,final View nowView,final String taskid) {
		// Shows a progress dialog and posts the request, then applies the result to the entry at
		// position. Every branch sends taskid and bSubTask=1, and delete adds bPig=1.
		String showHint = "";
		RequestParams params = new RequestParams();
		// The entry object is captured before the request so that deleteCell removes this object
		// even if indexes change while the request is in flight.
		final AccepterEntity entry = datas.get(position);
		if (url.equals(HTTP_DELDATA)) {
			params.put("taskid", taskid);
			params.put("bSubTask", 1);
			params.put("bPig", 1);
			showHint = "正在删除...";
		}else if(url.equals(HTTP_CANCELTASK)){
			params.put("taskid", taskid);
			params.put("bSubTask", 1);
			showHint = "正在取消...";
		}else if(url.equals(HTTP_CONFIRMFINISH)){
			params.put("taskid", taskid);
			params.put("bSubTask", 1);
			showHint = "正在确定完成...";
		}

		// The cast requires the context to be a BaseActivity.
		DialogHandlerServer.showProgressDialog((BaseActivity) context, showHint);
		HttpUtil.get("post", url, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						try {
							int status = response.getInt("status");
							// On status -1 the dialog closes and a re-login runs. If it succeeds,
							// the whole call repeats with the same arguments, which opens a new
							// dialog. If it fails, nothing else happens.
							if(status == -1){
								DialogHandlerServer.closeProgressDialog();
								DataService.loginForOverTime(context, new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean isSuccess) {
										if(isSuccess){
											HandlerServerUrl(url,position,nowView,taskid);
										}
									}
								});
							}else{
								JSONObject dataObject = response.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								// Success needs both status 0 and data.state true. Otherwise the
								// server's data.value text is shown as a toast.
								if (status == 0 && state) {
									if (url.equals(HTTP_DELDATA)) {
										deleteCell(nowView,entry);
										Toast.makeText(context, "已删除", Toast.LENGTH_SHORT)
												.show();
									} else if (url.equals(HTTP_CANCELTASK)) {
										// The cancelled entry becomes status 40, so getView
										// redraws it as delete-only.
										datas.get(position).setSubStatus(40);
										Toast.makeText(context, "已取消", Toast.LENGTH_SHORT)
												.show();
									} else if (url.equals(HTTP_CONFIRMFINISH)) {
										// With ShowReward 0 the entry moves to status 10 and the
										// activity refreshes the parent row. Otherwise the entry
										// moves to status 2.
										if (datas.get(position).getShowReward() == 0) {
											datas.get(position).setSubStatus(10);
											((AnpTaskManagerActivity) context).updateAccepterData(parentPositon);
										}else{
											datas.get(position).setSubStatus(2);
										}
										Toast.makeText(context, "已确定完成", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(context, dataObject.getString("value"),
											Toast.LENGTH_SHORT).show();
								}
								// Runs after every non-relogin reply, so the row is redrawn with
								// its new status.
								notifyDataSetChanged();
								DialogHandlerServer.closeProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}
				});
	}

	/**
	 * 删除该cell
	 */
	private void deleteCell(final View nowView,final AccepterEntity entry) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override public void onAnimationEnd(Animation arg0) {
				// Removal waits for the end of the animation so the list does not shift under the
				// collapsing row. The entry is removed as itself, so rows removed meanwhile do not
				// shift it.
				datas.remove(entry);
				notifyDataSetChanged();
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
		};
		collapse(nowView,al);
	}

	/**
	 * @param al         简单的监听
	 */
	private void collapse(final View nowView,Animation.AnimationListener al) {
		// The starting height is taken from the last measure pass, and each frame shrinks the
		// layout height linearly toward 0.
		final int initialHeight = nowView.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override protected void applyTransformation(float interpolatedTime, Transformation t) {
				// For example, with a starting height of 120 and interpolatedTime 0.25, the height
				// becomes 120 - 30 = 90. At 1.0 it reaches 0.
				nowView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
				nowView.requestLayout();
			}

			// Returning true tells the framework that this animation changes the view's bounds and
			// not only how it is drawn.
			@Override public boolean willChangeBounds() {
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		// The collapse takes 500 ms, and the entry is removed only after that, in the listener's
		// onAnimationEnd.
		anim.setDuration(500);
		nowView.startAnimation(anim);
	}

	// ViewHolder
	private class MyHolder {
		/**
		 * Cached child views of one row, stored in the row's tag and reused when the row is
		 * recycled.
		 */
		ImageView accepter_head_icon, accepter_v_icon, status_icon;
		TextView accepter_name;
		TextView btn_one, btn_two, btn_three;
	}
}
