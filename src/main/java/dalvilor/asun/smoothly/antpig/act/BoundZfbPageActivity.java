/*
 * Lets the user bind a payment account. onClick reads an account and a real name, checks that both
 * are filled in, opens a progress dialog and hands them to boundZhifubao, which posts them to the
 * server. The JSON reply decides what happens next. Status -1 calls DataService.loginForOverTime
 * and resends the request. Status 0 with data.state true caches the account under "ZhiFuBao" and
 * closes the screen. Any other reply shows the server's data.value text. The dialog opened in
 * onClick is closed by the reply handlers, and again in onDestroy.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;

public class BoundZfbPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The view fields below are filled by ViewUtils.inject in onCreate, so they are null until
     * that call returns.
     */
    @ViewInject(R.id.bar_left_btn)
    private LinearLayout bar_left_btn;
    @ViewInject(R.id.bar_left_app_name_btn)
    private TextView bar_left_app_name_btn;
    @ViewInject(R.id.bar_right_one_icon)
    private ImageView bar_right_one_icon;
    @ViewInject(R.id.zfb_count_et)
    EditText zfb_count_et;
    @ViewInject(R.id.zfb_name_et)
    EditText zfb_name_et;

    @ViewInject(R.id.submmit_btn)
    TextView submmit_btn;//提交

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bound_zfb_page_layout);

        // Must run after setContentView, because injection looks up these ids in the inflated
        // layout, and initUI uses the fields it fills.
        ViewUtils.inject(this);

        initUI();
    }

    private void initUI() {
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_app_name_btn.setVisibility(View.VISIBLE);

        // Only the back button and submit are wired to onClick; the right-hand icon is injected
        // but not touched here.
        bar_left_btn.setOnClickListener(this);
        submmit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_left_btn:
                finish();
                break;
            case R.id.submmit_btn:
                // Both inputs are trimmed, so a value made only of spaces counts as empty.
                String zfbCount = zfb_count_et.getText().toString().trim();
                String name = zfb_name_et.getText().toString().trim();
                // The name is checked first, so when both fields are blank the user sees only the
                // name prompt.
                if(name.equals("")){
                    showMsg("请填写您的真实姓名");
                    return;
                }
                if(zfbCount.equals("")){
                    showMsg("请填写支付宝帐号");
                    return;
                }
                // The dialog opens before the request. The re-login branch in boundZhifubao keeps
                // it open across the retry, and the retried request's handlers close it.
                DialogHandlerServer.showProgressDialog(context, "正在绑定支付宝...");
                boundZhifubao(zfbCount,name);
                break;
        }
    }

    /**
     * 绑定支付宝账号
     * @param payCode  账号
     * @param name     姓名
     */
    public void boundZhifubao(final String payCode, final String name) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", name);
        requestParams.put("payCode", payCode);

        // The reply is handled asynchronously by the JsonHttpResponseHandler below, not inside
        // this method call.
        HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/AddPayCode", requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT)
                                .show();
                        DialogHandlerServer.closeProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Replies whose body is not JSON arrive here. The (JSONObject) null cast
                        // selects the JSON overload, so they get the same toast-and-close handling
                        // instead of calling this method again.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // status 0 成功 -1 登录过期
                            int status = response.getInt("status");

                            // Status -1 means the session expired. After a successful re-login the
                            // same request is resent with the captured payCode and name. If
                            // re-login fails, the dialog closes with a message.
                            if (status == -1) {
                                //登录过期，重新登录
                                DataService
                                        .loginForOverTime(
                                                context,
                                                new DataService.LoginListener() {
                                                    @Override
                                                    public void loginSuccess(
                                                            boolean success) {
                                                        if (success) {
                                                            boundZhifubao(payCode, name);
                                                        } else {
                                                            DialogHandlerServer.closeProgressDialog();
                                                            showMsg("登录已过期，请重新登录");
                                                        }
                                                    }
                                                });
                            } else {
                                // 具体的实现
                                JSONObject JSONdata = response.getJSONObject("data");
                                // getJSONObject and getBoolean throw JSONException when data or
                                // state is missing, and that exception is handled by the catch
                                // below.
                                boolean state = JSONdata
                                        .getBoolean("state");
                                // Success needs both status 0 and state true. For example, status
                                // 0 with state false falls to the else branch and shows
                                // data.value.
                                if (status == 0 && state) {
                                    DialogHandlerServer.closeProgressDialog();
                                    showMsg("支付宝已绑定");
                                    // The account is cached only after the server confirms the
                                    // binding, just before the screen closes.
                                    CacheUtils.putString(context, "ZhiFuBao",payCode);
                                    finish();
                                } else {
                                    //返回错误信息
                                    String message = JSONdata.getString("value");
                                    showMsg(message);
                                    DialogHandlerServer.closeProgressDialog();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing or mistyped field anywhere in the reply ends here with a
                            // generic server-data message, and the dialog is closed.
                            showMsg("服务器数据异常");
                            DialogHandlerServer.closeProgressDialog();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here stops the dialog from outliving the screen if the user leaves while a
        // request is still pending.
        DialogHandlerServer.closeProgressDialog();
    }

}
