/*
 * Shows a screen where the user picks a school from a server list, sorted into nearby and other
 * schools, with a search box that filters by name or by initials. onCreate registers a receiver
 * for "locationAction" broadcasts, starts LocationService and builds the UI. After 1200 ms it
 * fetches the schools into allDatas and splits them into data1 and data3 using the last
 * coordinates the receiver stored. Taps set the check flag on the shared School objects and
 * remember nowCheckSchool. The right bar button then either binds the school on the server and
 * opens StudentLoginActivity (logged in), or caches it and opens MenuActivity.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import dalvilor.asun.smoothly.adapter.SchoolListAdapter;
import dalvilor.asun.smoothly.adapter.SearchSchoolListAdapter;
import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.School;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.services.LocationService;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.Hanyu;
import dalvilor.asun.smoothly.utils.MyDataUtils;
import dalvilor.asun.smoothly.utils.StringUtils;
import dalvilor.asun.smoothly.utils.UIUtils;
import dalvilor.asun.smoothly.view.MyListView;

/**
 * 选择学校
 */
public class SchoolListActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * These views are null until ViewUtils.inject runs in onCreate, so nothing may touch them
     * before that call.
     */
    @ViewInject(R.id.bar_left_btn)
    private LinearLayout bar_left_btn;

    @ViewInject(R.id.bar_center_title)
    private TextView bar_center_title;

    @ViewInject(R.id.bar_right_tv_btn)
    private TextView bar_right_tv_btn;

    @ViewInject(R.id.school_search)
    private EditText school_search;

    @ViewInject(R.id.near_school_tv)
    private TextView near_school_tv;//定位学校标题

    @ViewInject(R.id.other_school_tv)
    private TextView other_school_tv;//其他学校标题

    @ViewInject(R.id.listviews)
    private LinearLayout listviews;

    @ViewInject(R.id.issue_searchListview)
    private MyListView issue_searchListview;

    @ViewInject(R.id.issue_locationListview)
    private MyListView issue_locationListview;

    @ViewInject(R.id.issue_otherListview)
    private MyListView issue_otherListview;


    /**
     * Last school tapped in any of the three lists; stays null until a tap, and onClick refuses to
     * continue while it is null.
     */
    School nowCheckSchool;
    /**
     * Both coordinates start at 0 and only the receiver changes them; getSchoolDatas reads 0 in
     * either one as having no location fix yet.
     */
    private double Longitude = 0;//经度 当前位置
    private double Latituda = 0;//纬度 当前位置
    /**
     * Compared against the result of MyDataUtils.getDistance; a school at or below this value goes
     * to the nearby list.
     */
    private final static int LOCATIN_METER = 10000;//10KM
    /**
     * allDatas, sData, data1 and data3 hold references to the same School objects, so a setCheck
     * through one list is seen through the others and by every adapter.
     */
    List<School> allDatas = new ArrayList<School>();//学习的所有数据源
    List<School> sData = new ArrayList<School>();//搜索的数据源
    List<School> data1 = new ArrayList<School>();//附近的数据源
    List<School> data3 = new ArrayList<School>();//其他的数据源
    SearchSchoolListAdapter sAdapter;//搜索适配器
    SchoolListAdapter adapter1;//附近适配器
    SchoolListAdapter adapter3;//其他适配器

    /**
     * Only stores the coordinates; it does not re-split the lists, so a fix that arrives after
     * getSchoolDatas has run does not move any school.
     */
    private BroadcastReceiver locationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so the check just guards against anything
            // else reaching the receiver.
            if (intent.getAction().equals("locationAction")) {
                Longitude = intent.getDoubleExtra("Longitude", 0);//经度
                Latituda = intent.getDoubleExtra("Latitude", 0);//纬度
                Log.v("asum", "经度 " + Longitude);
                Log.v("asum", "纬度 " + Latituda);
            }
        }
    };

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // Registered in onCreate before LocationService is started, so a broadcast sent right
        // after the service starts can already be received.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("locationAction");
        registerReceiver(locationBroadcastReceiver, myIntentFilter);
    }

    /**
     * 注销广播
     */
    public void unRegisterBoradcastReceiver() {
        // Must pair with the single registration in onCreate; Android throws
        // IllegalArgumentException if a receiver that is not registered is unregistered.
        unregisterReceiver(locationBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still open from a pending request when the screen goes away.
        DialogHandlerServer.closeProgressDialog();
        unRegisterBoradcastReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asum_st_school);
        //注册广播
        registerBoradcastReceiver();
        // Runs after setContentView because the injected views are looked up in that layout.
        ViewUtils.inject(this);
        // Closed by the callbacks of getSchoolDatas, whether the request succeeds, fails or
        // returns bad JSON.
        DialogHandlerServer.showProgressDialog(this, "正在获取学校...");
        //初始化定位
        //调用服务启动定位程序
        Intent intent = new Intent();
        intent.setClass(this, LocationService.class);
        startService(intent);
        initUi();
    }

    private void initUi() {
        bar_center_title.setVisibility(View.VISIBLE);
        bar_center_title.setText("选择学校");
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setOnClickListener(this);
        bar_right_tv_btn.setVisibility(View.VISIBLE);
        // The login state picks both the button label here and the branch onClick later takes.
        if (StringUtils.isLogin(context)) {
            bar_right_tv_btn.setText("下一步");
        } else {
            bar_right_tv_btn.setText("去逛逛");
        }
        bar_right_tv_btn.setOnClickListener(this);
        //初始化适配器
        sAdapter = new SearchSchoolListAdapter(context, sData);
        adapter1 = new SchoolListAdapter(context, data1);
        adapter3 = new SchoolListAdapter(context, data3);
        issue_searchListview.setAdapter(sAdapter);
        issue_locationListview.setAdapter(adapter1);
        issue_otherListview.setAdapter(adapter3);
        //附近学校点击
        issue_locationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // Marks only the tapped row and clears every other row in both data1 and data3, so
                // at most one school across the two lists is checked. Example: tapping the third
                // of four nearby rows leaves data1 flags 0,0,1,0 and all data3 flags 0.
                nowCheckSchool = data1.get((int) id);

                for (int i = 0; i < data1.size(); i++) {
                    if (i == (int) id) {
                        data1.get(i).setCheck(1);
                    } else {
                        data1.get(i).setCheck(0);
                    }

                }
                //刷新其他学校
                for (int i = 0; i < data3.size(); i++) {
                    data3.get(i).setCheck(0);
                }
                adapter1.notifyDataSetChanged();
                adapter3.notifyDataSetChanged();
            }
        });
        //其他学校点击
        issue_otherListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // Mirror of the nearby handler: the tapped row in data3 becomes the only checked
                // school, and all of data1 is cleared.
                nowCheckSchool = data3.get((int) id);

                for (int i = 0; i < data3.size(); i++) {
                    if (i == (int) id) {
                        data3.get(i).setCheck(1);
                    } else {
                        data3.get(i).setCheck(0);
                    }
                }
                //刷新附近
                for (int i = 0; i < data1.size(); i++) {
                    data1.get(i).setCheck(0);
                }
                adapter1.notifyDataSetChanged();
                adapter3.notifyDataSetChanged();
            }
        });
        //搜索学校点击
        issue_searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // Clears flags only inside sData; getData has already reset every flag in allDatas
                // when the results were built.
                nowCheckSchool = sData.get((int) id);

                for (int i = 0; i < sData.size(); i++) {
                    if (i == (int) id) {
                        sData.get(i).setCheck(1);
                    } else {
                        sData.get(i).setCheck(0);
                    }

                }
                sAdapter.notifyDataSetChanged();
            }
        });
        // Attaches the search watcher before the schools are loaded; typing earlier searches an
        // empty allDatas and finds nothing.
        set_eSearch_TextChanged();
        // The 1200 ms delay gives LocationService time to broadcast a fix before the split; if
        // none has arrived, every school lands in the other list.
        UIUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //请求学校数据
                getSchoolDatas();
            }
        }, 1200);

    }

    /**
     * 加载学校数据
     */
    private void getSchoolDatas() {
        RequestParams params = new RequestParams();
        // Sends an empty name with the request.
        params.put("name", "");

        HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/GetSchoolList", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                        DialogHandlerServer.closeProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Forwards the string-body failure to the JSON failure handler, so both
                        // kinds show the same toast and close the dialog.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {

                            /*** 判断json是否异常 **/
                            int status = response.getInt("status");
                            // Success needs both status 0 and data.state true; otherwise
                            // data.value is shown as the message.
                            JSONObject Root = response.getJSONObject("data");
                            boolean state = Root.getBoolean("state");

                            if (status == 0 && state) {
                                JSONObject data = Root.getJSONObject("value");
                                JSONArray myListSchoolArray = data.getJSONArray("myListSchool");
                                for (int i = 0; i < myListSchoolArray.length(); i++) {
                                    // Each element must carry Name, ID, Lng, Lat and Lua; a
                                    // missing key throws JSONException, ends the loop, and leaves
                                    // the schools added so far in allDatas without any split into
                                    // data1 and data3.
                                    JSONObject myListSchoolObject = myListSchoolArray.getJSONObject(i);

                                    String Name = myListSchoolObject.getString("Name");
                                    String ID = myListSchoolObject.getString("ID");


                                    double Lng = myListSchoolObject.getDouble("Lng");
                                    double Lat = myListSchoolObject.getDouble("Lat");
                                    String Lua = myListSchoolObject.getString("Lua");
                                    School school = new School();
                                    school.setName(Name);
                                    school.setID(ID);
                                    school.setLat(Lat);
                                    school.setLng(Lng);
                                    school.setLua(Lua);
                                    school.setCheck(0);
                                    allDatas.add(school);


                                }
                                if (allDatas.size() > 0) {
                                    listviews.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < allDatas.size(); i++) {
                                        double lat1 = allDatas.get(i).getLat();
                                        double lng1 = allDatas.get(i).getLng();
                                        // The default of 20000 exceeds LOCATIN_METER, so without a
                                        // fix a school goes to data3. Example: with no fix, 20000
                                        // > 10000 puts it in data3; with a fix and a getDistance
                                        // result of 3500 it goes to data1.
                                        double distance = 20000.0;
                                        if (Latituda != 0 && Longitude != 0) {
                                            distance = MyDataUtils.getDistance(lat1, lng1, Latituda, Longitude);
                                        }
                                        if (distance <= LOCATIN_METER) {
                                            data1.add(allDatas.get(i));
                                        } else {
                                            data3.add(allDatas.get(i));
                                        }
                                    }


                                }

                                // An empty group hides both its title and its list, so no bare
                                // header is shown.
                                if (data1.size() == 0) {
                                    near_school_tv.setVisibility(View.GONE);
                                    issue_locationListview.setVisibility(View.GONE);
                                } else {
                                    near_school_tv.setVisibility(View.VISIBLE);
                                }
                                if (data3.size() == 0) {
                                    other_school_tv.setVisibility(View.GONE);
                                    issue_otherListview.setVisibility(View.GONE);
                                } else {
                                    other_school_tv.setVisibility(View.VISIBLE);
                                }


                                adapter1.notifyDataSetChanged();
                                adapter3.notifyDataSetChanged();


                            } else {
                                showMsg(Root.getString("value"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success and after a JSON error; the onFailure handlers close
                        // the dialog themselves.
                        DialogHandlerServer.closeProgressDialog();
                    }
                }
        );
    }

    /**
     * 设置学校
     */
    private void setSchool(final School school) {

        final String ID = school.getID();
        // An empty ID skips the request, so the dialog opened in onClick has to be closed here.
        if (StringUtils.isEmpty(ID)) {
            showMsg("无法绑定该学校");
            DialogHandlerServer.closeProgressDialog();
        } else {
            RequestParams params = new RequestParams();
            params.put("id", ID);

            HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/SetUserSchool", params,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                            DialogHandlerServer.closeProgressDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                /*** 判断json是否异常 **/
                                int status = response.getInt("status");
                                // Status -1 means the token has expired. The method logs in again
                                // and retries with the same school only if that login succeeds.
                                // The progress dialog stays open until the retry finishes; a
                                // failed login closes it.
                                if (status == -1) {// TOKEN失效
                                    DataService.loginForOverTime(context,
                                            new DataService.LoginListener() {

                                                @Override
                                                public void loginSuccess(
                                                        boolean isSuccess) {
                                                    if (isSuccess) {
                                                        setSchool(school);

                                                    } else {
                                                        DialogHandlerServer.closeProgressDialog();
                                                        showMsg("登录已过期，请重新登录");
                                                    }
                                                }

                                            });
                                    // Stops handling this response; the retry started above
                                    // produces its own response.
                                    return;
                                }
                                JSONObject Root = response.getJSONObject("data");
                                boolean state = Root.getBoolean("state");

                                // Only status 0 with data.state true counts as a successful
                                // binding; any other pair shows data.value.
                                if (status == 0 && state) {
                                    DialogHandlerServer.closeProgressDialog();
                                    JSONObject data = Root.getJSONObject("value");
                                    final String chatroomid = data.getString("chatroomid");
                                    // 保存信息
                                    CacheUtils.putString(context, "SchoolName", school.getName());
                                    CacheUtils.putString(context, "SchoolID", school.getID());
                                    CacheUtils.putString(context, "SchoolChatNo", chatroomid);
                                    Intent intent = new Intent(SchoolListActivity.this, StudentLoginActivity.class);
                                    intent.putExtra("lua", school.getLua());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                } else {
                                    //绑定学校失败
                                    DialogHandlerServer.closeProgressDialog();
                                    showMsg(Root.getString("value"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed response closes the dialog and shows a generic error
                                // instead of leaving the spinner up.
                                DialogHandlerServer.closeProgressDialog();
                                showMsg("服务器数据异常");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }
                    });

        }
    }

    /**
     * 搜索框发生改变的响应事件
     */
    private void set_eSearch_TextChanged() {
        int inputType = InputType.TYPE_CLASS_TEXT;
        inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        // Combines plain text with the cap-characters and no-suggestions flags; case matters for
        // the direct name match in contains, while the initials match ignores case.
        school_search.setInputType(inputType);

        school_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // 1) 文本变化前的(int)文本位置-2) 删除前(int)几个-3)新增(int)几个

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                // 1) 文本变化前的(int)文本位置-2) 将要删除(int)几个-3)后面新增(int)几个

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // 有输入时显示搜索列表，否则显示学校列表
                if (arg0.length() == 0) {
                    listviews.setVisibility(View.VISIBLE);
                    issue_searchListview.setVisibility(View.GONE);
                } else {
                    listviews.setVisibility(View.GONE);
                    issue_searchListview.setVisibility(View.VISIBLE);
                }

                CharSequence search = "";
                // search is always empty, so this just checks that the box has text; clearing the
                // box does not run getData, and sData keeps its last results, hidden.
                if (arg0.length() - search.length() > 0) {
                    UIUtils.runInMainThread(new Runnable() {

                        @Override
                        public void run() {
                            getData();
                        }
                    });

                }

            }
        });

    }

    /**
     * 获取数据》》搜索
     */
    protected void getData() {
        // Rebuilds sData from allDatas on every text change and clears every school's check flag;
        // because the objects are shared, this also clears the marks shown in the nearby and other
        // lists.
        String data = school_search.getText().toString();
        sData.clear();
        for (int i = 0; i < allDatas.size(); i++) {
            allDatas.get(i).setCheck(0);
        }

        for (int i = 0; i < allDatas.size(); i++) {
            String name = allDatas.get(i).getName();
            boolean flag = contains(name, data);
            // The contains check keeps a school from being added to sData twice.
            if (flag && !sData.contains(allDatas.get(i))) {
                sData.add(allDatas.get(i));
            }
        }
        sAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索的包含规则
     *
     * @param organName
     * @param data
     * @return true 包含
     */
    private boolean contains(String organName, String data) {
        // A name matches if it contains the query exactly as typed, or if its initials string
        // contains the query ignoring case. Example: the name "第一中学" matches the query "一中"
        // through the direct substring test.
        boolean result = false;
        Hanyu hanyu = new Hanyu();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < organName.length(); i++) {
            String formatC = hanyu.getStringPinYin(organName.substring(i, i
                    + 1));
            // Characters for which getStringPinYin returns null add nothing, so the initials
            // string can be shorter than the name.
            if (formatC == null)
                continue;
            // Only the first character of each converted piece is kept, building the initials
            // string.
            sb.append(formatC.substring(0, 1));
        }
        String initialName = sb.toString();
        if (organName.contains(data)
                || initialName.toLowerCase().contains(data.toLowerCase())) {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_btn:
                finish();
                break;
            case R.id.bar_right_tv_btn:
                // A school must be selected first; otherwise only a prompt is shown.
                if (nowCheckSchool != null) {
                    // Logged in: bind the school on the server, which opens StudentLoginActivity
                    // on success. Not logged in: store only ID and name locally and go to
                    // MenuActivity.
                    if (StringUtils.isLogin(context)) {
                        DialogHandlerServer.showProgressDialog(this, "正在绑定学校...");
                        //绑定学校
                        setSchool(nowCheckSchool);
                    } else {
                        String Name = nowCheckSchool.getName();
                        String ID = nowCheckSchool.getID();
                        CacheUtils.putString(context, "SchoolID", ID);
                        CacheUtils.putString(context, "SchoolName", Name);
                        forwardRight(MenuActivity.class);
                        commingFinish();

                    }
                } else {
                    showMsg("请选择学校");
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key-down Back event finishes the screen and is consumed; every other key event,
        // including Back's key-up, goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else
            return super.dispatchKeyEvent(event);
    }

}
