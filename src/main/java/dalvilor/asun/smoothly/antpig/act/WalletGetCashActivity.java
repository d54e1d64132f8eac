/*
 * Checks a cash-withdrawal amount against the balance passed in by the launching Intent, then
 * hands the amount to a pay-password input window. A TextWatcher keeps the amount field in money
 * form while typing. The title-bar button runs its checks in this order: empty, zero, above the
 * balance, above 50000. The balance string is kept in a field so that both the hint text and
 * onClick can use it.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alrovik.bytheway.R;

import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.MyViewUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

public class WalletGetCashActivity extends BaseActivity implements
		View.OnClickListener
{
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;

	@ViewInject(R.id.getcash_hint_tv)
	private TextView getcash_hint_tv;
	@ViewInject(R.id.get_cash_et)
	private EditText get_cash_et;
	/**
	 * Holds the raw "balance" extra from the Intent. If it is null or empty, the hint text is not
	 * changed and onClick treats the balance as 0.
	 */
	String balance;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_getcash_layout);
		ViewUtils.inject(this);
		InitUi();
		
	}

	private void InitUi()
	{
		balance = getIntent().getStringExtra("balance");
		if (!StringUtils.isEmpty(balance))
		{
			getcash_hint_tv.setText("最大可提现金额: " + balance+"元");
		}
		bar_center_title.setVisibility(View.VISIBLE);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setText("余额提现");

		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("提现");
		
		get_cash_et.addTextChangedListener(mTextWatcher);
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			// Both MyViewUtils checks must return true; otherwise the click does nothing further
			// here.
			if (MyViewUtils.isSetPayPasswor(context) && MyViewUtils.isBoundZfb2(context))
			{
				String cashStr = get_cash_et.getText().toString().trim();
				
				float balanceF = 0;
				// With no balance, balanceF stays 0, so any nonzero amount fails the balance check
				// below.
				if (!StringUtils.isEmpty(balance))
				{
					balanceF = Float.parseFloat(balance);
				}
				if (!cashStr.equals(""))
				{
					float cashF = Float.parseFloat(cashStr);
					if (cashF != 0)
					{
						// For example, a balance of "120.5" with an input of "200" gives 200 >
						// 120.5, which shows the over-balance message.
						if (cashF <= balanceF)
						{
							if (cashF <= 50000)
							{
								// The amount is passed on as the trimmed string from the field,
								// not as the parsed float.
								DialogHandlerServer.showWindowForPayPasswordInput(context, 3, "", cashStr);
							}else
							{
								showMsg("每次提现的金额不得大于50000元");
							}
						}else
						{
							showMsg("提现金额不能大于" + balance + "元");
						}
						
					}else
					{
						showMsg("请输入有效的提现金额");
					}
				}else
				{
					showMsg("请输入提现金额");
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 限制金额输入：最多两位小数，以"."开头时补0，不允许多余的前导0
	 */
	TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Calling setText inside onTextChanged fires this watcher again with the new text.
			// Each branch must therefore leave text that the other branches accept, or the calls
			// would keep repeating.
			if (s.toString().contains("."))
			{
				// Counts the digits after the dot. For "12.345" this is 6 - 1 - 2 = 3, so the text
				// is cut to "12.34" and the cursor is moved to the end.
				if (s.length() - 1 - s.toString().indexOf(".") > 2)
				{
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					get_cash_et.setText(s);
					get_cash_et.setSelection(s.length());
				}
			}
			// A lone "." becomes "0." and the cursor is placed after the dot.
			if (s.toString().trim().substring(0).equals("."))
			{
				s = "0" + s;
				get_cash_et.setText(s);
				get_cash_et.setSelection(2);
			}

			// A leading 0 may only be followed by a dot. For "05", the second character is "5", so
			// the field is reset to "0" with the cursor after it.
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1)
			{
				if (!s.toString().substring(1, 2).equals("."))
				{
					get_cash_et.setText(s.subSequence(0, 1));
					get_cash_et.setSelection(1);
					return;
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

}
