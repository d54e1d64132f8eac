/*
 * Lets the user enter a wallet top-up amount and start payment. A text watcher keeps the amount to
 * at most two decimals and normalises a leading "." or "0". Tapping the right title button
 * validates the amount, shows a progress dialog, and after 500 ms posts the amount. A successful
 * reply provides payment fields that are passed, in a fixed argument order, to ZfbPayUtile.pay.
 * Server errors show data.value; network failures show a toast.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.pay.ZfbPayUtile;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;

/**
 * 充值页面
 */
public class WalletRechargeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 返回
	 */
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	
	/**
	 * 中间标题文字
	 */
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	
	/**
	 * 右边充值文字
	 */
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	
	/**
	 * 输入金额框
	 */
	@ViewInject(R.id.recharge_money)
	private EditText recharge_money;
	
	/**
	 * 充值页面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_recharge_layout);
		//初始化ioc布局
		ViewUtils.inject(this);
		// InitUi uses the injected views, so it must follow ViewUtils.inject.
		InitUi();
		
	}
	
	/**
	 * 初始化布局
	 */
	private void InitUi() {
		bar_center_title.setVisibility(View.VISIBLE);
		//返回 
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		//中间标题
		bar_center_title.setText("钱包充值");
		//右边文字
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("支付宝");
		// The watcher rewrites the field from inside onTextChanged, which fires the watcher again
		// on the corrected text.
		recharge_money.addTextChangedListener(mTextWatcher);
		
	}
	
	
	
	/**点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.bar_left_btn:
			finish();
			break;
		
		//支付宝充值
		case R.id.bar_right_tv_btn:
			
			final String moneyStr = recharge_money.getText().toString().trim();
			// The empty check comes before any parseFloat call.
			if (moneyStr.equals("")) {
				showMsg("请输入充值金额");
				break;
			}
			
			// !(x > 0) refuses zero and negatives, and also NaN, which Float.parseFloat returns
			// for the text "NaN".
			if(!(Float.parseFloat(moneyStr) > 0)) {
				showMsg("请输入有效的充值金额");
				break;
			}
			
			// 50000 exactly passes; 50000.01 is refused.
			if(!(Float.parseFloat(moneyStr) <= 50000)) {
				showMsg("每次充值的金额不得大于50000元");
				break;
			}
			
			// Both response handlers close this dialog.
			DialogHandlerServer.showProgressDialog(context, "请稍等...");
			//延时500毫秒请求充值参数
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The trimmed text is sent as typed, not the parsed float, so "12.50" stays
					// "12.50". moneyStr is final so the Runnable can capture it.
					requestDepositParamsUrl(moneyStr);
				}
			}, 500);
			
			break;
			
		default:
			break;
		}

	}
	
	
	
	/**
	 * 服务器请求数据
	 */
	public void requestDepositParamsUrl(String depositMoney) {
		RequestParams params = new RequestParams();
		// 充值金额
		params.put("depositMoney", depositMoney);
		String url = "https://203.0.113.10:806/AntWithPig/Wallet/requestDepositParams";
		HttpUtil.get("post", url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				DialogHandlerServer.closeProgressDialog();
			}

		

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				//关闭菊花
				DialogHandlerServer.closeProgressDialog();
				try {
					int status = response.getInt("status");
					JSONObject dataObject = response.getJSONObject("data");
					boolean state = dataObject.getBoolean("state");

					// Only status 0 together with data.state true proceeds to payment. Otherwise
					// data.value is shown as the message.
					if (status == 0 && state) {
						//请求成功获取支付宝参数
						JSONObject valueObject = dataObject.getJSONObject("value");
						//商品详情
						String body = valueObject.getString("body");
						//商品名称
						String subject = valueObject.getString("subject");
						//交易异步通知
						String notify_url  = valueObject.getString("notify_url");
						//商户网站唯一订单号
						String out_trade_no = valueObject.getString("out_trade_no");
						//签名
						String sign = valueObject.getString("sign");
						//参数编码
						String _input_charset = valueObject.getString("_input_charset");
						//超时时间
						String it_b_pay = valueObject.getString("it_b_pay");
						//商品金额  
						String total_fee = valueObject.getString("total_fee");
						//接口名称
						String service  = valueObject.getString("service");
						//签约卖家支付宝账号
						String seller_id = valueObject.getString("seller_id");
						//签约合作者身份ID
						String partner = valueObject.getString("partner");
						//支付类型
						String payment_type = valueObject.getString("payment_type");
						//用户付款中途退出返回商户的地址
						String show_url = valueObject.getString("show_url");
						
						
						//关闭窗口
						DialogHandlerServer.closeProgressDialog();
						//支付宝参数丢过去，充值
						new ZfbPayUtile(context, 3).pay(sign, partner, seller_id, out_trade_no, subject, body, total_fee, notify_url, service, payment_type, _input_charset, it_b_pay, show_url);
						
					} else {
						showMsg(dataObject.getString("value"));
					}
				} catch (JSONException e) {
					// A missing payment field lands here. Nothing is shown to the user and payment
					// is not started.
					e.printStackTrace();
				}
			}
		});

	}
	
	
	/**
	 * 充值金额文本监听器
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//小数点后最多保留两位
			if (s.toString().contains(".")) {
				// Counts the characters after the dot. For "12.345": 6 - 1 - 2 = 3 > 2, so the
				// text is cut to index 2 + 3, giving "12.34".
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					recharge_money.setText(s);
					recharge_money.setSelection(s.length());
				}
			}
			//如果开始输入的是"."，则加"0."
			if (s.toString().trim().substring(0).equals(".")) {
				// substring(0) is the whole trimmed text, so this matches only when the field is
				// exactly ".". It becomes "0." with the cursor after the dot.
				s = "0" + s;
				recharge_money.setText(s);
				recharge_money.setSelection(2);
			}
			//如果开始输入的是"0"，后面不是"."，则只保留"0"
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					// A leading zero not followed by a dot is collapsed to "0", e.g. "05" or "00"
					// becomes "0", while "0.5" is kept.
					recharge_money.setText(s.subSequence(0, 1));
					recharge_money.setSelection(1);
					return;
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
