/*
 * Builds an Alipay order string from fields already signed by the server and runs the blocking
 * PayTask on a worker thread. It then hands the result string back to the UI thread, where
 * payResult shows a message and, on success, moves to the page chosen by type.
 */
package dalvilor.asun.smoothly.pay;

import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import dalvilor.asun.smoothly.antpig.act.AllTheChipsManagerActivity;
import dalvilor.asun.smoothly.antpig.act.AnpTaskManagerActivity;
import dalvilor.asun.smoothly.antpig.act.ClassicInfoManagerActivity;
import dalvilor.asun.smoothly.antpig.act.WalletIndexActivity;
import dalvilor.asun.smoothly.base.BaseActivity;

/**
 * 支付宝支付, type: 0 任务, 1 雷达, 2 众筹, 3 钱包充值
 */
public class ZfbPayUtile {

	private BaseActivity activity;
	private int type;

	public ZfbPayUtile(Context context, int type) {
		// The Context must be a BaseActivity, or this cast throws ClassCastException; showMsg and
		// the navigation helpers are called on it later.
		this.activity = (BaseActivity) context;
		this.type = type;
	}

	/** 用服务器签名的参数拼订单信息, 调起支付宝 */
	public void pay(String sign, String partner, String seller_id, String out_trade_no, String subject,
			String body, String total_fee, String notify_url, String service, String payment_type,
			String _input_charset, String it_b_pay, String show_url) {
		// Each value is wrapped in double quotes and joined with "&", and the fields appear in a
		// fixed order.
		String orderInfo = "partner=\"" + partner + "\"&seller_id=\"" + seller_id + "\"&out_trade_no=\""
				+ out_trade_no + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + total_fee
				+ "\"&notify_url=\"" + notify_url + "\"&service=\"" + service + "\"&payment_type=\"" + payment_type
				+ "\"&_input_charset=\"" + _input_charset + "\"&it_b_pay=\"" + it_b_pay + "\"&show_url=\""
				+ show_url + "\"";
		try {
			// Only the signature is URL-encoded, as UTF-8; sign_type is fixed to RSA.
			final String payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
			new Thread(new Runnable() {
				@Override
				public void run() {
					// PayTask.pay blocks until the Alipay flow ends, which is why it runs off the
					// main thread. The true argument asks it to show its loading indicator.
					final String result = new PayTask(activity).pay(payInfo, true);
					// payResult touches views and starts activities, so it is posted back to the
					// UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							payResult(result);
						}
					});
				}
			}).start();
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			e.printStackTrace();
		}
	}

	/** 只有9000算支付成功 */
	private void payResult(String result) {
		// The check is a substring match on the result text: 9000 is success, 6001 is reported as
		// cancelled, and any other status as failed.
		if (!result.contains("resultStatus={9000}")) {
			activity.showMsg(result.contains("resultStatus={6001}") ? "取消支付" : "支付失败");
			return;
		}
		activity.showMsg(type == 3 ? "充值成功!" : "支付成功!");
		if (type == 0) {
			activity.forwardRightHasData(AnpTaskManagerActivity.class, "pageSelect");
			activity.commingFinish();
		} else if (type == 1) {
			activity.forwardRight(ClassicInfoManagerActivity.class);
			activity.commingFinish();
		} else if (type == 2) {
			Intent direct = new Intent(activity, AllTheChipsManagerActivity.class);
			// CLEAR_TOP brings an existing instance of the page to the top and closes the pages
			// above it.
			direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			direct.putExtra("isSuccess", "isSuccess");
			activity.startActivity(direct);
			activity.commingFinish();
		} else if (type == 3) {
			// Sets the static refresh flag before finishing, so the wallet page can see it when it
			// comes back to the front.
			WalletIndexActivity.isRefreshPage = true;
			activity.finish();
		}
	}
}
