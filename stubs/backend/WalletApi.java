// Part of the backend stand-in: wallets, pay passwords, trade records and payments (/Wallet/..., /Common/RequestPayParams).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * On the user JSON: Balance, PayPassword, PayEmail (the mailbox given with the pay password).
 * Here: trade records, codes sent, reset progress, recharges and paid orders. An Alipay trade
 * number is "{type}_{id}": pay types 0-2 for orders, 3 for a recharge.
 */
public class WalletApi {

	private static final BigDecimal MAX = new BigDecimal(50000);

	private final BackendServer server;
	private final Map<String, List<JSONObject>> trades = new HashMap<String, List<JSONObject>>();
	/** Codes by userId + ":" + purpose (set, reset, mail). */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** Reset steps passed by user: 1 SMS code, 2 e-mail code. */
	private final Map<String, Integer> resetSteps = new HashMap<String, Integer>();
	/** Recharges by id: userId and amount, until Alipay pays them. */
	private final Map<String, String[]> deposits = new HashMap<String, String[]>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final Random random = new Random();

	WalletApi(final BackendServer server) {
		this.server = server;
		server.route("Wallet/getWalletTradeTypes", call -> BackendServer.ok(new JSONObject().put("tradeType", server.seedArray("tradeTypes"))));
		server.route("Wallet/queryMyWalletInfo", call -> {
			JSONObject user = call.user();
			return BackendServer.ok(new JSONObject().put("Balance", user.optDouble("Balance", 0)).put("bAlreadySetPassword", user.has("PayPassword")).put("Status", 0));
		});
		server.route("Wallet/queryWalletTradeRecord", call -> {
			List<JSONObject> mine = trades(call.user().getString("ID"));
			String typeName = call.param("tradeTypeName");
			List<JSONObject> shown = new ArrayList<JSONObject>();
			for (int i = mine.size() - 1; i >= 0; i--) {
				if (typeName.isEmpty() || typeName.equals(mine.get(i).getString("TradeTypeName"))) {
					shown.add(mine.get(i));
				}
			}
			int count = call.intParam("showCount", 20);
			int from = (call.intParam("page", 1) - 1) * count;
			JSONArray page = new JSONArray();
			for (int i = Math.max(from, 0); i < shown.size() && i < from + count; i++) {
				page.put(shown.get(i));
			}
			return BackendServer.ok(page);
		});
		server.route("Wallet/sendSetPayPassValidCode", call -> {
			JSONObject user = call.user();
			if (user.has("PayPassword")) {
				return BackendServer.fail("您已设置过支付密码");
			}
			sendCode(user.getString("ID"), "set", user.getString("TelPhone"));
			return BackendServer.ok("");
		});
		server.route("Wallet/setPayPassword", call -> {
			JSONObject user = call.user();
			if (user.has("PayPassword")) {
				return BackendServer.fail("您已设置过支付密码");
			}
			if (!checkCode(user.getString("ID"), "set", call.param("validcode"))) {
				return BackendServer.fail("验证码错误");
			}
			if (!call.param("paypassword").matches("\\d{6}")) {
				return BackendServer.fail("支付密码须为6位数字");
			}
			user.put("PayPassword", call.param("paypassword")).put("PayEmail", call.param("email"));
			return BackendServer.ok("");
		});
		server.route("Wallet/modifyPayPassword", call -> {
			JSONObject user = call.user();
			if (!user.has("PayPassword")) {
				return BackendServer.fail("您还未设置支付密码");
			}
			if (!user.getString("PayPassword").equals(call.param("originPassword"))) {
				return BackendServer.fail("原支付密码错误");
			}
			if (!call.param("newPassword").matches("\\d{6}")) {
				return BackendServer.fail("支付密码须为6位数字");
			}
			user.put("PayPassword", call.param("newPassword"));
			return BackendServer.ok("");
		});
		server.route("Wallet/sendResetPayValidCode", call -> {
			JSONObject user = call.user();
			if (!user.has("PayPassword")) {
				return BackendServer.fail("您还未设置支付密码");
			}
			resetSteps.remove(user.getString("ID"));
			sendCode(user.getString("ID"), "reset", user.getString("TelPhone"));
			return BackendServer.ok("");
		});
		server.route("Wallet/checkResetPayValidCode", call -> {
			JSONObject user = call.user();
			if (!checkCode(user.getString("ID"), "reset", call.param("resetPayPhoneCode"))) {
				return BackendServer.fail("验证码错误");
			}
			resetSteps.put(user.getString("ID"), 1);
			return BackendServer.ok(new JSONObject().put("Email", user.optString("PayEmail")));
		});
		server.route("Wallet/sendEmailValidCode", call -> {
			JSONObject user = call.user();
			if (resetSteps.get(user.getString("ID")) == null) {
				return BackendServer.fail("请先验证手机验证码");
			}
			sendCode(user.getString("ID"), "mail", user.optString("PayEmail"));
			return BackendServer.ok("");
		});
		server.route("Wallet/checkMailCode", call -> {
			JSONObject user = call.user();
			if (resetSteps.get(user.getString("ID")) == null) {
				return BackendServer.fail("请先验证手机验证码");
			}
			if (!checkCode(user.getString("ID"), "mail", call.param("validCode"))) {
				return BackendServer.fail("验证码错误");
			}
			resetSteps.put(user.getString("ID"), 2);
			return BackendServer.ok("");
		});
		server.route("Wallet/setNewPayPass", call -> {
			JSONObject user = call.user();
			Integer step = resetSteps.get(user.getString("ID"));
			if (step == null || step != 2) {
				return BackendServer.fail("请先完成邮箱验证");
			}
			if (!call.param("password").matches("\\d{6}")) {
				return BackendServer.fail("支付密码须为6位数字");
			}
			user.put("PayPassword", call.param("password"));
			resetSteps.remove(user.getString("ID"));
			return BackendServer.ok("");
		});
		server.route("Wallet/requestDepositParams", call -> {
			JSONObject user = call.user();
			BigDecimal money = money(call.param("depositMoney"));
			if (money == null) {
				return BackendServer.fail("请输入有效的充值金额");
			}
			if (money.compareTo(MAX) > 0) {
				return BackendServer.fail("每次充值的金额不得大于50000元");
			}
			String id = server.newId();
			deposits.put(id, new String[] { user.getString("ID"), money.toPlainString() });
			return BackendServer.ok(payParams("3_" + id, "钱包充值", money));
		});
		server.route("Common/RequestPayParams", call -> {
			call.user();
			int type = call.intParam("type", -1);
			String id = call.param("releateID");
			if (paidOrders.contains(type + "_" + id)) {
				return BackendServer.fail("该订单已支付");
			}
			BigDecimal amount = orderAmount(type, id);
			if (amount == null) {
				return BackendServer.fail("订单不存在");
			}
			return BackendServer.ok(payParams(type + "_" + id, type == 0 ? "任务报酬" : type == 1 ? "雷达信息费" : "众筹支持", amount));
		});
		server.route("Wallet/payforUsingWallet", call -> {
			JSONObject user = call.user();
			JSONObject refused = payCheck(user, call.param("payPassword"));
			if (refused != null) {
				return refused;
			}
			int type = call.intParam("payforType", -1);
			String id = call.param("releateID");
			BigDecimal amount = paidOrders.contains(type + "_" + id) ? null : orderAmount(type, id);
			if (amount == null) {
				return error(-5, paidOrders.contains(type + "_" + id) ? "该订单已支付" : "订单不存在");
			}
			if (amount.compareTo(balance(user)) > 0) {
				return error(-2, "钱包余额不足");
			}
			trade(user.getString("ID"), -amount.doubleValue(), "支付");
			paid(type, id);
			return BackendServer.ok("");
		});
		server.route("Wallet/walletWithdraw", call -> {
			JSONObject user = call.user();
			JSONObject refused = payCheck(user, call.param("payPassword"));
			if (refused != null) {
				return refused;
			}
			BigDecimal money = money(call.param("tradeAmount"));
			if (money == null) {
				return error(-5, "请输入有效的提现金额");
			}
			if (money.compareTo(balance(user)) > 0) {
				return error(-2, "提现金额不能大于余额");
			}
			if (money.compareTo(MAX) > 0) {
				return error(-5, "每次提现的金额不得大于50000元");
			}
			trade(user.getString("ID"), -money.doubleValue(), "提现");
			return BackendServer.ok(new JSONObject().put("tipMessage", "提现" + money.toPlainString() + "元已转入支付宝账号" + user.getString("Email") + "，请注意查收"));
		});
		// Alipay's server tells of a payment: a recharge is credited, an order is marked paid.
		server.route("/alipay/notify", call -> {
			// Only out_trade_no and total_fee are read here, and no signature is checked. Alipay's
			// asynchronous notifications carry sign and sign_type for the receiver to verify, and
			// a trade_status field that this stub ignores.
			String[] tradeNo = call.param("out_trade_no").split("_", 2);
			BigDecimal fee = money(call.param("total_fee"));
			if (tradeNo.length < 2 || fee == null || !tradeNo[0].matches("[0-3]")) {
				return BackendServer.fail("fail");
			}
			if (tradeNo[0].equals("3")) {
				String[] deposit = deposits.get(tradeNo[1]);
				if (deposit == null || fee.compareTo(new BigDecimal(deposit[1])) != 0) {
					return BackendServer.fail("fail");
				}
				deposits.remove(tradeNo[1]);
				trade(deposit[0], fee.doubleValue(), "充值");
				return BackendServer.ok("success");
			}
			int type = Integer.parseInt(tradeNo[0]);
			BigDecimal amount = orderAmount(type, tradeNo[1]);
			if (amount == null || fee.compareTo(amount) != 0 || paidOrders.contains(call.param("out_trade_no"))) {
				return BackendServer.fail("fail");
			}
			paid(type, tradeNo[1]);
			return BackendServer.ok("success");
		});
	}

	/** Adds money to (amount > 0) or takes it from (amount < 0) a user's wallet, with a trade record of that type name. */
	public void trade(String userId, double amount, String tradeTypeName) throws JSONException {
		JSONObject user = server.account.user(userId);
		BigDecimal money = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
		user.put("Balance", balance(user).add(money).doubleValue());
		String id = server.newId();
		String shown = (money.signum() > 0 ? "+" : "") + money.toPlainString();
		JSONObject record = new JSONObject().put("TradeFlowNum", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
				.put("UserShowTradeMoney", shown).put("TradeTypeName", tradeTypeName).put("TradeTypeImage", "")
				.put("CreateTime", BackendServer.now());
		trades(userId).add(record);
		server.message.add(userId, 5, "钱包交易提醒", tradeTypeName + " " + shown + "元", id);
	}

	/** A user's trade records, oldest first (the live list). */
	public List<JSONObject> trades(String userId) {
		if (!trades.containsKey(userId)) {
			trades.put(userId, new ArrayList<JSONObject>());
		}
		return trades.get(userId);
	}

	/** The last code sent to a user for a purpose: "set" (SMS, set pay password), "reset" (SMS), "mail" (e-mail, reset). */
	public String code(String userId, String purpose) {
		return codes.get(userId + ":" + purpose);
	}

	private void sendCode(String userId, String purpose, String to) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(userId + ":" + purpose, code);
		server.deliver(to, "您的支付密码验证码是" + code);
	}

	private boolean checkCode(String userId, String purpose, String code) {
		if (code.isEmpty() || !code.equals(codes.get(userId + ":" + purpose))) {
			return false;
		}
		codes.remove(userId + ":" + purpose);
		return true;
	}

	/** The checks before any money leaves a wallet: pay password set (-3), Alipay bound (-4), password right (-1). */
	private static JSONObject payCheck(JSONObject user, String payPassword) throws JSONException {
		if (!user.has("PayPassword")) {
			return error(-3, "您还未设置支付密码");
		}
		if (user.optString("Email").isEmpty()) {
			return error(-4, "您还未绑定支付宝账号");
		}
		if (!user.getString("PayPassword").equals(payPassword)) {
			return error(-1, "支付密码错误");
		}
		return null;
	}

	private static JSONObject error(int errorCode, String errorMessage) throws JSONException {
		return BackendServer.fail(new JSONObject().put("errorCode", errorCode).put("errorMessage", errorMessage));
	}

	private static BigDecimal balance(JSONObject user) {
		return BigDecimal.valueOf(user.optDouble("Balance", 0)).setScale(2, RoundingMode.HALF_UP);
	}

	/** An amount as typed: above 0 with at most two decimals, else null. */
	private static BigDecimal money(String text) {
		try {
			BigDecimal money = new BigDecimal(text.trim());
			return money.signum() > 0 && money.stripTrailingZeros().scale() <= 2 ? money.setScale(2) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private BigDecimal orderAmount(int type, String id) {
		BackendServer.Order order = server.orders.get(type);
		try {
			return order == null || id.isEmpty() ? null : BigDecimal.valueOf(order.amount(id)).setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			return null;
		}
	}

	private void paid(int type, String id) throws Exception {
		paidOrders.add(type + "_" + id);
		server.orders.get(type).paid(id);
	}

	/** The thirteen fields the app hands to Alipay, as the server signs them. */
	private JSONObject payParams(String tradeNo, String subject, BigDecimal amount) throws JSONException {
		// The sign here is only the hex hashCode of the trade number joined with the amount, and
		// seller_id and partner are fixed values. Alipay's mobile.securitypay.pay service expects
		// a sign_type field and an RSA signature made with the merchant's key, so Alipay itself
		// would refuse these parameters.
		return new JSONObject().put("body", subject).put("subject", subject).put("notify_url", server.url() + "/alipay/notify")
				.put("out_trade_no", tradeNo).put("sign", Integer.toHexString((tradeNo + amount).hashCode())).put("_input_charset", "utf-8")
				.put("it_b_pay", "30m").put("total_fee", amount.toPlainString()).put("service", "mobile.securitypay.pay")
				.put("seller_id", "pay@example.com").put("partner", "2088000000000000").put("payment_type", "1").put("show_url", "m.alipay.com");
	}
}
