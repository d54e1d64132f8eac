/*
 * Drives the wallet screens under Robolectric against a fresh backend with user 1 logged in: the
 * wallet index, recharge, withdrawal, setting, changing and resetting the pay password, trade
 * records, and the pay page. Tests reach each screen as a user does, through the name card and the
 * wallet's entries. They change the server's user JSON to shape its answers and read it back to
 * see what requests changed. The static switches PayTask.payForTest and
 * WalletIndexActivity.isRefreshPage persist across tests, so tearDown resets them. The wallet is
 * paused while another screen is on top and resumed afterwards, to check that it reloads.
 */
package dalvilor.asun.smoothly.antpig.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alrovik.bytheway.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.BackendServer;
import dalvilor.asun.smoothly.Stand;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.bean.TransactionRecordEntity;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * Each test starts its own server in setUp and stops it in tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private BackendServer server;
	/**
	 * User 1's record on the server: putting Balance, PayPassword or emails on it changes what the
	 * server answers, and reading it shows what requests changed.
	 */
	private JSONObject user;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Order ids paid through the handlers that order registers, stored as type_id, so the pay page
	 * tests see exactly which order was paid and in what order.
	 */
	private final List<String> paid = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = Stand.startServer();
		// The login is written to the cache only; the wallet's first call still has no session, as
		// the note on wallet describes.
		Stand.loggedIn("1", "13800000001", "123456");
		user = server.account.user("1");
	}

	@After
	public void tearDown() {
		server.stop();
		// Left true, payForTest would make the next test's Alipay step succeed instead of cancel.
		PayTask.payForTest = false;
		WalletIndexActivity.isRefreshPage = false;
	}

	/** Opens my wallet from the name card and waits for its data (its first call has no session: status -1, re-login, retry). */
	private ActivityController<WalletIndexActivity> wallet() throws Exception {
		PersonalCardPageActivity card = Robolectric.buildActivity(PersonalCardPageActivity.class,
				new Intent().putExtra("userID", "1")).setup().get();
		card.findViewById(R.id.my_wallet_rl).performClick();
		// The wallet is built from the intent the card started, so it receives the same extras the
		// app would pass.
		Intent intent = shadowOf(card).getNextStartedActivity();
		assertEquals(WalletIndexActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<WalletIndexActivity> wallet = Robolectric.buildActivity(WalletIndexActivity.class, intent).setup();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) wallet.get().findViewById(R.id.swipeRefreshLayout);
		// The end of the refresh marks the wallet's data as loaded, after the re-login and retry.
		Stand.waitFor(() -> !swipe.isRefreshing());
		return wallet;
	}

	private static String balance(Activity wallet) {
		return Stand.text(wallet, R.id.risenumber_textview);
	}

	private static String dialogText(int id) {
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		// A missing view gives "", so the polling conditions can compare strings without throwing.
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	private static void pull(Activity activity) {
		Stand.pull((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout));
	}

	private static String started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Drops everything up to the last dot, leaving only the simple class name, since
		// getShortClassName may keep part of the package; null when nothing was started.
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types a pay password into the dialog that shows and confirms it. */
	private static void payPassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.number_et4)).setText(password);
		// Takes the latest dialog, so this must follow the tap that opens the password dialog.
		dialog.findViewById(R.id.confirm_btn).performClick();
	}

	private void bound() throws Exception {
		// Gives the server user a pay password and both emails, and the cache an Alipay account,
		// so withdrawals and the password screens find them present.
		user.put("PayPassword", "123456").put("PayEmail", "pay@example.com").put("Email", "zfb@example.com");
		CacheUtils.putString(app, "ZhiFuBao", "zfb@example.com");
	}

	@Test
	public void myWalletShowsTheBalanceRefreshesAndOpensItsScreens() throws Exception {
		WalletIndexActivity wallet = wallet().get();
		// Without a pay password the label offers to set one, and the withdrawal entry starts no
		// screen at all.
		assertEquals("设置支付密码", Stand.text(wallet, R.id.edit_pay_password_tv));
		wallet.findViewById(R.id.get_cash_ll).performClick();
		assertNull(started(wallet));
		wallet.findViewById(R.id.edit_pay_password).performClick();
		assertEquals("WalletSetPayPasswordActivity", started(wallet));

		bound();
		user.put("Balance", 20);
		pull(wallet);
		// After bound and a Balance of 20, a pull shows 20.00 with two decimals and the label
		// switches to changing the password.
		Stand.waitFor(() -> balance(wallet).equals("20.00"));
		assertEquals("修改支付密码", Stand.text(wallet, R.id.edit_pay_password_tv));
		wallet.findViewById(R.id.get_cash_ll).performClick();
		Intent cash = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WalletGetCashActivity.class.getName(), cash.getComponent().getClassName());
		// The balance extra is the double's text, 20.0, not the two-decimal display.
		assertEquals("20.0", cash.getStringExtra("balance"));
		wallet.findViewById(R.id.edit_pay_password).performClick();
		assertEquals("WalletEditPayPasswordActivity", started(wallet));
		wallet.findViewById(R.id.wallet_recharge_ll).performClick();
		assertEquals("WalletRechargeActivity", started(wallet));
		wallet.findViewById(R.id.transaction_record_ll).performClick();
		assertEquals("WalletTransactionRecordActivity", started(wallet));
	}

	@Test
	public void rechargeGoesThroughAlipayIntoTheWallet() throws Exception {
		ActivityController<WalletIndexActivity> wallet = wallet();
		wallet.get().findViewById(R.id.wallet_recharge_ll).performClick();
		WalletRechargeActivity recharge = Stand.next(wallet.get(), WalletRechargeActivity.class);
		// Pausing the wallet behind the recharge screen lets resume later show whether it reloads
		// the balance.
		wallet.pause();
		// Each refused amount (empty, zero, over 50000) gets its toast at once, before any
		// request.
		for (String[] refused : new String[][] { { "", "请输入充值金额" }, { "0", "请输入有效的充值金额" }, { "50000.01", "每次充值的金额不得大于50000元" } }) {
			type(recharge, R.id.recharge_money, refused[0]);
			recharge.findViewById(R.id.bar_right_tv_btn).performClick();
			assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
		}
		// The field keeps two decimals, so typing 10.555 leaves 10.55.
		type(recharge, R.id.recharge_money, "10.555");
		assertEquals("10.55", Stand.text(recharge, R.id.recharge_money));

		recharge.findViewById(R.id.bar_right_tv_btn).performClick();
		// payForTest is still false, so the Alipay step cancels and the balance stays at its 0
		// default.
		Stand.waitForToast("取消支付");
		assertEquals(0, user.optDouble("Balance", 0), 0);

		PayTask.payForTest = true;
		recharge.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitForToast("充值成功!");
		assertTrue(recharge.isFinishing());
		assertEquals(10.55, user.getDouble("Balance"), 0.001);
		// Index 0 is the newest trade, here the recharge just made.
		JSONObject record = server.wallet.trades("1").get(0);
		assertEquals("充值 +10.55", record.getString("TradeTypeName") + " " + record.getString("UserShowTradeMoney"));
		// Resuming the paused wallet reloads it, and it then shows the new balance.
		wallet.resume();
		Stand.waitFor(() -> balance(wallet.get()).equals("10.55"));
	}

	@Test
	public void withdrawalNeedsTheRulesAndThePayPassword() throws Exception {
		bound();
		// A balance of 60000 is over the 50000 cap, so both the balance limit and the
		// per-withdrawal limit can be hit.
		user.put("Balance", 60000);
		ActivityController<WalletIndexActivity> wallet = wallet();
		wallet.get().findViewById(R.id.get_cash_ll).performClick();
		WalletGetCashActivity cash = Stand.next(wallet.get(), WalletGetCashActivity.class);
		wallet.pause();
		assertEquals("最大可提现金额: 60000.0元", Stand.text(cash, R.id.getcash_hint_tv));
		// 60001 is over the balance; 50001 is within it but over the cap, so the two checks are
		// told apart.
		for (String[] refused : new String[][] { { "", "请输入提现金额" }, { "0", "请输入有效的提现金额" },
				{ "60001", "提现金额不能大于60000.0元" }, { "50001", "每次提现的金额不得大于50000元" } }) {
			type(cash, R.id.get_cash_et, refused[0]);
			cash.findViewById(R.id.bar_right_tv_btn).performClick();
			assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
		}
		type(cash, R.id.get_cash_et, "30.505");
		// As with recharge, the third decimal of 30.505 is not kept.
		assertEquals("30.50", Stand.text(cash, R.id.get_cash_et));

		cash.findViewById(R.id.bar_right_tv_btn).performClick();
		payPassword("111111");
		Stand.waitForToast("支付密码错误");
		// A wrong pay password leaves the balance untouched.
		assertEquals(60000, user.getDouble("Balance"), 0);

		cash.findViewById(R.id.bar_right_tv_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming before any password is typed keeps the dialog open.
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertTrue(dialog.isShowing());
		payPassword("123456");
		// The success dialog names the amount with two decimals and the Alipay account from the
		// cache; 60000 minus 30.50 leaves 59969.50.
		Stand.waitFor(() -> "提现30.50元已转入支付宝账号zfb@example.com，请注意查收".equals(
				dialogText(R.id.hint_tv)));
		ShadowDialog.getLatestDialog().findViewById(R.id.agreen_btn).performClick();
		assertTrue(cash.isFinishing());
		assertEquals(59969.5, user.getDouble("Balance"), 0.001);
		wallet.resume();
		Stand.waitFor(() -> balance(wallet.get()).equals("59969.50"));
	}

	@Test
	public void missingPayPasswordOrAlipaySendsToTheirScreens() throws Exception {
		// No bound() here: the server user has neither a pay password nor an Alipay account.
		user.put("Balance", 100);
		ActivityController<WalletIndexActivity> wallet = wallet();
		wallet.get().findViewById(R.id.get_cash_ll).performClick();
		WalletGetCashActivity cash = Stand.next(wallet.get(), WalletGetCashActivity.class);
		type(cash, R.id.get_cash_et, "10");
		cash.findViewById(R.id.bar_right_tv_btn).performClick();
		// The cache has no pay password yet, so the screen refuses locally and sends to the
		// set-password screen.
		assertEquals("您还未设置支付密码", ShadowToast.getTextOfLatestToast());
		assertEquals("WalletSetPayPasswordActivity", started(cash));

		// A cache that says otherwise: the server refuses, -3 then -4.
		CacheUtils.putBoolean(app, "BAlreadySetPassword", true);
		CacheUtils.putString(app, "ZhiFuBao", "zfb@example.com");
		cash.findViewById(R.id.bar_right_tv_btn).performClick();
		payPassword("123456");
		// The refusal comes from the server, so the test waits for the redirect before reading it.
		Stand.waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
		assertEquals("WalletSetPayPasswordActivity", started(cash));
		assertEquals("您还未设置支付密码", ShadowToast.getTextOfLatestToast());
		// With PayPassword set on the server, the next refusal sends to Alipay binding, and the
		// balance stays 100.
		user.put("PayPassword", "123456");
		cash.findViewById(R.id.bar_right_tv_btn).performClick();
		payPassword("123456");
		Stand.waitForToast("您还未绑定支付宝账号");
		assertEquals("BoundZfbPageActivity", started(cash));
		assertEquals(100, user.getDouble("Balance"), 0);
	}

	@Test
	public void setThePayPasswordWithTheSmsCode() throws Exception {
		ActivityController<WalletIndexActivity> wallet = wallet();
		wallet.get().findViewById(R.id.edit_pay_password).performClick();
		WalletSetPayPasswordActivity set = Stand.next(wallet.get(), WalletSetPayPasswordActivity.class);
		wallet.pause();
		set.findViewById(R.id.set_code_authcode_time).performClick();
		// Sending the SMS code must succeed before a code from server.wallet.code can be used.
		Stand.waitForToast("验证码已发送至您的手机，请注意查收!");
		type(set, R.id.set_email_et, "pay@example.com");
		type(set, R.id.number_et1, "123456");
		type(set, R.id.number_et2, "123457");
		type(set, R.id.set_code_et, "x");
		set.findViewById(R.id.bar_right_tv_btn).performClick();
		// The two passwords differ, which is caught at once without a request.
		assertEquals("两次输入的支付密码不一致,请重新输入！", ShadowToast.getTextOfLatestToast());
		type(set, R.id.number_et2, "123456");
		set.findViewById(R.id.bar_right_tv_btn).performClick();
		// The mismatch is fixed, so the request is made and the server rejects the code "x".
		Stand.waitForToast("验证码错误");

		// server.wallet.code returns the code it issued to user 1 for the "set" step.
		type(set, R.id.set_code_et, server.wallet.code("1", "set"));
		set.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitForToast("设置支付密码成功!");
		assertTrue(set.isFinishing());
		assertEquals("123456", user.getString("PayPassword"));
		assertEquals("pay@example.com", user.getString("PayEmail"));
		wallet.resume();
		// After resume the wallet label switches, as it now sees a pay password.
		Stand.waitFor(() -> Stand.text(wallet.get(), R.id.edit_pay_password_tv).equals("修改支付密码"));
	}

	@Test
	public void anErrorPageWhileSettingThePayPasswordEndsTheWait() throws Exception {
		// Every setPayPassword call fails on the server.
		server.route("Wallet/setPayPassword", call -> {
			throw new Exception("server down");
		});
		WalletSetPayPasswordActivity set = Robolectric.buildActivity(WalletSetPayPasswordActivity.class).setup().get();
		type(set, R.id.set_email_et, "pay@example.com");
		type(set, R.id.number_et1, "123456");
		type(set, R.id.number_et2, "123456");
		type(set, R.id.set_code_et, "1234");
		set.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitForToast("网络异常，请检查您的网络");
		// The failure must also dismiss the progress dialog, not only show the network toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changeThePayPassword() throws Exception {
		bound();
		ActivityController<WalletIndexActivity> wallet = wallet();
		wallet.get().findViewById(R.id.edit_pay_password).performClick();
		WalletEditPayPasswordActivity edit = Stand.next(wallet.get(), WalletEditPayPasswordActivity.class);
		type(edit, R.id.number_et1, "12345");
		type(edit, R.id.number_et2, "654321");
		type(edit, R.id.number_et3, "654321");
		edit.findViewById(R.id.bar_right_tv_btn).performClick();
		// A five-digit old password is refused locally before any request.
		assertEquals("请输入有效的支付密码", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.number_et1, "111111");
		edit.findViewById(R.id.bar_right_tv_btn).performClick();
		// A six-digit but wrong old password is refused by the server.
		Stand.waitForToast("原支付密码错误");

		type(edit, R.id.number_et1, "123456");
		edit.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitForToast("支付密码修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("654321", user.getString("PayPassword"));
	}

	@Test
	public void resetThePayPasswordInThreeSteps() throws Exception {
		bound();
		user.put("Balance", 10);
		ActivityController<WalletIndexActivity> wallet = wallet();
		wallet.get().findViewById(R.id.get_cash_ll).performClick();
		WalletGetCashActivity cash = Stand.next(wallet.get(), WalletGetCashActivity.class);
		type(cash, R.id.get_cash_et, "1");
		cash.findViewById(R.id.bar_right_tv_btn).performClick();
		// The forget-password link sits in the withdrawal's password dialog, so the reset starts
		// from a withdrawal.
		ShadowDialog.getLatestDialog().findViewById(R.id.forget_password_tv).performClick();

		WalletResetPayPasswordOneStepActivity one = Stand.next(cash, WalletResetPayPasswordOneStepActivity.class);
		// Step one checks an SMS code; a wrong one is refused before the issued "reset" code
		// passes.
		one.findViewById(R.id.resetpassword_authcode_time).performClick();
		Stand.waitForToast("验证码已发送至您的手机，请注意查收!");
		type(one, R.id.resetpassword_code, "x");
		one.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitForToast("验证码错误");
		type(one, R.id.resetpassword_code, server.wallet.code("1", "reset"));
		one.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);

		WalletResetPayPasswordTwoStepActivity two = Stand.next(one, WalletResetPayPasswordTwoStepActivity.class);
		// Step two names the PayEmail set by bound and checks the code sent there ("mail").
		assertTrue(Stand.text(two, R.id.emai_hint_tv).startsWith("请使用邮箱pay@example.com查收"));
		two.findViewById(R.id.resetpassword_email_authcode_time).performClick();
		Stand.waitForToast("验证码已发送至您的邮箱，请注意查收!");
		type(two, R.id.resetpassword_emailcode, server.wallet.code("1", "mail"));
		two.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);

		WalletResetPayPasswordThreeStepActivity three = Stand.next(two, WalletResetPayPasswordThreeStepActivity.class);
		// Step three only needs the new password twice; the server user then holds it.
		type(three, R.id.number_et1, "654321");
		type(three, R.id.number_et2, "654321");
		three.findViewById(R.id.bar_right_tv_btn).performClick();
		Stand.waitForToast("支付密码重置成功!");
		assertTrue(three.isFinishing());
		assertEquals("654321", user.getString("PayPassword"));
	}

	private static int rows(ExpandableListAdapter records) {
		// Counts trade rows across all month groups, leaving out the group headers.
		int rows = 0;
		for (int i = 0; i < records.getGroupCount(); i++) {
			rows += records.getChildrenCount(i);
		}
		return rows;
	}

	@Test
	public void tradeRecordsByMonthWithFilterRefreshAndMore() throws Exception {
		// Twenty-two trades alternate +2 recharges (even i) and -1 withdrawals (odd i), eleven of
		// each.
		for (int i = 0; i < 22; i++) {
			server.wallet.trade("1", i % 2 == 0 ? 2 : -1, i % 2 == 0 ? "充值" : "提现");
		}
		// Two records get a 2015 CreateTime; the assertions below find them only on the second
		// page, under a second month group.
		server.wallet.trades("1").get(0).put("CreateTime", "2015-03-01 10:00:00");
		server.wallet.trades("1").get(1).put("CreateTime", "2015-03-02 10:00:00");
		ActivityController<WalletIndexActivity> wallet = wallet();
		wallet.get().findViewById(R.id.transaction_record_ll).performClick();
		WalletTransactionRecordActivity records = Stand.next(wallet.get(), WalletTransactionRecordActivity.class);
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.expandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The first page holds 20 rows, headed by the current month in the same year-month
		// pattern.
		Stand.waitFor(() -> rows(adapter) == 20);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), adapter.getGroup(0));

		// The list reports its footer in view after a scroll: the next page comes.
		records.onScroll(list, 0, 22, 23);
		// Going idle after that scroll report is what asks for the next page.
		records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitFor(() -> rows(adapter) == 22);
		assertEquals("2015年03月", adapter.getGroup(1));
		// A second report at the end, with every record already loaded, is answered with a
		// no-more-data toast.
		records.onScroll(list, 0, 25, 25);
		records.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Stand.waitForToast("没有更多数据");

		// The filter popup lists the trade types cached under PayClassicType, so the test waits
		// for them first.
		Stand.waitFor(() -> !StringUtils.isEmpty(CacheUtils.getString(app, "PayClassicType")));
		records.findViewById(R.id.bar_right_classic_other_btn).performClick();
		ListView types = (ListView) records.mClassicPopupwindow.getContentView().findViewById(R.id.classic_type_lv);
		assertEquals("提现", types.getAdapter().getItem(2));
		// Item 2 is the withdrawal type; clicking it with a null view filters to the eleven
		// withdrawals.
		types.performItemClick(null, 2, 2);
		Stand.waitFor(() -> rows(adapter) == 11);
		assertEquals("提现", Stand.text(records, R.id.bar_right_classic_other_name));

		// A new -3 withdrawal appears first after the refresh, which keeps the filter: 12 rows.
		server.wallet.trade("1", -3, "提现");
		pull(records);
		Stand.waitFor(() -> rows(adapter) == 12);
		assertEquals("-3.00", ((TransactionRecordEntity) adapter.getChild(0, 0)).getUserShowTradeMoney());
	}

	@Test
	public void tradeRecordsOfATypeWithNoneShowTheNoDataViewAndAllBringsThemBack() throws Exception {
		server.wallet.trade("1", 2, "充值");
		server.wallet.trade("1", 2, "充值");
		server.wallet.trade("1", -1, "提现");
		ActivityController<WalletIndexActivity> wallet = wallet();
		wallet.get().findViewById(R.id.transaction_record_ll).performClick();
		WalletTransactionRecordActivity records = Stand.next(wallet.get(), WalletTransactionRecordActivity.class);
		ExpandableListAdapter adapter = ((ExpandableListView) records.findViewById(R.id.expandableListView)).getExpandableListAdapter();
		FrameLayout empty = (FrameLayout) records.findViewById(R.id.empty_data_view);
		// Waits for the three rows and for the cached trade types the filter needs.
		Stand.waitFor(() -> rows(adapter) == 3 && !StringUtils.isEmpty(CacheUtils.getString(app, "PayClassicType")));

		filter(records, "退款");
		// A type with no trades puts one child in the empty-data view and leaves the list with no
		// rows.
		Stand.waitFor(() -> empty.getChildCount() == 1);
		assertEquals(0, rows(adapter));
		filter(records, "全部");
		Stand.waitFor(() -> rows(adapter) == 3);
		// Choosing all brings the three rows back and clears the empty-data view.
		assertEquals(0, empty.getChildCount());
	}

	/** Picks a trade type in the title bar's filter, as a tap on its row does. */
	private static void filter(WalletTransactionRecordActivity records, String type) {
		records.findViewById(R.id.bar_right_classic_other_btn).performClick();
		ListView types = (ListView) records.mClassicPopupwindow.getContentView().findViewById(R.id.classic_type_lv);
		// Matches by the item's text and passes its index as both position and id; there is no
		// early stop after a match.
		for (int i = 0; i < types.getCount(); i++) {
			if (type.equals(types.getAdapter().getItem(i))) {
				types.performItemClick(null, i, i);
			}
		}
	}

	/** Logs in as the app does before it reaches the pay page (the pay page itself does not re-log in). */
	private void loggedInSession() throws Exception {
		// A one-element array lets the callback set the flag from inside the lambda.
		final boolean[] done = new boolean[1];
		DataService.loginForOverTime(app, isSuccess -> done[0] = isSuccess);
		// Only a successful login ends the wait; a failure leaves the flag false.
		Stand.waitFor(() -> done[0]);
	}

	private void order(int type, String id, double amount) {
		// Replaces the server's handler for this order type with one that knows a single order id
		// and amount.
		server.orders.put(type, new BackendServer.Order() {
			@Override
			public double amount(String orderId) {
				// Any other id throws, so a pay page asking for the wrong order fails the test.
				if (!orderId.equals(id)) {
					throw new IllegalArgumentException(orderId);
				}
				return amount;
			}

			@Override
			public void paid(String orderId) {
				// Records the payment as type_id, the form the assertions compare.
				paid.add(type + "_" + orderId);
			}
		});
	}

	private PayPageActivity payPage(int type, String id) {
		// The same ID and type extras the task manager sends to the pay page.
		return Robolectric.buildActivity(PayPageActivity.class,
				new Intent(app, PayPageActivity.class).putExtra("ID", id).putExtra("type", type)).setup().get();
	}

	@Test
	public void payPageFromTheWallet() throws Exception {
		bound();
		// A balance of 5 is below the 8.80 order, and the cache already marks a pay password as
		// set.
		user.put("Balance", 5);
		CacheUtils.putBoolean(app, "BAlreadySetPassword", true);
		order(0, "T1", 8.8);
		loggedInSession();
		PayPageActivity pay = payPage(0, "T1");
		// The amount is shown with two decimals once the order has loaded.
		Stand.waitFor(() -> Stand.text(pay, R.id.pay_money_tv).equals("8.80元"));
		pay.findViewById(R.id.wallet_pay_btn).performClick();
		assertEquals("￥8.80", dialogText(R.id.money_tv));
		payPassword("123456");
		// With too small a balance the payment is refused and no order handler is told.
		Stand.waitForToast("钱包余额不足");
		assertTrue(paid.isEmpty());

		user.put("Balance", 20);
		pay.findViewById(R.id.wallet_pay_btn).performClick();
		payPassword("123456");
		// With a balance of 20 the payment succeeds and the type 0 page hands over to the task
		// manager with pageSelect.
		Stand.waitForToast("支付成功!");
		Intent manager = shadowOf(pay).getNextStartedActivity();
		assertEquals(AnpTaskManagerActivity.class.getName(), manager.getComponent().getClassName());
		assertEquals("pageSelect", manager.getStringExtra("pageSelect"));
		assertEquals("[0_T1]", paid.toString());
		// 20 minus 8.80 leaves 11.20, and the trade is recorded as -8.80.
		assertEquals(11.2, user.getDouble("Balance"), 0.001);
		assertEquals("-8.80", server.wallet.trades("1").get(0).getString("UserShowTradeMoney"));
	}

	@Test
	public void payPageThroughAlipayAndCancel() throws Exception {
		order(2, "C1", 15);
		loggedInSession();
		PayPageActivity pay = payPage(2, "C1");
		Stand.waitFor(() -> Stand.text(pay, R.id.pay_money_tv).equals("15.00元"));
		pay.findViewById(R.id.zfb_pay_btn).performClick();
		// With payForTest false the Alipay step cancels and nothing is paid.
		Stand.waitForToast("取消支付");
		assertTrue(paid.isEmpty());

		PayTask.payForTest = true;
		pay.findViewById(R.id.zfb_pay_btn).performClick();
		Stand.waitForToast("支付成功!");
		// A type 2 order lands on AllTheChipsManagerActivity with the isSuccess extra.
		Intent manager = shadowOf(pay).getNextStartedActivity();
		assertEquals(AllTheChipsManagerActivity.class.getName(), manager.getComponent().getClassName());
		assertEquals("isSuccess", manager.getStringExtra("isSuccess"));
		assertEquals("[2_C1]", paid.toString());

		// Opening an already paid order only toasts and redirects, with no second payment.
		PayPageActivity again = payPage(2, "C1");
		Stand.waitForToast("该订单已支付");
		assertEquals("AllTheChipsManagerActivity", started(again));

		order(1, "R1", 1);
		PayPageActivity radar = payPage(1, "R1");
		Stand.waitFor(() -> Stand.text(radar, R.id.pay_money_tv).equals("1.00元"));
		// Going back from an unpaid type 1 order toasts a cancel and opens
		// ClassicInfoManagerActivity, and paid is unchanged.
		radar.findViewById(R.id.bar_left_btn).performClick();
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals("ClassicInfoManagerActivity", started(radar));
		assertEquals("[2_C1]", paid.toString());
	}
}
