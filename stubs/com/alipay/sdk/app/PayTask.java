// Stand-in for the Alipay SDK's PayTask (billing): answers unpaid ("6001", cancelled) unless a test set payForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	/** Only tests set this: then pay() pays, telling the backend stand-in as Alipay's server would. */
	public static boolean payForTest = false;

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores showLoading and shows no payment screen, unlike Alipay's PayTask, which opens its
	 * cashier page and waits for the user to finish.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		if (!payForTest) {
			return "resultStatus={6001};result={};memo={用户取消}";
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("smoothly.server") + "/alipay/notify")
					.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return "resultStatus={4000};result={};memo={}";
			}
		} catch (IOException e) {
			return "resultStatus={4000};result={};memo={" + e + "}";
		}
		return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
	}

	private static String field(String orderInfo, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
