/*
 * Changes the user's phone number in two steps. Tapping the code label asks DataService.getCode to
 * send a verification code to the entered number. The right-hand title button then posts the
 * number and code through changePhone. Each step checks the number is 11 characters long and opens
 * a progress dialog before sending. On success the new number is cached under "TelPhone" and the
 * screen closes. An expired session triggers a re-login and a resend, and any other rejection
 * shows the server's data.value text.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class EditTelPhoneActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.bar_left_btn)
    private LinearLayout bar_left_btn;
    @ViewInject(R.id.bar_right_tv_btn)
    private TextView bar_right_tv_btn;
    @ViewInject(R.id.cphnoe_phone)
    private EditText cphnoe_phone;
    @ViewInject(R.id.cphone_authcode)
    private EditText cphone_authcode;
    @ViewInject(R.id.cphone_authcode_time)
    private TextView cphone_authcode_time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asum_st_cphone);

        // Must follow setContentView so the ids resolve in the inflated layout; unitTitle uses the
        // injected fields.
        ViewUtils.inject(this);

        unitTitle();
    }

    /**
     * Wires the back button, the right-hand button (whose label is set here) and the code label to
     * onClick.
     */
    private void unitTitle() {
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_right_tv_btn.setVisibility(View.VISIBLE);

        bar_left_btn.setOnClickListener(this);
        bar_right_tv_btn.setOnClickListener(this);
        bar_right_tv_btn.setText("完成");

        cphone_authcode_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_left_btn:
                finish();
                break;
            case R.id.cphone_authcode_time:
                // This number is not trimmed, so surrounding spaces count toward the 11-character
                // check, unlike the submit path below.
                String cphone = cphnoe_phone.getText().toString();
                // Only the length is checked, not the characters. For example, any 11-character
                // input passes, while a 10-digit number is rejected.
                if (cphone.equals("") || cphone.length() != 11) {
                    showMsg("请输入有效的手机号码");
                    return;
                }
                DialogHandlerServer.showProgressDialog(
                        EditTelPhoneActivity.this, "获取验证码...");
                // The code label view is passed to getCode along with the number and the endpoint
                // URL.
                DataService
                        .getCode(context,
                                "https://203.0.113.10:806/AntWithPig/User/SendValidCode", cphone,cphone_authcode_time);
                break;
            case R.id.bar_right_tv_btn:
                final String phone = cphnoe_phone.getText().toString().trim();
                final String validCode = cphone_authcode.getText().toString().trim();
                // Requires a trimmed 11-character number and a non-empty code before the dialog
                // opens.
                if (phone.equals("") || phone.length() != 11 || validCode.equals("")){
                    showMsg("请将信息填写完整");
                    return;
                }
                DialogHandlerServer.showProgressDialog(EditTelPhoneActivity.this, "正在更换手机号...");
                changePhone(phone, validCode);
                break;
        }
    }

    /**
     * 更换手机号
     */
    protected void changePhone(final String phone, final String validCode) {
        // phone and validCode are final so the re-login callback below can resend the same pair.
        RequestParams params = new RequestParams();
        params.put("newPhone", phone);
        params.put("validCode", validCode);

        HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/User/ChangePhone", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                        DialogHandlerServer.closeProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // status 0 成功 -1 登录过期
                            int status = response.getInt("status");

                            if (status == -1) {
                                // 登录过期，重新登录
                                DataService.loginForOverTime(context,
                                        new DataService.LoginListener() {
                                            @Override
                                            public void loginSuccess(boolean success) {
                                                if (success) {
                                                    // Retries with the same number and code after a
                                                    // successful re-login, while the dialog from onClick
                                                    // stays open.
                                                    changePhone(phone, validCode);
                                                }
                                            }
                                        });
                            } else {
                                // 具体的实现
                                JSONObject JSONdata = response.getJSONObject("data");
                                boolean state = JSONdata.getBoolean("state");
                                // Both status 0 and state true are required; any other combination
                                // shows the server's data.value message.
                                if (status == 0 && state) {
                                    DialogHandlerServer.closeProgressDialog();
                                    showMsg("手机号码修改成功");
                                    //将手机号缓存起来
                                    CacheUtils.putString(EditTelPhoneActivity.this,"TelPhone", phone);
                                    finish();
                                } else {
                                    String message = JSONdata.getString("value");
                                    showMsg(message);
                                    DialogHandlerServer.closeProgressDialog();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the progress dialog from outliving the screen if the user leaves while a request
        // is pending.
        DialogHandlerServer.closeProgressDialog();
    }
}
