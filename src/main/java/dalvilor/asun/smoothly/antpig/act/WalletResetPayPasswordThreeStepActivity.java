/*
 * Collects a new wallet payment password twice and submits it once both entries match. Each of the
 * two EditText fields has a TextWatcher that reports its current length to updatePointShow, which
 * fills in up to six dot icons for that row, and a focus listener that swaps the frame background
 * of that row. Tapping the right title-bar action checks the two trimmed entries, shows a progress
 * dialog and calls setNewPayPassUrl. The response handlers of that request close the dialog and
 * then either finish the screen or show the server's message. The left bar button just finishes
 * the activity.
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
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;

/**
 * 钱包_重置支付密码第三步
 */
public class WalletResetPayPasswordThreeStepActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;
	
	/**
	 * Dot icons for the first entry row: icon 11 is shown for the first character typed and icon
	 * 16 for the sixth.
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
	 * Frames around the two entry rows, whose backgrounds switch between the focused and normal
	 * drawables in the focus listeners set up in InitUi.
	 */
	@ViewInject(R.id.input_style_kk1)
	private LinearLayout input_style_kk1;
	@ViewInject(R.id.input_style_kk2)
	private LinearLayout input_style_kk2;
	@ViewInject(R.id.number_et1)
	private EditText number_et1;
	
	/**
	 * The second row's six dot icons, driven by number_et2 in the same way that number_et1 drives
	 * the first row.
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
	@ViewInject(R.id.number_et2)
	private EditText number_et2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, which looks up every @ViewInject id in
		// it, and InitUi in turn relies on those fields being non-null.
		setContentView(R.layout.wallet_reset_paypassword_three_step_layout);
		ViewUtils.inject(this);
		InitUi();
	}
	
	/**
	 * Shows the title, the back button and a right-hand done action, all routed to onClick, and
	 * wires each entry field to its own watcher and focus listener.
	 */
	private void InitUi() {
		bar_center_title.setVisibility(View.VISIBLE);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setText("请输入新的支付密码");
		
		bar_right_tv_btn.setVisibility(View.VISIBLE);
		bar_right_tv_btn.setOnClickListener(this);
		bar_right_tv_btn.setText("完成");
		
		// mTextWatcher1 and mTextWatcher2 are set by field initializers, so they already exist
		// when onCreate runs and can be attached here.
		number_et1.addTextChangedListener(mTextWatcher1);
		number_et2.addTextChangedListener(mTextWatcher2);
		
		// Focus changes only the frame background; the dots are driven separately by the text
		// watchers.
		number_et1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					input_style_kk1.setBackgroundResource(R.drawable.passwrod_input_foc_kk_background);
				}else{
					input_style_kk1.setBackgroundResource(R.drawable.passwrod_input_kk_background);
				}
			}
		});
		number_et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					input_style_kk2.setBackgroundResource(R.drawable.passwrod_input_foc_kk_background);
				}else{
					input_style_kk2.setBackgroundResource(R.drawable.passwrod_input_kk_background);
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_tv_btn:
			// Both entries are trimmed before checking, so whitespace-only input counts as empty
			// and leading or trailing spaces do not cause a mismatch.
			String passowrdOne=number_et1.getText().toString().trim();
			String passowrdTwo=number_et2.getText().toString().trim();
			if(passowrdOne.equals("")||passowrdTwo.equals("")){
				showMsg("请输入支付密码!");
				return;
			}
			// The comparison is exact and case-sensitive, and only passowrdOne is sent, since past
			// this check it equals passowrdTwo.
			if(!passowrdOne.equals(passowrdTwo)){
				showMsg("两次输入的支付密码不一致,请重新输入！");
				return;
			}
			// The dialog opened here is closed in both the failure and the success handler of
			// setNewPayPassUrl.
			DialogHandlerServer.showProgressDialog(context, "请等待...");
			setNewPayPassUrl(passowrdOne);
			break;
		default:
			break;
		}
	}
	
	
	
	 /**
	  * Only onTextChanged does any work; s there already holds the text after the edit, so
	  * s.length() is the new character count passed as the column.
	  */
	 TextWatcher mTextWatcher1 = new TextWatcher() {
		   @Override
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
			   updatePointShow(1,s.length());
		   }
		
		   @Override
		   public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		   }
		
		   @Override
		   public void afterTextChanged(Editable s) {

		   }
		 };
		 
		 /**
		  * Same as mTextWatcher1, but it reports number_et2's length as row 2.
		  */
		 TextWatcher mTextWatcher2 = new TextWatcher() {
			   @Override
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
				   updatePointShow(2,s.length());
			   }
			
			   @Override
			   public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			   }
			
			   @Override
			   public void afterTextChanged(Editable s) {

			   }
			 };
			 
    /**
     * Shows the first column dot icons of the given row (1 or 2) and hides the rest, so the number
     * of visible dots equals the text length. For example, row 1 with column 3 makes icons 11 to
     * 13 visible and 14 to 16 invisible. A row other than 1 or 2, or a column outside 0 to 6, only
     * reaches a default case and changes no icon, so typing past six characters leaves the dots as
     * the previous change set them.
     */
    private void updatePointShow(int row, int column) {
		switch (row) {
		   case 1:
			     switch (column) {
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
			     switch (column) {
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
		   default:
			   break;
		}
	}
	
	
	/**
	 * Sends the new password as the "password" request parameter through HttpUtil.get with "post"
	 * as its first argument. A reply counts as success only when the top-level status is 0 and
	 * data.state is true; then a success message is shown and the screen finishes, otherwise
	 * data.value is shown as the server's reason.
	 */
	public void setNewPayPassUrl(String password) {
		RequestParams params = new RequestParams();
		params.put("password", password);
		
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Wallet/setNewPayPass", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// A failed request shows a network toast and closes the progress dialog,
						// leaving both entries as typed so the user can retry.
						Toast.makeText(context, "网络异常，请检查您的网络",Toast.LENGTH_SHORT).show();
						DialogHandlerServer.closeProgressDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// The dialog is closed before parsing, so it is gone even if parsing
						// throws below.
						DialogHandlerServer.closeProgressDialog();
						// If status, data or data.state is missing or has the wrong type, the
						// getters throw JSONException, which is only printed; no message is shown
						// and the screen stays open.
						try {
							int status=response.getInt("status");
							JSONObject dataObject=response.getJSONObject("data");
							boolean state=dataObject.getBoolean("state");
							if(status==0 && state){
								showMsg("支付密码重置成功!");
								finish();
							}else{
								showMsg(dataObject.getString("value"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
