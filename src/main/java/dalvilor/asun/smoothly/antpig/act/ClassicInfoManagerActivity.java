/*
 * Shows the current user's posted items in a paged list, with pull-to-refresh and scroll-to-load.
 * queryMyRadarInfoUrl posts showCount and page, then parses each entry of data.value into a
 * ClassicEntity that is appended to datas, the list the adapter displays. Page 1 replaces the list
 * and later pages append. onScrollStateChanged moves to the next page when the footer becomes the
 * last visible row, and loadfinish allows only one page request at a time. An empty page removes
 * the footer so paging stops, and a refresh puts it back and starts again at page 1.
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

import dalvilor.asun.smoothly.adapter.AntClassicManagerListAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.ClassicEntity;
import dalvilor.asun.smoothly.bean.CommentEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;

/**
 * Acts as its own click and scroll listener; onScroll and onScrollStateChanged work together to
 * drive paging.
 */
public class ClassicInfoManagerActivity extends ActivityPhtotoPop implements View.OnClickListener, AbsListView.OnScrollListener{
    @ViewInject(R.id.bar_left_btn)
    private LinearLayout bar_left_btn;
    @ViewInject(R.id.bar_left_app_name_btn)
    private TextView bar_left_app_name_btn;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.empty_data_view)
    private FrameLayout empty_data_view;

    @ViewInject(R.id.anp_classic_lv)
    private ListView anp_classic_lv;
    AntClassicManagerListAdapter adapter;

    /**
     * Page size sent with every request. page is 1-based and holds the page the next or current
     * request asks for.
     */
    int showCount = 10;
    int page = 1;
    /**
     * Blocks a second page request while one is in flight. onScrollStateChanged clears it, and
     * a non-expired response or a failure sets it back.
     */
    private boolean loadfinish = true; // 上一次加载是否已完成，可继续加载下一页
    /**
     * Footer row that serves as the loading indicator and as the paging marker. Scroll paging can
     * fire only while it is attached to the list.
     */
    private View moreView; // 加载更多页面

    /**
     * Adapter index of the last visible row, updated on every onScroll callback.
     */
    private int lastItem;
    /**
     * Row count compared with lastItem to detect when the footer is reached; it is updated after
     * each non-empty page.
     */
    private int count;  // 总的item数量

    /**
     * Shared by reference with the adapter. It is cleared and appended in place, followed by
     * notifyDataSetChanged, so the adapter always sees this same instance.
     */
    List<ClassicEntity> datas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anp_classic_manager_page_layout);

        ViewUtils.inject(this);

        initUi();
    }

    private void initUi() {
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setOnClickListener(this);

        bar_left_app_name_btn.setVisibility(View.VISIBLE);
        bar_left_app_name_btn.setText("分类信息管理");

        // Inflated once and reused. It starts invisible and is shown only when a page load begins.
        moreView = getLayoutInflater().inflate(R.layout.load_more_data_footer, null);
        moreView.setVisibility(View.INVISIBLE);

        //设置下拉刷新的按钮的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Handler() binds to the main looper here, so the reload runs on the UI thread 400
                // ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An earlier empty page may have removed the footer. Re-adding it restores
                        // scroll paging, and the count check avoids adding a second copy.
                        if(anp_classic_lv.getFooterViewsCount() == 0){
                            anp_classic_lv.addFooterView(moreView);
                        }
                        // Resetting to page 1 makes the reply clear datas before appending, so a
                        // refresh replaces the list.
                        page = 1;
                        queryMyRadarInfoUrl();
                    }
                }, 400);
            }
        });

        // datas is still empty at this point, so count starts at 0.
        count = datas.size();// 获取listview总的item数量
        adapter = new AntClassicManagerListAdapter(context, datas);
        // Added before setAdapter, the footer sits at adapter index count, right after the last
        // data row.
        anp_classic_lv.addFooterView(moreView);
        anp_classic_lv.setAdapter(adapter);
        anp_classic_lv.setOnScrollListener(this);//增加监听事件

        DialogHandlerServer.showProgress(this, swipeRefreshLayout);

        // 查询我的雷达信息
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // First load of page 1, delayed 400 ms in the same way as a refresh.
                queryMyRadarInfoUrl();
            }
        }, 400);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_left_btn:
                finish();
                break;
        }
    }

    /**
     * 查询我的雷达信息
     */
    public void queryMyRadarInfoUrl() {
        RequestParams requestParams = new RequestParams();
        // page is read when the request is built, so a scroll that has already incremented it asks
        // for the next page.
        requestParams.put("showCount", showCount);
        requestParams.put("page", page);

        HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/RadarInfo/queryMyRadarInfo", requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        swipeRefreshLayout.setRefreshing(false);
                        // On a failed first page the list is cleared and the empty view is shown
                        // in mode "2". A failed later page keeps the rows and steps back a page,
                        // so the next scroll to the footer asks for it again.
                        if (page > 1) {
                            page--;
                        } else {
                            datas.clear();
                        }
                        adapter.notifyDataSetChanged();
                        moreView.setVisibility(View.GONE);
                        BaseActivity.showNoDataOrNoNet(empty_data_view, "2", "");
                        loadfinish = true;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // status 0 成功 -1 登录过期
                            int status = response.getInt("status");

                            // On -1, loadfinish stays false and the refresh spinner keeps running
                            // until the repeated request answers.
                            if (status == -1) {
                                //登录过期，重新登录
                                DataService.loginForOverTime(context, new DataService.LoginListener() {
                                    @Override
                                    public void loginSuccess(boolean success) {
                                        if (success) {
                                            // Repeats with the current page value; for example, an
                                            // expired request for page 3 asks for page 3 again.
                                            queryMyRadarInfoUrl();
                                        }
                                    }
                                });
                            } else {
                                // 具体的实现
                                JSONObject JSONdata = response.getJSONObject("data");
                                boolean state = JSONdata
                                        .getBoolean("state");
                                if (status == 0 && state) {
                                    // A page-1 reply, from the first load or from a refresh,
                                    // replaces the list instead of adding to it.
                                    if(page == 1){//刷新数据
                                        datas.clear();
                                    }
                                    JSONArray valueArray = JSONdata.getJSONArray("value");
                                    if(valueArray.length() > 0){
                                        for (int i = 0; i < valueArray.length(); i++) {
                                            JSONObject valueObject = valueArray
                                                    .getJSONObject(i);
                                            // Each field is read with a strict getter. A missing
                                            // field in any entry throws, and the catch sends the
                                            // reply to onFailure.
                                            String UpdateTime = valueObject.getString("UpdateTime");
                                            String UserID = valueObject.getString("UserID");
                                            String SchoolId = valueObject.getString("SchoolId");
                                            String PayMoneyLabel = valueObject.getString("PayMoneyLabel");
                                            String imgStr = valueObject.getString("Img");
                                            String ID = valueObject.getString("ID");
                                            String Content = valueObject.getString("Content");
                                            String InfoType = valueObject.getString("InfoType");
                                            String PayID = valueObject.getString("PayID");
                                            String AddTime = valueObject.getString("AddTime");
                                            int CommentNum = valueObject.getInt("CommentNum");
                                            boolean Unread = valueObject.getBoolean("Unread");
                                            int Status = valueObject.getInt("Status");

                                            // Img holds all image paths joined by "!!!". For
                                            // example, "a.jpg!!!b.jpg" gives two images, and a
                                            // value with no separator gives one.
                                            String [] ImgStrs = imgStr.split("!!!");
                                            List<String> issuerImages = new ArrayList<>();
                                            for(int j = 0; j < ImgStrs.length; j++){
                                                issuerImages.add(ImgStrs[j]);
                                            }

                                            ClassicEntity classicEntity = new ClassicEntity();
                                            classicEntity.setAddTime(AddTime);
                                            classicEntity.setCommentNum(CommentNum);
                                            classicEntity.setUnread(Unread);
                                            // Each new entry starts with comments hidden, an empty
                                            // comment list, an empty start comment id and the
                                            // more-comments flag off.
                                            classicEntity.setCommentsIsShow("0");//默认不显示
                                            classicEntity.setContent(Content);
                                            classicEntity.setID(ID);
                                            classicEntity.setImages(issuerImages);
                                            classicEntity.setInfoType(InfoType);
                                            classicEntity.setPayID(PayID);
                                            classicEntity.setPayMoneyLabel(PayMoneyLabel);
                                            classicEntity.setSchoolId(SchoolId);
                                            classicEntity.setStartcommentid("");
                                            classicEntity.setStatus(Status);
                                            classicEntity.setUpdateTime(UpdateTime);
                                            classicEntity.setUserID(UserID);
                                            List<CommentEntity> commentDatas = new ArrayList<>();
                                            classicEntity.setCommentDatas(commentDatas);
                                            classicEntity.setbMoreCommentData(false);

                                            datas.add(classicEntity);
                                        }
                                        // count moves to the new row total so the footer, now at
                                        // index count, is detected on the next scroll. For
                                        // example, after two full pages of 10 rows, count is 20.
                                        count = datas.size();
                                        moreView.setVisibility(View.GONE); // 隐藏"正在加载"状态
                                    }else {
                                        // An empty first page shows the empty view in mode "1". An
                                        // empty later page keeps the existing rows and only tells
                                        // the user there is no more data.
                                        if(page == 1){
                                            BaseActivity.showNoDataOrNoNet(empty_data_view, "1", "");
                                        }else {
                                            showMsg("没有更多数据");
                                        }
                                        // Without the footer, lastItem can reach at most count -
                                        // 1, so onScrollStateChanged stops requesting pages until
                                        // a refresh re-adds it.
                                        anp_classic_lv.removeFooterView(moreView); //去掉脚部加载视图
                                    }
                                } else {
                                    // A rejected request shows the server's data.value text and
                                    // leaves datas unchanged.
                                    showMsg(JSONdata.getString("value"));
                                }
                                // Reached for every reply that is not -1, so the list redraws and
                                // the spinner stops whether or not rows were added.
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                loadfinish = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors go through onFailure and reuse its page rollback and
                            // empty-view handling.
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }
                });
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // While the footer is attached at index count, it is the last visible item exactly when
        // lastItem equals count. For example, 10 rows with items 5 to 10 on screen gives 5 + 6 - 1
        // = 10.
        lastItem = firstVisibleItem + visibleItemCount - 1; // 减1是减去底部"正在加载"的visibleItemCount
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Paging fires only when scrolling comes to rest with the footer as the last visible row.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (loadfinish) {
                loadfinish = false;
                moreView.setVisibility(View.VISIBLE);
                // page is increased before the request is sent, and onFailure steps it back if the
                // load fails.
                page++;
                queryMyRadarInfoUrl();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still held by DialogHandlerServer when the screen is destroyed.
        DialogHandlerServer.closeProgressDialog();
    }
}
