/*
 * Shows a paged list of crowdfunding entries for the school stored in the cache, inside a
 * pull-to-refresh ListView. Loading starts once automatically half a second after the view is
 * built, again on each pull-to-refresh, and again whenever scrolling stops with the footer row in
 * view. Each load sends a GET request for one page. Page 1 replaces the list, and later pages
 * append to it. The fields page, count, lastItem and loadfinish are shared between the scroll
 * callbacks and the response handlers, and they decide whether another page is requested. A school
 * must be selected first; otherwise the user is sent to pick one and no request is made.
 */
package dalvilor.asun.smoothly.antpig.menu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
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

import dalvilor.asun.smoothly.adapter.AllTheChipsListAdapter;
import dalvilor.asun.smoothly.antpig.act.SchoolListActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AllTheChipsEntity;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DataUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.StringUtils;

public class AnpActivityFragment extends Fragment implements AbsListView.OnScrollListener {
    //分页请求
    int showCount = 10;// int	每页显示的个数

    /**
     * One-based page number of the next request. It is reset to 1 for a refresh and incremented by
     * the scroll listener.
     */
    int page = 1;// int	页码

    /**
     * Adapter position of the last visible row, updated on every scroll callback.
     */
    private int lastItem;
    /**
     * Number of loaded entries, updated only after a non-empty page arrives. Because the footer
     * sits right after the entries, position count is the footer row.
     */
    private int count;
    Activity mactivity;
    FrameLayout empty_data_view;
    AllTheChipsListAdapter adapter;
    private View moreView;
    /**
     * False while a scroll-triggered page request is in flight.
     */
    private boolean loadfinish = true;
    /**
     * Backing list passed to the adapter; every change made here is followed by
     * notifyDataSetChanged.
     */
    List<AllTheChipsEntity> datas = new ArrayList<AllTheChipsEntity>();


    SwipeRefreshLayout swipeRefreshLayout;
    ListView anp_classic_lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mactivity = getActivity();
        // With a null root, the layout's own root layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.anp_classic_fragment_layout, null);
        initUI(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void initUI(View view) {

        // Footer row that shows while a next page loads. It is hidden until the first
        // scroll-triggered load.
        moreView = mactivity.getLayoutInflater().inflate(
                R.layout.load_more_data_footer, null);
        moreView.setVisibility(View.INVISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        empty_data_view = (FrameLayout) view.findViewById(R.id.empty_data_view);
        anp_classic_lv = (ListView) view.findViewById(R.id.anp_classic_lv);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the UI thread, so the delayed reload and the list
                // changes it makes run there. The footer is re-added here if an earlier empty page
                // removed it, so paging can resume.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (anp_classic_lv.getFooterViewsCount() == 0) {
                            anp_classic_lv.addFooterView(moreView);
                        }
                        page = 1;
                        getCrowdfundingListUrl();
                    }
                }, 400);
            }
        });

        count = datas.size();
        adapter = new AllTheChipsListAdapter(mactivity, datas);
        // On older platform versions a footer must be added before setAdapter, so these two calls
        // stay in this order.
        anp_classic_lv.addFooterView(moreView);
        anp_classic_lv.setAdapter(adapter);
        anp_classic_lv.setOnScrollListener(this);

        //进入自动刷新一次数据
        DialogHandlerServer.showProgress(mactivity, swipeRefreshLayout);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                page = 1;
                getCrowdfundingListUrl();
            }
        }, 500);

    }

    public void getCrowdfundingListUrl() {
        RequestParams params = new RequestParams();

        // The cast requires the host activity to be a MenuActivity. The refresh spinner is stopped
        // here because no response will arrive to stop it.
        if (!StringUtils.isSelectSchool(mactivity)) {
            ((MenuActivity) mactivity).forwardRight(SchoolListActivity.class);
            Toast.makeText(mactivity, "您可以选择一个学校后浏览数据", Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            String SchoolID = CacheUtils.getString(mactivity, "SchoolID");

            params.put("schoolID", SchoolID);// string	学校ID
            params.put("page", page);// int	页码
            params.put("showCount", showCount);// int	每页显示的个数



            HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Crowdfunding/GetCrowdfundingList", params, new JsonHttpResponseHandler() {
                // On a failure the list is cleared whatever page was asked for, and the empty area
                // shows state "2".
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    swipeRefreshLayout.setRefreshing(false);
                    moreView.setVisibility(View.GONE);
                    loadfinish = true;
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    BaseActivity.showNoDataOrNoNet(empty_data_view, "2", "");

                }

                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        JSONObject dataObject = response.getJSONObject("data");
                        boolean state = dataObject.getBoolean("state");
                        // The server must report success twice: the top-level status must be 0 and
                        // data.state must be true. Otherwise data.value is shown as a message.
                        if (status == 0 && state) {
                            if (page == 1) {
                                datas.clear();
                            }
                            JSONArray value = dataObject.getJSONArray("value");
                            if (value.length() > 0) {
                                empty_data_view.removeAllViews();
                                for (int i = 0; i < value.length(); i++) {

                                    JSONObject ValueObject = value.getJSONObject(i);
                                    String ID = ValueObject.getString("ID");
                                    String CoverImg = ValueObject.getString("CoverImg");
                                    String Title = ValueObject.getString("Title");
                                    String TargetMoney = ValueObject.getString("TargetMoney");
                                    String Type = ValueObject.getString("Type");
                                    String PosterUrl = ValueObject.getString("PosterUrl");
                                    String CreateTime = ValueObject.getString("CreateTime");
                                    String Status = ValueObject.getString("Status");
                                    // The percent sign is stripped, so "45%" becomes "45".
                                    String CompletePercent = ValueObject.getString("CompletePercent").replaceAll("%", "");
                                    boolean bUpUserInfo = ValueObject.getBoolean("bUpUserInfo");

                                    AllTheChipsEntity atce = new AllTheChipsEntity();
                                    atce.setAtcCompletePercent(CompletePercent);
                                    atce.setAtcCoverImg(CoverImg);
                                    atce.setAtcCreateTime(CreateTime);
                                    atce.setAtcID(ID);
                                    atce.setAtcPosterUrl(PosterUrl);
                                    atce.setAtcTargetMoney(DataUtils.getNoZeroFromPoint(TargetMoney));
                                    atce.setAtcStatus(Status);
                                    atce.setAtcTitle(Title);
                                    atce.setAtcType(Type);
                                    atce.setbUpUserInfo(bUpUserInfo);

                                    datas.add(atce);
                                }
                                // Example: with 20 entries loaded, count becomes 20, and the
                                // footer sits at position 20.
                                count = datas.size();
                                moreView.setVisibility(View.GONE);
                            } else {
                                if (page == 1) {
                                    BaseActivity.showNoDataOrNoNet(empty_data_view, "1", "");
                                } else {
                                    Toast.makeText(mactivity, "没有更多数据", Toast.LENGTH_SHORT).show();
                                }
                                // With the footer removed, lastItem can reach at most count - 1,
                                // so scrolling stops requesting pages until a refresh adds the
                                // footer back.
                                anp_classic_lv.removeFooterView(moreView);
                            }
                        } else {
                            Toast.makeText(mactivity, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
                        }
                        // A JSONException skips these lines, so the spinner and loadfinish keep
                        // their current values.
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                        loadfinish = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: if the first visible row is 13 and 8 rows are visible, lastItem is 20.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when the footer position (count) is the last visible row and
        // scrolling has come to rest. With nothing loaded, count is 0, so a visible footer at
        // position 0 triggers a load.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // This allows one page request at a time. It is set back to true at the end of a parsed
            // onSuccess or on a failure.
            if (loadfinish) {
                loadfinish = false;
                moreView.setVisibility(View.VISIBLE);
                // An empty list restarts from page 1 rather than asking for a page beyond data
                // that is not shown.
                if (datas.size() > 0) {
                    page++;
                } else {
                    page = 1;
                }
                getCrowdfundingListUrl();
            }
        }
    }


}
