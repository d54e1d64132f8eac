/*
 * Shows the user's wallet transactions in an expandable list grouped by a key derived from each
 * record's CreateTime, with pull-to-refresh, loading the next page on scroll and a popup that
 * filters by trade type. Every load goes through queryWalletTradeRecordUrl with the current page,
 * page size and type name. Returned rows are merged into dataMap, and updateData rebuilds
 * group_list and item_list, which the adapter reads. Callers must set page before querying. The
 * response handlers set loadfinish back to true so another page can be requested, and a status of
 * -1 triggers a re-login that, when it succeeds, repeats the same query.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.adapter.ClassicTypeListAdapter;
import dalvilor.asun.smoothly.adapter.MyExpandableListViewAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.TransactionRecordEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 交易记录
 */
public class WalletTransactionRecordActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{

    @ViewInject(R.id.bar_left_btn)private LinearLayout bar_left_btn;
    @ViewInject(R.id.bar_center_title)private TextView bar_center_title;
    @ViewInject(R.id.bar_right_classic_other_btn)private LinearLayout bar_right_classic_other_btn;
    @ViewInject(R.id.swipeRefreshLayout)private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.expandableListView)private ExpandableListView expandableListView;
    @ViewInject(R.id.bar_right_classic_other_name)private TextView bar_right_classic_other_name;
    @ViewInject(R.id.empty_data_view)private FrameLayout empty_data_view;
    private View moreView;
    /**
     * Position of the last visible row with the group headers subtracted, set in onScroll and
     * compared with count to detect that the footer is the last row on screen.
     */
    private int lastItem;
    private List<String> group_list;
    private List<List<TransactionRecordEntity>> item_list;
    MyExpandableListViewAdapter adapter;
    String tradeTypeName = "";
    List<String> typeData;
    /**
     * page is 1-based and is sent with showCount as the page size; the first load, refresh and a
     * filter change reset it to 1, and scrolling to the end increments it.
     */
    int page = 1,showCount = 20;
    /**
     * Total number of records across all groups, recomputed by updateData and zeroed by clearData.
     */
    private int count = 0;
    private boolean loadfinish = true;
    /**
     * Accumulates records from every page loaded since the last clear, keyed by the formatted
     * CreateTime; only clearData empties it, so later pages add to existing groups instead of
     * replacing them.
     */
    Map<String,List<TransactionRecordEntity>> dataMap = new HashMap<String, List<TransactionRecordEntity>>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_transaction_record_layout);
        ViewUtils.inject(this);
        InitUi();
    }

    private void InitUi() {
        // The filter popup later reads this same "PayClassicType" cache key, so the type list is
        // requested here when nothing is cached.
        String PayClassicTypeStr = CacheUtils.getString(context, "PayClassicType");
        if(StringUtils.isEmpty(PayClassicTypeStr)){
            DataService.getWalletTradeTypesUrl(context);
        }
        bar_center_title.setVisibility(View.VISIBLE);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setOnClickListener(this);
        bar_center_title.setText("交易记录");
        bar_right_classic_other_btn.setVisibility(View.VISIBLE);
        bar_right_classic_other_btn.setOnClickListener(this);
        expandableListView.setGroupIndicator(null);
        // The load-more footer starts invisible and is shown only when onScrollStateChanged asks
        // for another page.
        moreView = getLayoutInflater().inflate(R.layout.load_more_data_footer, null);
        moreView.setVisibility(View.INVISIBLE);
        
        group_list = new ArrayList<String>();
        item_list = new ArrayList<List<TransactionRecordEntity>>();
        adapter = new MyExpandableListViewAdapter(context,group_list,item_list);
        // The footer is added before setAdapter because older Android versions throw if a footer
        // is added after the adapter is set.
        expandableListView.addFooterView(moreView);
        expandableListView.setAdapter(adapter);
		expandableListView.setOnScrollListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After a 500 ms delay the refresh restarts at page 1 with the current filter; the
				// footer is removed and added again because an empty page removes it, and this
				// keeps exactly one copy.
				new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        expandableListView.removeFooterView(moreView);
                        expandableListView.addFooterView(moreView);
                        queryWalletTradeRecordUrl(tradeTypeName);
                    }
                }, 500);
			}
		});
		// The first load shows the progress dialog and asks for page 1 with the empty type name,
		// the same value the "全部" entry sends.
		DialogHandlerServer.showProgress(context,swipeRefreshLayout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                queryWalletTradeRecordUrl(tradeTypeName);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_btn:
                finish();
                break;
            case R.id.bar_right_classic_other_btn:
                                    // The popup is built and shown on the first tap; later taps
                                    // only toggle it between shown and dismissed.
                                    if(mClassicPopupwindow == null){
                                        initmPopupWindowView(this,bar_right_classic_other_btn);

                                    }else{
                                        if(!mClassicPopupwindow.isShowing()){
                                            mClassicPopupwindow.showAsDropDown(v,0,1);
                                        }else{
                                            mClassicPopupwindow.dismiss();
                                        }
                                    }
                break;
        }
    }
    PopupWindow mClassicPopupwindow;
    /**
     * Builds a full-screen dropdown whose list holds "全部" followed by each type name in the cached
     * JSON array, and wires a row tap to reload page 1 with that type.
     */
    public void initmPopupWindowView(Activity activity, View v) {
        View customView = activity.getLayoutInflater().inflate(R.layout.record_classic_right_popupview, null,
                false);
        mClassicPopupwindow = new PopupWindow(customView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Making the popup focusable lets it receive touches and the back key, so it can be
        // dismissed.
        mClassicPopupwindow.setFocusable(true);
        mClassicPopupwindow.showAsDropDown(v,0,1);
        LinearLayout popo_layout = (LinearLayout) customView.findViewById(R.id.popo_layout);
        ListView classic_type_lv = (ListView) customView.findViewById(R.id.classic_type_lv);
        // Tapping the popup's outer layout, outside the list, dismisses it.
        popo_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mClassicPopupwindow.dismiss();
            }
        });
        typeData = new ArrayList<String>();
        typeData.add("全部");
        String ClassicTypeStr = CacheUtils.getString(activity, "PayClassicType");
        // If the cache is empty or fails to parse, the popup lists only the "全部" entry.
        if(!StringUtils.isEmpty(ClassicTypeStr)){
            JSONArray classicTypeArray;
            try {
                classicTypeArray = new JSONArray(ClassicTypeStr);
                for (int i = 0; i < classicTypeArray.length(); i++) {
                    String type = classicTypeArray.getString(i);
                    typeData.add(type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ClassicTypeListAdapter adapter = new ClassicTypeListAdapter(context,typeData);
        classic_type_lv.setAdapter(adapter);
        classic_type_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                DialogHandlerServer.showProgress(context,swipeRefreshLayout);
                tradeTypeName = typeData.get((int) arg3);
                bar_right_classic_other_name.setText(tradeTypeName);
                page = 1;
                expandableListView.removeFooterView(moreView);
                expandableListView.addFooterView(moreView);
                // "全部" stays as the title text but is stored and sent as an empty type name, so
                // later refreshes and pages use the same empty value.
                if(tradeTypeName.equals("全部")){
                    tradeTypeName = "";
                    queryWalletTradeRecordUrl("");
                }else{
                    queryWalletTradeRecordUrl(tradeTypeName);
                }
                mClassicPopupwindow.dismiss();
            }
        });
    }

    /**
     * The parameter shadows the field of the same name, and the re-login retry reuses this
     * parameter, so the retry asks for the same type and page.
     */
    public void queryWalletTradeRecordUrl(final String tradeTypeName) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("showCount", showCount);
        params.put("tradeTypeName", tradeTypeName);
        HttpUtil.get("post","https://203.0.113.10:806/AntWithPig/Wallet/queryWalletTradeRecord", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Any failure discards every loaded page, not just the current one, and shows the
                // empty view in state "2".
                swipeRefreshLayout.setRefreshing(false);
                moreView.setVisibility(View.GONE);
                clearData();
                adapter.notifyDataSetChanged();
                showNoDataOrNoNet(empty_data_view, "2", "");
                loadfinish = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure whose body is not JSON goes to the JSON overload with a null body, so
                // both failure kinds share one cleanup path.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
            
            @Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
                try {
                    int status = response.getInt("status");
                    if(status == -1){
                    	DataService.loginForOverTime(context, new DataService.LoginListener() {
    						@Override
    						public void loginSuccess(boolean isSuccess) {
    							if(isSuccess){
    								// On a successful re-login the spinner and loadfinish are left
    								// as they are until the repeated request answers.
    								queryWalletTradeRecordUrl(tradeTypeName);
    							}else{
    								showMsg("登录已过期，请重新登录");
    								swipeRefreshLayout.setRefreshing(false);
    								loadfinish = true;
    							}
    						}
    					});
                    }else{
                        JSONObject dataObject = response.getJSONObject("data");
                        boolean state = dataObject.getBoolean("state");
                        // Records are read only when status is 0 and data.state is true; otherwise
                        // data.value is shown as a message.
                        if(status == 0 && state){
                            // Clearing on page 1 makes refresh and filter changes replace the
                            // list, while pages 2 and later add to dataMap.
                            if(page == 1){
								clearData();
                            }
                            JSONArray valueArray = dataObject.getJSONArray("value");
                            if(valueArray.length()>0){
                                empty_data_view.removeAllViews();

                                for (int i = 0; i < valueArray.length(); i++) {
                                    JSONObject valueObject = valueArray.getJSONObject(i);
                                    String TradeFlowNum = valueObject.getString("TradeFlowNum");
                                    String UserShowTradeMoney = valueObject.getString("UserShowTradeMoney");
                                    String TradeTypeName = valueObject.getString("TradeTypeName");
                                    String TradeTypeImage = valueObject.getString("TradeTypeImage");
                                    String CreateTime = valueObject.getString("CreateTime");
                                    // Records whose CreateTime gives the same key share one group;
                                    // for example, three rows that map to the same key become one
                                    // group with three children.
                                    String key = StringUtils.toTime5(StringUtils.getStringToDateLong(CreateTime));

                                    TransactionRecordEntity transactionRecord = new TransactionRecordEntity();
                                    transactionRecord.setCreateTime(CreateTime);
                                    transactionRecord.setTradeFlowNum(TradeFlowNum);
                                    transactionRecord.setTradeTypeImage(TradeTypeImage);
                                    transactionRecord.setTradeTypeName(TradeTypeName);
                                    transactionRecord.setUserShowTradeMoney(UserShowTradeMoney);
                                    if(dataMap.containsKey(key)){
                                        dataMap.get(key).add(transactionRecord);
                                    }else{
                                        List<TransactionRecordEntity> val = new ArrayList<TransactionRecordEntity>();
                                        val.add(transactionRecord);
                                        dataMap.put(key, val);
                                    }
                                }
                                updateData();
                            }else{
                                // An empty page 1 shows the empty view in state "1", and an empty
                                // later page shows a message; either way the footer is removed
                                // until a refresh or filter change adds it back.
                                if(page == 1){
                                    adapter.notifyDataSetChanged();
                                    showNoDataOrNoNet(empty_data_view, "1", "");
                                }else{
                                    showMsg("没有更多数据");
                                }
                                expandableListView.removeFooterView(moreView);
                            }
                        }else{
                            showMsg(dataObject.getString("value"));
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        loadfinish = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsg("服务器数据异常");
                    swipeRefreshLayout.setRefreshing(false);
                    loadfinish = true;
                }
			}
		});
    }
    private void clearData(){
        dataMap.clear();
        group_list.clear();
        item_list.clear();
        count = 0;
    }
    /**
     * Rebuilds the flattened group and child lists from every entry in dataMap, then expands each
     * group so the records are visible without tapping.
     */
    private void updateData() {
        // dataMap holds all loaded pages, so the groups are rebuilt from scratch
        group_list.clear();
        item_list.clear();
        count = 0;
        Iterator iter = dataMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            group_list.add(key);
        }
        // Reverse string order; for the keys "09" and "10" the result is "10", "09".
        Collections.sort(group_list, new Comparator<String>() {
            @Override
            public int compare(String arg0, String arg1) {
                // 根据String字符串中数字,从大到小排序
                return arg1.compareTo(arg0);
            }
        });
        for (int i = 0; i < group_list.size(); i++) {
            List<TransactionRecordEntity> val = dataMap.get(group_list.get(i));
            // After this loop, count equals the number of records in all groups.
            count += val.size();
            item_list.add(val);
        }
        moreView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        for ( int i = 0; i < adapter.getGroupCount(); i++ ) {
            expandableListView.expandGroup(i);
        }
    }
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // In the flattened list every group header takes one row, so with all groups expanded and
        // the footer last, the footer's position minus the group count equals count; for example,
        // 2 groups with 18 records give a footer at 2+18 = 20, and 20 − 2 = 18.
        lastItem = firstVisibleItem + visibleItemCount - 1 - group_list.size();
    }
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Next page loads only when the scroll stops with the footer as the last visible row, and
        // loadfinish blocks a second request until its answer sets it back.
        if(lastItem == count && scrollState == SCROLL_STATE_IDLE){
            if (loadfinish) {
                loadfinish = false;
                moreView.setVisibility(View.VISIBLE);
                // With no groups loaded there is nothing to continue from, so the request restarts
                // at page 1.
                if (group_list.size() > 0) {
                    page++;
                } else {
                    page = 1;
                }
                queryWalletTradeRecordUrl(tradeTypeName);
            }
        }
    }
}
