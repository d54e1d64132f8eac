/*
 * Shows the user's wallet balance and routes to the top-up, cash-out, transaction-record and
 * pay-password screens. onCreate loads wallet data once. Pull-to-refresh, and onResume while the
 * static isRefreshPage flag is set, run the same queryMyWalletInfoUrl request. A full success
 * stores balance, bAlreadySetPassword and Status in fields, caches the password flag, and calls
 * updateUi. updateUi animates the balance, labels the password row, and enables or disables the
 * cash-out row. onClick then reads those same fields: cash-out receives the balance as a string
 * extra, and the password row opens the edit or the set screen.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.alrovik.bytheway.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.view.RiseNumberTextView;

/**
 * 我的钱包页面
 */
public class WalletIndexActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set from the "Status" value of each fully successful wallet query.
	 */
	int Status;
	
	/**
	 * Starts as true, so before the first successful response a tap on the password row opens the
	 * edit screen. Each fully successful query replaces it.
	 */
	boolean bAlreadySetPassword = true;
	
	/**
	 * 返回  
	 */
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	
	/**
	 * 标题 
	 */
	@ViewInject(R.id.bar_left_app_name_btn)
	private TextView bar_left_app_name_btn;
	
	/**
	 * 下拉刷新
	 */
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * 滚动数字
	 */
	@ViewInject(R.id.risenumber_textview)
	private RiseNumberTextView rnTextView;
	
	
	/**
	 * 钱包充值
	 */
	@ViewInject(R.id.wallet_recharge_ll)
	private LinearLayout wallet_recharge_ll;
	
	/**
	 * 提现
	 */
	@ViewInject(R.id.get_cash_ll)
	private LinearLayout get_cash_ll;
	
	/**
	 * 交易记录 
	 */
	@ViewInject(R.id.transaction_record_ll)
	private LinearLayout transaction_record_ll;
	
	/**
	 * 支付密码
	 */
	@ViewInject(R.id.edit_pay_password)
	private LinearLayout edit_pay_password;
	
	/**
	 * 支付密码编辑文字
	 */
	@ViewInject(R.id.edit_pay_password_tv)
	private TextView edit_pay_password_tv;
	
	/**
	 * 提现图标
	 */
	@ViewInject(R.id.get_cash_icon)
	private ImageView get_cash_icon;
	
	/**
	 * 提现文字
	 */
	@ViewInject(R.id.get_cash_tv)
	private TextView get_cash_tv;
	
	/**
	 * 余额 
	 */
	float balance = 0.00f;
	
	/**
	 * 为true时在onResume中重新请求数据
	 */
	public static boolean isRefreshPage = false;
	
	/**
	 * 第一次进入界面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_index_layout);
		//初始化ioc布局
		ViewUtils.inject(this);
		// InitUi dereferences the injected view fields, so it must run after ViewUtils.inject.
		// getData then starts the first load.
		InitUi();
		getData();
	}
	
	
	/**
	 * 界面初始化数据
	 */
	private void getData() {
		// Only the first load goes through here. onResume and pull-to-refresh call
		// queryMyWalletInfoUrl directly, without this progress call.
		DialogHandlerServer.showProgress(context, swipeRefreshLayout);
		queryMyWalletInfoUrl();
	}
	
	/**
	 * 需要时刷新界面 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//需要刷新时重新请求数据
		if(isRefreshPage) {
			// isRefreshPage is public and static so another screen can set it before this one
			// resumes; nothing in this class sets it to true. It is cleared once the query has
			// started, so later resumes do not reload again.
			queryMyWalletInfoUrl();
			isRefreshPage = false;
		}
	}
	
	
	/**
	 * 初始化布局
	 */
	private void InitUi() {
		//返回
		bar_left_btn.setVisibility(View.VISIBLE);
		// get_cash_ll is deliberately not registered here. updateUi attaches or removes its
		// listener according to the balance, so cash-out stays inert until the first successful
		// query.
		bar_left_btn.setOnClickListener(this);
		//标题
		bar_left_app_name_btn.setVisibility(View.VISIBLE);
		bar_left_app_name_btn.setText("我的钱包");
		//钱包充值
		wallet_recharge_ll.setOnClickListener(this);
		//交易记录 
		transaction_record_ll.setOnClickListener(this);
		//支付密码
		edit_pay_password.setOnClickListener(this);
		
		//滚动数字效果
		rnTextView.withNumber(0f);
		//设置动画1000毫秒
		rnTextView.setDuration(1000);
		//监听
		rnTextView.setOnEndListener(new RiseNumberTextView.EndListener() {
			
			@Override
			public void onEndFinish() {
				
			}
		});
		
		//下拉刷新  
		swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				//延时500毫秒请求数据
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Runs 500 ms after the pull, through a Handler bound to the UI thread's
						// looper. The spinner keeps turning until a response handler calls
						// setRefreshing(false).
						queryMyWalletInfoUrl();
					}
				}, 500);
			}
		});
		
	}
	
	/**
	 * 滚动停留动画
	 */
	private void startTVRolling() {
		// When an animation is already running, start is skipped, so a response that arrives
		// mid-roll does not restart it.
		if (!rnTextView.isRunning()) {
			rnTextView.start();
		}
	}
	
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.bar_left_btn:
			finish();
			break;
		
		//钱包充值
		case R.id.wallet_recharge_ll:
			forwardRight(WalletRechargeActivity.class);
			break;
			
		//提现
		case R.id.get_cash_ll:
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing WalletGetCashActivity in the task
			// instead of stacking another. Only reachable when balance > 0, because updateUi
			// removes the listener otherwise.
			Intent direct = new Intent(this, WalletGetCashActivity.class);
			direct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The float is concatenated into text, e.g. 12.5f becomes "12.5".
			direct.putExtra("balance", balance+"");
			startActivity(direct);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
			
		//交易记录  
		case R.id.transaction_record_ll:
			forwardRight(WalletTransactionRecordActivity.class);
			break;
			
		//支付密码编辑
		case R.id.edit_pay_password:
			// Uses the last known flag: true opens the edit screen, false opens the set screen.
			if(bAlreadySetPassword) {
				forwardRight(WalletEditPayPasswordActivity.class);
			}else {
				forwardRight(WalletSetPayPasswordActivity.class);
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * 服务器请求数据
	 */
	public void queryMyWalletInfoUrl() {
		String url = "https://203.0.113.10:806/AntWithPig/Wallet/queryMyWalletInfo";
		// No parameters are sent. The reply is read as {status, data: {state, value}}.
		HttpUtil.get("post", url, new JsonHttpResponseHandler() {
			
			//获取失败
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showMsg("网络异常，请检查您的网络");
				//停止刷新
				swipeRefreshLayout.setRefreshing(false);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Failures whose body is not JSON are routed into the JSONObject variant, so both
				// show the same message and stop the spinner.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			
			//获取成功 
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// data is parsed only after status is known not to be -1.
					int status = response.getInt("status");
					//登陆过期
					if (status == -1) {
						// Status -1 means the login expired. After a successful re-login the whole
						// query runs again, and the return skips stopping the spinner, leaving
						// that to the retried request (or to a failed login).
						DataService.loginForOverTime(WalletIndexActivity.context, new DataService.LoginListener() {
							@Override
							public void loginSuccess(boolean isSuccess) {
								if (isSuccess) {
									// A successful re-login starts a brand-new request with its
									// own handler.
									queryMyWalletInfoUrl();
								} else {
									showMsg("登录已过期，请重新登录");
									swipeRefreshLayout.setRefreshing(false);
								}
							}
						});
						return;
					} else {
						JSONObject dataObject = response.getJSONObject("data");
						boolean state = dataObject.getBoolean("state");
						// Needs both status 0 and data.state true. Any other combination treats
						// data.value as an error string.
						if (status == 0 && state) {
							//请求成功，获取钱包数据
							JSONObject valueObject = dataObject.getJSONObject("value");
							// Read as double and narrowed to float, e.g. 12.34 becomes the nearest
							// float, about 12.34f.
							balance = (float) valueObject.getDouble("Balance");
							bAlreadySetPassword = valueObject.getBoolean("bAlreadySetPassword");
							// Cached under the key "BAlreadySetPassword", with a capital B.
							CacheUtils.putBoolean(context, "BAlreadySetPassword", bAlreadySetPassword);
							Status = valueObject.getInt("Status");
							// Runs only on full success, so a server error leaves the shown
							// balance and the cash-out listener as they were.
							updateUi();
						} else {
							//请求失败，提示错误信息
							showMsg(dataObject.getString("value"));
						}
					}
				} catch (JSONException e) {
					// A missing or mistyped field ends up here. Fields assigned before the failing
					// read keep their new values, but updateUi is not called. The spinner is still
					// stopped below.
					e.printStackTrace();
				}
				//停止刷新
				swipeRefreshLayout.setRefreshing(false);
			}
		});

	}
	
	/**
	 * 服务器请求成功数据后更新数据
	 */
	public void updateUi() {
		//更新余额
		rnTextView.withNumber(balance);
		startTVRolling();
		//支付密码编辑文字
		if(bAlreadySetPassword) {
			edit_pay_password_tv.setText("修改支付密码");
		}else {
			edit_pay_password_tv.setText("设置支付密码");
		}
		
		//余额大于0可以提现
		if(balance > 0) {
			// balance > 0 enables cash-out: 0.01 gets the normal icon, dark text and this activity
			// as listener. 0 or a negative balance gets the gray icon, light text and a null
			// listener, so taps do nothing.
			get_cash_icon.setImageResource(R.drawable.wallet_03);
			get_cash_tv.setTextColor(Color.parseColor("#333333"));
			get_cash_ll.setOnClickListener(this);
		}else {
			get_cash_icon.setImageResource(R.drawable.wallet_gray_03);
			get_cash_tv.setTextColor(Color.parseColor("#D9D9D9"));
			get_cash_ll.setOnClickListener(null);
		}
		
		
		
	}
	
	
}
