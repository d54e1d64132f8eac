/*
 * Lets the user set a wallet payment password by entering an email, typing the new password twice
 * and a verification code, then submitting. Each password field has its own row of six dot icons
 * that mirrors how many characters are typed. onCreate inflates the layout, injects the annotated
 * views and wires listeners in InitUi. onClick either closes the screen, requests a code, or
 * checks the four inputs in a fixed order before setPayPasswordUrl sends them. The response
 * handler closes the progress dialog opened in onClick; on success it flags the wallet index page
 * for refresh, caches a flag and finishes.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 设置支付密码
 */
public class WalletSetPayPasswordActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.bar_left_btn)
    private LinearLayout bar_left_btn;

    @ViewInject(R.id.bar_center_title)
    private TextView bar_center_title;

    @ViewInject(R.id.bar_right_tv_btn)
    private TextView bar_right_tv_btn;

    /**
     * Email input, read only when the submit button is pressed.
     */
    @ViewInject(R.id.set_email_et)
    private EditText set_email_et;

    /**
     * First password entry; mTextWatcher1 turns its length into the visibility of password_icon11
     * to password_icon16.
     */
    @ViewInject(R.id.number_et1)
    private EditText number_et1;

    /**
     * Repeat password entry; mTextWatcher2 turns its length into the visibility of password_icon21
     * to password_icon26.
     */
    @ViewInject(R.id.number_et2)
    private EditText number_et2;

    /**
     * Verification code input, required before a submit request is sent.
     */
    @ViewInject(R.id.set_code_et)
    private EditText set_code_et;

    /**
     * First of the six dot icons for number_et1; the n-th icon is visible once at least n
     * characters are typed.
     */
    @ViewInject(R.id.password_icon11)
    private ImageView password_icon11;

    @ViewInject(R.id.password_icon12)
    private ImageView password_icon12;

    @ViewInject(R.id.password_icon13)
    private ImageView password_icon13;

    @ViewInject(R.id.password_icon14)
    private ImageView password_icon14;

    @ViewInject(R.id.password_icon15)
    private ImageView password_icon15;

    @ViewInject(R.id.password_icon16)
    private ImageView password_icon16;

    /**
     * First of the six dot icons for number_et2, driven the same way as the row above.
     */
    @ViewInject(R.id.password_icon21)
    private ImageView password_icon21;

    @ViewInject(R.id.password_icon22)
    private ImageView password_icon22;

    @ViewInject(R.id.password_icon23)
    private ImageView password_icon23;

    @ViewInject(R.id.password_icon24)
    private ImageView password_icon24;

    @ViewInject(R.id.password_icon25)
    private ImageView password_icon25;

    @ViewInject(R.id.password_icon26)
    private ImageView password_icon26;

    /**
     * Frame around number_et1; its background is swapped by the focus listener set in InitUi.
     */
    @ViewInject(R.id.input_style_kk1)
    private LinearLayout input_style_kk1;

    @ViewInject(R.id.input_style_kk2)
    private LinearLayout input_style_kk2;
    /**
     * Tapping this view requests a verification code; the view itself is also handed to
     * DataService.getCode.
     */
    @ViewInject(R.id.set_code_authcode_time)
    private TextView set_code_authcode_time;

    /**
     * The order matters: setContentView must inflate the layout before ViewUtils.inject looks up
     * the annotated ids, and InitUi must run after injection or every view field would still be
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_set_paypassword_layout);
        ViewUtils.inject(this);
        InitUi();
    }

    /**
     * Sets up the title bar and registers the click, text and focus listeners; it touches injected
     * fields, so it must only run after injection.
     */
    private void InitUi(){
        bar_center_title.setVisibility(View.VISIBLE);
        bar_left_btn.setVisibility(View.VISIBLE);
        bar_left_btn.setOnClickListener(this);
        bar_center_title.setText("设置支付密码");
        bar_right_tv_btn.setVisibility(View.VISIBLE);
        bar_right_tv_btn.setOnClickListener(this);
        bar_right_tv_btn.setText("提交");
        // The code-request view shares this activity's onClick, which tells it apart by id.
        set_code_authcode_time.setOnClickListener(this);

        // Both watchers are field initializers, so they already exist when they are registered
        // here.
        number_et1.addTextChangedListener(mTextWatcher1);
        number_et2.addTextChangedListener(mTextWatcher2);

        // The frame gets the focused drawable while its field has focus and the plain drawable
        // once focus leaves.
        number_et1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    input_style_kk1.setBackgroundResource(R.drawable.passwrod_input_foc_kk_background);
                }else{
                    input_style_kk1.setBackgroundResource(R.drawable.passwrod_input_kk_background);
                }
            }
        });

        number_et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    input_style_kk2.setBackgroundResource(R.drawable.passwrod_input_foc_kk_background);
                }else{
                    input_style_kk2.setBackgroundResource(R.drawable.passwrod_input_kk_background);
                }
            }
        });
    }



    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id: back closes the screen, the right title button
        // submits, the code view requests a code.
        switch (view.getId()){
            case R.id.bar_left_btn:
                finish();
                break;

            case R.id.bar_right_tv_btn:
                // All four inputs are trimmed, so whitespace-only input counts as empty and
                // surrounding spaces are dropped before the two passwords are compared.
                String email = set_email_et.getText().toString().trim();
                String newPayPassworOne = number_et1.getText().toString().trim();
                String newPayPassworTwo = number_et2.getText().toString().trim();
                String code = set_code_et.getText().toString().trim();

                // Checks run in a fixed order: email, both passwords present, passwords equal,
                // code present. Only the first failure is reported and nothing is sent. Example: a
                // filled email, "123456" and "123465", and an empty code show the mismatch
                // message, not the code message.
                if(!email.equals("")){
                    if(!newPayPassworOne.equals("") && !newPayPassworTwo.equals("")){
                        if(newPayPassworOne.equals(newPayPassworTwo)){
                            if(!code.equals("")){
                                // The dialog opened here is closed by every callback of the
                                // response handler in setPayPasswordUrl.
                                DialogHandlerServer.showProgressDialog(context,"正在设置支付密码...");
                                // Only the first password is sent; at this point it equals the
                                // second.
                                setPayPasswordUrl(email,newPayPassworOne,code);
                            }else{
                                showMsg("请输入验证码");
                            }
                        }else{
                            showMsg("两次输入的支付密码不一致,请重新输入！");
                        }
                    }else{
                        showMsg("请输入密码");
                    }
                }else{
                    showMsg("请输入Email");
                }

                break;

            case R.id.set_code_authcode_time:
                // Shows a progress dialog before the code request is issued.
                DialogHandlerServer.showProgressDialog(this,"获取验证码...");
                DataService.getCode(context,"https://203.0.113.10:806/AntWithPig/Wallet/sendSetPayPassValidCode",null,set_code_authcode_time);
                break;

        }
    }


    /**
     * Updates row 1 of the dot icons on every edit of number_et1.
     */
    TextWatcher mTextWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the whole new text, so its length is the current digit count after
            // typing or deleting.
            updatePointShow(1,s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher mTextWatcher2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Same as mTextWatcher1, but for row 2 and number_et2.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updatePointShow(2,s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Shows the first lcount icons of row num and hides the rest. Example: num 1, lcount 3 makes
     * icons 11, 12 and 13 visible and 14 to 16 invisible. A length above 6 or a num other than 1
     * or 2 matches no case and changes no icon. INVISIBLE keeps each icon's layout space, so
     * visible dots do not shift position.
     */
    private void updatePointShow(int num,int lcount){

        switch (num){
            case 1:

                switch (lcount){
                    case 0:
                        password_icon11.setVisibility(View.INVISIBLE);
                        password_icon12.setVisibility(View.INVISIBLE);
                        password_icon13.setVisibility(View.INVISIBLE);
                        password_icon14.setVisibility(View.INVISIBLE);
                        password_icon15.setVisibility(View.INVISIBLE);
                        password_icon16.setVisibility(View.INVISIBLE);
                        break;

                    case 1:
                        password_icon11.setVisibility(View.VISIBLE);
                        password_icon12.setVisibility(View.INVISIBLE);
                        password_icon13.setVisibility(View.INVISIBLE);
                        password_icon14.setVisibility(View.INVISIBLE);
                        password_icon15.setVisibility(View.INVISIBLE);
                        password_icon16.setVisibility(View.INVISIBLE);
                        break;

                    case 2:
                        password_icon11.setVisibility(View.VISIBLE);
                        password_icon12.setVisibility(View.VISIBLE);
                        password_icon13.setVisibility(View.INVISIBLE);
                        password_icon14.setVisibility(View.INVISIBLE);
                        password_icon15.setVisibility(View.INVISIBLE);
                        password_icon16.setVisibility(View.INVISIBLE);
                        break;

                    case 3:
                        password_icon11.setVisibility(View.VISIBLE);
                        password_icon12.setVisibility(View.VISIBLE);
                        password_icon13.setVisibility(View.VISIBLE);
                        password_icon14.setVisibility(View.INVISIBLE);
                        password_icon15.setVisibility(View.INVISIBLE);
                        password_icon16.setVisibility(View.INVISIBLE);
                        break;

                    case 4:
                        password_icon11.setVisibility(View.VISIBLE);
                        password_icon12.setVisibility(View.VISIBLE);
                        password_icon13.setVisibility(View.VISIBLE);
                        password_icon14.setVisibility(View.VISIBLE);
                        password_icon15.setVisibility(View.INVISIBLE);
                        password_icon16.setVisibility(View.INVISIBLE);
                        break;

                    case 5:
                        password_icon11.setVisibility(View.VISIBLE);
                        password_icon12.setVisibility(View.VISIBLE);
                        password_icon13.setVisibility(View.VISIBLE);
                        password_icon14.setVisibility(View.VISIBLE);
                        password_icon15.setVisibility(View.VISIBLE);
                        password_icon16.setVisibility(View.INVISIBLE);
                        break;

                    case 6:
                        password_icon11.setVisibility(View.VISIBLE);
                        password_icon12.setVisibility(View.VISIBLE);
                        password_icon13.setVisibility(View.VISIBLE);
                        password_icon14.setVisibility(View.VISIBLE);
                        password_icon15.setVisibility(View.VISIBLE);
                        password_icon16.setVisibility(View.VISIBLE);
                        break;
                }

                break;

            // Row 2 repeats the row 1 mapping for password_icon21 to password_icon26.
            case 2:
                switch (lcount){
                    case 0:
                        password_icon21.setVisibility(View.INVISIBLE);
                        password_icon22.setVisibility(View.INVISIBLE);
                        password_icon23.setVisibility(View.INVISIBLE);
                        password_icon24.setVisibility(View.INVISIBLE);
                        password_icon25.setVisibility(View.INVISIBLE);
                        password_icon26.setVisibility(View.INVISIBLE);
                        break;

                    case 1:
                        password_icon21.setVisibility(View.VISIBLE);
                        password_icon22.setVisibility(View.INVISIBLE);
                        password_icon23.setVisibility(View.INVISIBLE);
                        password_icon24.setVisibility(View.INVISIBLE);
                        password_icon25.setVisibility(View.INVISIBLE);
                        password_icon26.setVisibility(View.INVISIBLE);
                        break;

                    case 2:
                        password_icon21.setVisibility(View.VISIBLE);
                        password_icon22.setVisibility(View.VISIBLE);
                        password_icon23.setVisibility(View.INVISIBLE);
                        password_icon24.setVisibility(View.INVISIBLE);
                        password_icon25.setVisibility(View.INVISIBLE);
                        password_icon26.setVisibility(View.INVISIBLE);
                        break;

                    case 3:
                        password_icon21.setVisibility(View.VISIBLE);
                        password_icon22.setVisibility(View.VISIBLE);
                        password_icon23.setVisibility(View.VISIBLE);
                        password_icon24.setVisibility(View.INVISIBLE);
                        password_icon25.setVisibility(View.INVISIBLE);
                        password_icon26.setVisibility(View.INVISIBLE);
                        break;

                    case 4:
                        password_icon21.setVisibility(View.VISIBLE);
                        password_icon22.setVisibility(View.VISIBLE);
                        password_icon23.setVisibility(View.VISIBLE);
                        password_icon24.setVisibility(View.VISIBLE);
                        password_icon25.setVisibility(View.INVISIBLE);
                        password_icon26.setVisibility(View.INVISIBLE);
                        break;

                    case 5:
                        password_icon21.setVisibility(View.VISIBLE);
                        password_icon22.setVisibility(View.VISIBLE);
                        password_icon23.setVisibility(View.VISIBLE);
                        password_icon24.setVisibility(View.VISIBLE);
                        password_icon25.setVisibility(View.VISIBLE);
                        password_icon26.setVisibility(View.INVISIBLE);
                        break;

                    case 6:
                        password_icon21.setVisibility(View.VISIBLE);
                        password_icon22.setVisibility(View.VISIBLE);
                        password_icon23.setVisibility(View.VISIBLE);
                        password_icon24.setVisibility(View.VISIBLE);
                        password_icon25.setVisibility(View.VISIBLE);
                        password_icon26.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }

    }

    /**
     * 设置支付密码
     */
    public void setPayPasswordUrl(String email,String paypassword,String validcode){

        // The three values are sent under the keys email, paypassword and validcode.
        RequestParams params = new RequestParams();
        params.put("email",email);
        params.put("paypassword",paypassword);
        params.put("validcode",validcode);

        // HttpUtil.get receives "post" as its first argument, together with the URL, the
        // parameters and this handler.
        HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Wallet/setPayPassword", params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        Toast.makeText(WalletSetPayPasswordActivity.context,
                                "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                        DialogHandlerServer.closeProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure with a plain string body is routed to the JSON overload with a
                        // null body, so both failure paths show the same toast and close the
                        // dialog.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The dialog is closed before parsing, so it is gone even if reading the
                        // reply throws.
                        DialogHandlerServer.closeProgressDialog();
                        try {
                            // Success needs status 0 and data.state true. Example: status 0 with
                            // state false shows data.value and keeps the screen open. A missing
                            // key throws JSONException instead.
                            int status = response.getInt("status");
                            JSONObject dataObject = response.getJSONObject("data");
                            boolean state = dataObject.getBoolean("state");
                            if(status == 0 && state){
                                // Sets a static flag on WalletIndexActivity to true.
                                WalletIndexActivity.isRefreshPage = true;
                                showMsg("设置支付密码成功!");
                                // Caches true under the key BAlreadySetPassword.
                                CacheUtils.putBoolean(WalletSetPayPasswordActivity.context,"BAlreadySetPassword",true);
                                // Closes this screen, but only on the success branch.
                                finish();
                            }else{
                                showMsg(dataObject.getString("value"));
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only printed to the log and shows no message;
                            // the dialog was already closed above.
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}
