/*
 * Changes the wallet's six-digit pay password using three masked entry rows: the current password,
 * the new password and a repeat of the new one. Each row's EditText reports its length through a
 * TextWatcher to updatePointShow, which shows that many of the row's six dot icons. A focus
 * listener swaps the background of the row's frame. The title-bar submit button checks all three
 * lengths and that both new entries match, shows a progress dialog, and calls modifyPayPasswordUrl
 * to send the old and new password and handle the JSON reply. A reply with status -1 runs
 * DataService.loginForOverTime and, if that login succeeds, sends the same request again.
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
import dalvilor.asun.smoothly.utils.DialogHandlerServer;

/**
 * Serves as the click listener for both title-bar buttons; onClick tells them apart by view id.
 */
public class WalletEditPayPasswordActivity extends BaseActivity implements
		View.OnClickListener
{
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;

	/**
	 * The three entry rows are read in onClick in this order: the current password, the new
	 * password, then the repeat of the new password.
	 */
	@ViewInject(R.id.number_et1)
	private EditText number_et1;
	@ViewInject(R.id.number_et2)
	private EditText number_et2;
	@ViewInject(R.id.number_et3)
	private EditText number_et3;

	/**
	 * These are the frames around each row; only their background changes, driven by the focus of
	 * the matching EditText.
	 */
	@ViewInject(R.id.input_style_kk1)
	private LinearLayout input_style_kk1;
	@ViewInject(R.id.input_style_kk2)
	private LinearLayout input_style_kk2;
	@ViewInject(R.id.input_style_kk3)
	private LinearLayout input_style_kk3;

	/**
	 * These are the dot indicators for row 1, one per digit position; updatePointShow shows the
	 * first n of them when n characters have been typed.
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
	 * These are the same six dot icons for row 2, the new password.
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
	 * These are the same six dot icons for row 3, the repeated new password.
	 */
	@ViewInject(R.id.password_icon31)
	private ImageView password_icon31;
	@ViewInject(R.id.password_icon32)
	private ImageView password_icon32;
	@ViewInject(R.id.password_icon33)
	private ImageView password_icon33;
	@ViewInject(R.id.password_icon34)
	private ImageView password_icon34;
	@ViewInject(R.id.password_icon35)
	private ImageView password_icon35;
	@ViewInject(R.id.password_icon36)
	private ImageView password_icon36;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_edit_pay_password_layout);
		// Binds every @ViewInject field from the layout set on the line above, so it must come
		// after setContentView. InitUi dereferences those fields, so it must run after this call.
		ViewUtils.inject(this);
		InitUi();
	}

	private void InitUi()
	{

		bar_center_title.setVisibility(View.VISIBLE);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setText("修改支付密码");

		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("提交");

		// The watchers are instance-field initializers, so they already exist by the time InitUi
		// runs during onCreate.
		number_et1.addTextChangedListener(mTextWatcher1);
		number_et2.addTextChangedListener(mTextWatcher2);
		number_et3.addTextChangedListener(mTextWatcher3);

		// Gaining focus switches to the highlighted frame drawable and losing focus restores the
		// plain one; rows 2 and 3 do the same for their own frames.
		number_et1.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					input_style_kk1.setBackgroundResource(R.drawable.passwrod_input_foc_kk_background);
				} else
				{
					input_style_kk1.setBackgroundResource(R.drawable.passwrod_input_kk_background);
				}
			}
		});

		number_et2.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					input_style_kk2.setBackgroundResource(R.drawable.passwrod_input_foc_kk_background);
				} else
				{
					input_style_kk2.setBackgroundResource(R.drawable.passwrod_input_kk_background);
				}
			}
		});

		number_et3.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					input_style_kk3.setBackgroundResource(R.drawable.passwrod_input_foc_kk_background);
				} else
				{
					input_style_kk3.setBackgroundResource(R.drawable.passwrod_input_kk_background);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bar_left_btn:
			// The back button closes the screen without sending anything.
			finish();
			break;
		case R.id.bar_right_tv_btn:
			String oldPayPassowrd = number_et1.getText().toString();
			String newPayPassowrdOne = number_et2.getText().toString();
			String newPayPassowrdTwo = number_et3.getText().toString();
			// All three entries must be exactly six characters. Any shorter or longer entry,
			// including an empty one, gets the invalid-password message and no request is sent.
			if (oldPayPassowrd.length()==6
					&& newPayPassowrdOne.length()==6
					&& newPayPassowrdTwo.length()==6)
			{
				// Both strings are six characters at this point, so one can contain the other only
				// when they are identical; this branch passes only on an exact match.
				if (newPayPassowrdOne.contains(newPayPassowrdTwo))//新密码一致性检查
				{
					// The progress dialog opened here is closed by either response callback in
					// modifyPayPasswordUrl.
					DialogHandlerServer.showProgressDialog(context, "正在修改支付密码...");
					modifyPayPasswordUrl(oldPayPassowrd, newPayPassowrdOne);
				} else
				{
					showMsg("两次输入的新密码不一致,请重新输入！");
				}
			}else
			{
				showMsg("请输入有效的支付密码");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 输入框事件监听实现小黑点
	 */
	TextWatcher mTextWatcher1 = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// onTextChanged passes the full new length, so typing, deleting and pasting all redraw
			// the dots from scratch. For example, pasting "1234" into an empty row calls
			// updatePointShow(1, 4).
			updatePointShow(1, s.length());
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
	TextWatcher mTextWatcher2 = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Same as row 1, but it drives the dots of the new-password row.
			updatePointShow(2, s.length());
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
	TextWatcher mTextWatcher3 = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Same again, for the dots of the repeated-new-password row.
			updatePointShow(3, s.length());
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

	/**
	 * @param row 更新哪个密码输入框
	 * @param colnum 密码几个数
	 */
	private void updatePointShow(int row, int colnum)
	{
		// row selects the dot set (1 to 3) and colnum is the number of dots to show. Each case
		// sets all six icons, so dots from an earlier, longer entry never stay visible. A row
		// outside 1–3 or a colnum outside 0–6 falls to default and leaves the icons as they were;
		// a seventh character, for example, keeps all six dots shown.
		switch (row)
		{
		case 1:
			// For example, colnum 4 shows icons 11 to 14 and hides 15 and 16.
			switch (colnum)
			{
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
			default:
				break;
			}
			break;
		case 2:
			switch (colnum)
			{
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
			default:
				break;
			}
			break;
		case 3:
			switch (colnum)
			{
			case 0:
				password_icon31.setVisibility(View.INVISIBLE);
				password_icon32.setVisibility(View.INVISIBLE);
				password_icon33.setVisibility(View.INVISIBLE);
				password_icon34.setVisibility(View.INVISIBLE);
				password_icon35.setVisibility(View.INVISIBLE);
				password_icon36.setVisibility(View.INVISIBLE);
				break;
			case 1:
				password_icon31.setVisibility(View.VISIBLE);
				password_icon32.setVisibility(View.INVISIBLE);
				password_icon33.setVisibility(View.INVISIBLE);
				password_icon34.setVisibility(View.INVISIBLE);
				password_icon35.setVisibility(View.INVISIBLE);
				password_icon36.setVisibility(View.INVISIBLE);
				break;
			case 2:
				password_icon31.setVisibility(View.VISIBLE);
				password_icon32.setVisibility(View.VISIBLE);
				password_icon33.setVisibility(View.INVISIBLE);
				password_icon34.setVisibility(View.INVISIBLE);
				password_icon35.setVisibility(View.INVISIBLE);
				password_icon36.setVisibility(View.INVISIBLE);
				break;
			case 3:
				password_icon31.setVisibility(View.VISIBLE);
				password_icon32.setVisibility(View.VISIBLE);
				password_icon33.setVisibility(View.VISIBLE);
				password_icon34.setVisibility(View.INVISIBLE);
				password_icon35.setVisibility(View.INVISIBLE);
				password_icon36.setVisibility(View.INVISIBLE);
				break;
			case 4:
				password_icon31.setVisibility(View.VISIBLE);
				password_icon32.setVisibility(View.VISIBLE);
				password_icon33.setVisibility(View.VISIBLE);
				password_icon34.setVisibility(View.VISIBLE);
				password_icon35.setVisibility(View.INVISIBLE);
				password_icon36.setVisibility(View.INVISIBLE);
				break;
			case 5:
				password_icon31.setVisibility(View.VISIBLE);
				password_icon32.setVisibility(View.VISIBLE);
				password_icon33.setVisibility(View.VISIBLE);
				password_icon34.setVisibility(View.VISIBLE);
				password_icon35.setVisibility(View.VISIBLE);
				password_icon36.setVisibility(View.INVISIBLE);
				break;
			case 6:
				password_icon31.setVisibility(View.VISIBLE);
				password_icon32.setVisibility(View.VISIBLE);
				password_icon33.setVisibility(View.VISIBLE);
				password_icon34.setVisibility(View.VISIBLE);
				password_icon35.setVisibility(View.VISIBLE);
				password_icon36.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 修改支付密码
	 */
	public void modifyPayPasswordUrl(final String originPassword,final String newPassword)
	{
		// Both values go into the request parameters under the names originPassword and
		// newPassword.
		RequestParams params = new RequestParams();
		params.put("originPassword", originPassword);
		params.put("newPassword", newPassword);
		// The result is handled only in the two callbacks below; the progress dialog stays open
		// until one of them closes it.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Wallet/modifyPayPassword", params,
				new JsonHttpResponseHandler()
				{
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse)
					{
						// Every failure the handler reports gets the same network-error toast,
						// whatever the status code, and then the progress dialog is closed.
						Toast.makeText(context, "网络异常，请检查您的网络",
								Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response)
					{
						// The dialog is closed before parsing, so a JSONException below still
						// leaves no dialog open.
						DialogHandlerServer.closeProgressDialog();
						try
						{
							int status = response.getInt("status");
							// Status -1 skips the data object entirely. After a successful
							// re-login, the request is sent again with the same final parameters
							// captured by this closure. A failed login does nothing further here.
							if (status == -1)
							{
								DataService.loginForOverTime(context, new DataService.LoginListener()
								{
									@Override
									public void loginSuccess(boolean isSuccess)
									{
										if (isSuccess)
											modifyPayPasswordUrl(originPassword,newPassword);
									}
								});
							}else
							{
								// Every other status must carry a data object with a boolean
								// state. If either is missing, getJSONObject or getBoolean throws,
								// and the exception is caught below and only printed.
								JSONObject dataObject = response.getJSONObject("data");
								boolean state = dataObject.getBoolean("state");
								// Success needs both status 0 and state true. For example, status
								// 0 with state false shows the text in data's value field instead.
								if (status == 0 && state)
								{
									showMsg("支付密码修改成功");
									DialogHandlerServer.closeProgressDialog();
									// After a successful change, finishing closes this screen.
									finish();
								}else
								{
									DialogHandlerServer.closeProgressDialog();
									showMsg(dataObject.getString("value"));
								}
							}
						} catch (JSONException e)
						{
							// Parse errors are only printed; the user sees no message.
							e.printStackTrace();
						}
					}

				});
	}


}
