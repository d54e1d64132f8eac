/*
 * Shows a list of task or activity notices and, for notice types other than "1", loads older
 * notices from the server each time the list is pulled down. initUI takes the starting list, the
 * notice type and the message id from the launching intent, then wires the title bar, the
 * pull-to-refresh control and the list adapter. Each pull raises page and calls getMsgDetailUrl,
 * whose response handler puts the parsed notices in front of the ones already shown. Every failure
 * path stops the refresh spinner and lowers page again. A status of -1 triggers a re-login, after
 * which the same page is requested again.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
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

import dalvilor.asun.smoothly.adapter.TaskstatusListAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.TaskStatusItemEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;

/**
 * 任务动态
 * 
 * 
 */
public class TaskStatusActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.task_status_list)
	private ListView task_status_list;
	/**
	 * Shared by the adapter and the response handler; it is changed in place and never replaced
	 * after initUI, so notifyDataSetChanged always refers to the list the adapter holds.
	 */
	List<TaskStatusItemEntity> datas;
	TaskstatusListAdapter adapter;
	String type;
	@ViewInject(R.id.empty_data_view)
	private FrameLayout empty_data_view;
	String MsgId;
	int showCount = 10;
	/**
	 * Page number sent with each request: it starts at 1, is raised before each fetch and lowered
	 * whenever a fetch fails, so it tracks the last page actually loaded.
	 */
	int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_status_layout);
		// Must run after setContentView, because the annotated views are looked up in the layout
		// just set; initUI depends on these fields.
		ViewUtils.inject(this);
		initUI();
	}

	private void initUI() {
		Intent intent = getIntent();
		datas = (List<TaskStatusItemEntity>) intent
				.getSerializableExtra("statusData");
		type = intent.getStringExtra("type");
		MsgId = intent.getStringExtra("MsgId");
		// A missing extra becomes an empty list, so the size checks and the adapter have a list to
		// work with.
		if (datas == null) {
			datas = new ArrayList<TaskStatusItemEntity>();
		}
		if (datas.size() == 0) {
			BaseActivity.showNoDataOrNoNet(empty_data_view, "1", "");
		}
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setVisibility(View.VISIBLE);
		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Type "1" has nothing more to load, so the pull only stops the
								// spinner.
								if (type.equals("1")) {
									swipeRefreshLayout.setRefreshing(false);
								} else {
									page++;
									getMsgDetailUrl();
								}
							}
						}, 500);
					}
				});
		adapter = new TaskstatusListAdapter(context, datas);
		task_status_list.setAdapter(adapter);
		// For type "2", the list opens on its last row, and getCount() - 1 is that row's index.
		if (type.equals("2")) {
			if (datas.size() > 0) {
				task_status_list.setSelection(task_status_list.getCount() - 1);
			}
		}
		if (type.equals("1")) {
			bar_center_title.setText("任务通知");
		} else {
			bar_center_title.setText("活动通知");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		}
	}

	/**
	 * 获取动态的URl
	 * 
	 */
	public void getMsgDetailUrl() {
		RequestParams params = new RequestParams();
		params.put("MsgId", MsgId);
		params.put("page", page);
		params.put("showCount", showCount);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/MsgCenter/getMsgDetailV2", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						DialogHandlerServer.closeProgressDialog();
						// the page was not taken: the next pull asks for it again
						swipeRefreshLayout.setRefreshing(false);
						page--;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Sends string-body failures through the JSON overload with a null body,
						// so both failure kinds share the same rollback.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int status = response.getInt("status");
							if (status == -1) {
								// The page is not lowered here: after a successful re-login, the
								// same page number is fetched again.
								DataService.loginForOverTime(context,
										new DataService.LoginListener() {
											@Override
											public void loginSuccess(
													boolean isSuccess) {
												if (isSuccess) {
													getMsgDetailUrl();
												} else {
													swipeRefreshLayout.setRefreshing(false);
													page--;
													showMsg("登录已过期，请重新登录");
												}
											}
										});
							} else {
								JSONObject dataObject = response
										.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								// Both the top-level status and data.state must hold; otherwise
								// data.value is taken as a message string and shown.
								if (status == 0 && state) {
									if (page == 1) {
										datas.clear();
										adapter.notifyDataSetChanged();
									}
									JSONObject valueObject = dataObject
											.getJSONObject("value");
									JSONArray myCrowdMsgArray = valueObject
											.getJSONArray("myCrowdMsg");
									if (myCrowdMsgArray.length() > 0) {
										empty_data_view.removeAllViews();
										// Holds the new notices first, then the old ones in their
										// order. For example, with datas [A, B] and a response [C,
										// D], the list becomes [C, D, A, B]. The result is copied
										// back into the same datas object.
										List<TaskStatusItemEntity> beiDatas = new ArrayList<TaskStatusItemEntity>();
										for (int i = 0; i < myCrowdMsgArray
												.length(); i++) {
											JSONObject myCrowdMsgObject = myCrowdMsgArray
													.getJSONObject(i);
											String crowdfundingMsg = myCrowdMsgObject
													.getString("crowdfundingMsg");
											String CreateTime = myCrowdMsgObject
													.getString("CreateTime");
											TaskStatusItemEntity TaskStatusItem = new TaskStatusItemEntity();
											TaskStatusItem
													.setTitle(crowdfundingMsg);
											TaskStatusItem.setType("2");
											TaskStatusItem
													.setUpdateTime(CreateTime);
											beiDatas.add(TaskStatusItem);
										}
										// 把结果放到上一次结果的上面
										for (int i = 0; i < datas.size(); i++) {
											beiDatas.add(datas.get(i));
										}
										// 清空集合
										datas.clear();
										// 再把新数据全部覆盖到之前集合里面来
										for (int i = 0; i < beiDatas.size(); i++) {
											datas.add(beiDatas.get(i));
										}
									} else {
										// 只有在第一次才显示没有数据界面，其他页没有显示TOAST提示
										if (page == 1) {
											BaseActivity.showNoDataOrNoNet(
													empty_data_view, "1", "");
										} else {
											showMsg("没有更多数据");
										}
									}
									adapter.notifyDataSetChanged();
								} else {
									String messageString = dataObject
											.getString("value");
									showMsg(messageString);
								}
								// Runs for both the success and the server-message branches, so
								// the spinner stops either way.
								swipeRefreshLayout.setRefreshing(false);
								adapter.notifyDataSetChanged();
								// 第一页自动定位到最下面
								if(page == 1){
									task_status_list.setSelection(task_status_list.getCount() - 1);
								}
							}
						} catch (JSONException e) {
							// A malformed response rolls page back in the same way as a network
							// failure.
							e.printStackTrace();
							swipeRefreshLayout.setRefreshing(false);
							page--;
							showMsg("服务器数据异常");
						}
					}
				});
	}
}
