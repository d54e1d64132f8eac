/*
 * Lets the user pay for the item named by the intent's "ID" and "type" extras. On creation it
 * shows a progress dialog and posts the type and ID for payment parameters. A successful reply
 * fills the payment fields and shows the amount; a refused one shows the server's message and
 * leaves for the screen that matches the type. The wallet button opens a password window, the
 * other pay button passes every stored field to ZfbPayUtile.pay, and both the back key and the
 * back button cancel through forward().
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.pay.ZfbPayUtile;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * @function  支付页面，支持支付宝和钱包余额
 */
public class PayPageActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;

	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;

	@ViewInject(R.id.wallet_pay_btn)
	private LinearLayout wallet_pay_btn;

	@ViewInject(R.id.zfb_pay_btn)
	private LinearLayout zfb_pay_btn;

	@ViewInject(R.id.pay_money_tv)
	private TextView pay_money_tv;

	/**
	 * Static, so the last type read by getIntentData is shared by every instance; forward maps
	 * only 0, 1 and 2 to a screen, and any other value stays on this page.
	 */
	private static int payType = 0;
	/**
	 * The fields from partner to sign stay unset until requestPayParamsUrl succeeds; the pay
	 * button checks sign to tell whether they were filled.
	 */
	String releateID;
	String partner;
	String seller_id;
	String out_trade_no;
	String subject;
	String body;
	String total_fee;
	String notify_url;
	String service;
	String payment_type;
	String _input_charset;
	String it_b_pay;
	String show_url;
	
	String sign;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_page_layout);
		ViewUtils.inject(this);
		InitUi();
		getIntentData();
	}

	/**
	 * @function  获取上个页面的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		releateID = intent.getStringExtra("ID");
		payType = intent.getIntExtra("type", 0);

		DialogHandlerServer.showProgressDialog(context, "请稍等...");
		requestPayParamsUrl(payType, releateID);

	}

	private void InitUi() {

		bar_center_title.setVisibility(View.VISIBLE);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);

		bar_center_title.setText("选择支付方式");

		wallet_pay_btn.setOnClickListener(this);
		zfb_pay_btn.setOnClickListener(this);
	}
	
	/**
	 * Opens the screen for the current payType, passing "pageSelect" only for type 0, and finishes
	 * this page through commingFinish.
	 */
	private void forward(){
		if (payType == 0) {
			forwardRightHasData(AnpTaskManagerActivity.class,"pageSelect");
			commingFinish();
		} else if (payType == 1) {
			forwardRight(ClassicInfoManagerActivity.class);
			commingFinish();
		} else if (payType == 2) {
			forwardRight(AllTheChipsManagerActivity.class);
			commingFinish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn: {
			Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
			forward();
		}
			break;
		case R.id.wallet_pay_btn: {
			//弹出钱包支付窗口
			if (MyViewUtils.isSetPayPasswor(context)&&MyViewUtils.isBoundZfb2(context)) {
				if (!StringUtils.isEmpty(total_fee)) {
					DialogHandlerServer.showWindowForPayPasswordInput(context,payType, releateID,total_fee);
				}
			}
		}
			break;
		case R.id.zfb_pay_btn: {
			//调用支付宝支付
			if (!StringUtils.isEmpty(sign)) {
				ZfbPayUtile mZfbPayUtile = new ZfbPayUtile(context,payType);
				mZfbPayUtile.pay(sign, partner, seller_id, out_trade_no, subject, body, total_fee, notify_url, service, payment_type, _input_charset, it_b_pay, show_url);
			}else {
				showMsg("支付信息已过期");
				forward();
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * @function  请求支付所需的参数
	 * @param type
	 * @param releateID
	 */
	private void requestPayParamsUrl(int type, String releateID) {
		String httpType = "post";
		String url = "https://203.0.113.10:806/AntWithPig/Common/RequestPayParams";
		RequestParams params = new RequestParams();
		// The same type also decides which screen opens if the server refuses.
		params.put("type", type);
		params.put("releateID", releateID);
		HttpUtil.get(httpType, url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					JSONObject data = response.getJSONObject("data");

					boolean state = data.getBoolean("state");

					// Payment proceeds only when status is 0 and data.state is true; then
					// data.value is read as an object of parameters, otherwise as a message
					// string.
					if (status == 0 && state) {
						JSONObject value = data.getJSONObject("value");
						body = value.getString("body");
						subject = value.getString("subject");
						notify_url = value.getString("notify_url");
						out_trade_no = value.getString("out_trade_no");
						sign = value.getString("sign");
						_input_charset = value.getString("_input_charset");
						it_b_pay = value.getString("it_b_pay");
						total_fee = value.getString("total_fee");
						service = value.getString("service");
						seller_id = value.getString("seller_id");
						partner = value.getString("partner");
						payment_type = value.getString("payment_type");
						show_url = value.getString("show_url");

						pay_money_tv.setText(total_fee+"元");
						DialogHandlerServer.closeProgressDialog();
					} else {
						DialogHandlerServer.closeProgressDialog();
						String value = data.getString("value");
						Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
						// Same mapping as forward, but it uses the type argument rather than the
						// static field.
						if (type == 0) {
							forwardRightHasData(AnpTaskManagerActivity.class,"pageSelect");
							commingFinish();
						} else if (type == 1) {
							forwardRight(ClassicInfoManagerActivity.class);
							commingFinish();
						} else if (type == 2) {
							forwardRight(AllTheChipsManagerActivity.class);
							commingFinish();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Only the dialog is closed, so the fields stay unset and the pay button later
				// reports expired payment info.
				DialogHandlerServer.closeProgressDialog();
			}

		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key-down of back cancels like the title-bar button and is consumed, so the default
		// back handling never runs; key-up events still pass through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			
			Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
			forward();

			return true;
		}

		return super.dispatchKeyEvent(event);
	}
	
}
