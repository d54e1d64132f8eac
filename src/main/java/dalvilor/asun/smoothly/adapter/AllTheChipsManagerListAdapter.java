/*
 * Binds each supported crowdfunding entry to a recycled row: cover, title, amounts and remaining
 * time, then two optional blocks. The ticket block appears only when the entry is joined and
 * finished, and it builds a QR image from the join password. The pay and delete buttons appear
 * only for status 0. Deleting goes through delUnpaySupportCrowdFundingUrl, which on success resets
 * the host activity to page 1 and queries again, so the adapter depends on context being that
 * activity.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.alrovik.bytheway.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import dalvilor.asun.smoothly.antpig.act.AllTheChipsManagerActivity;
import dalvilor.asun.smoothly.antpig.act.MyWebViewActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AllTheChipsMenageListEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 众筹管理（我支持的众筹）列表。Status 0 为未支付订单：可继续支付或删除。
 * 众筹完成并已参与时显示活动票据（口令和二维码）。context 必须是 AllTheChipsManagerActivity。
 */
public class AllTheChipsManagerListAdapter extends BaseAdapter {
	/**
	 * Also cast to BaseActivity and to AllTheChipsManagerActivity below, so any other context
	 * fails with a ClassCastException on a cover tap or a delete.
	 */
	Context context = null;
	/**
	 * Held by reference and read on every call, so changes to the caller's list show up after
	 * notifyDataSetChanged.
	 */
	List<AllTheChipsMenageListEntity> datas = null;

	public AllTheChipsManagerListAdapter(Context context, List<AllTheChipsMenageListEntity> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		// Views are looked up once per inflated row and kept in MyHolder through the tag; reused
		// rows skip the lookups.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.all_the_chips_manager_list_item, null);
			holder.atc_image = (ImageView) convertView.findViewById(R.id.atc_image);
			holder.atc_title = (TextView) convertView.findViewById(R.id.atc_title);
			holder.act_money = (TextView) convertView.findViewById(R.id.act_money);
			holder.act_rates = (TextView) convertView.findViewById(R.id.act_rates);
			holder.act_time_status = (TextView) convertView.findViewById(R.id.act_time_status);
			holder.ticket_ll = convertView.findViewById(R.id.ticket_ll);
			holder.act_password = (TextView) convertView.findViewById(R.id.act_password);
			holder.act_password_code = (ImageView) convertView.findViewById(R.id.act_password_code);
			holder.act_ticket_type = (TextView) convertView.findViewById(R.id.act_ticket_type);
			holder.act_time = (TextView) convertView.findViewById(R.id.act_time);
			holder.act_address = (TextView) convertView.findViewById(R.id.act_address);
			holder.act_attention = (TextView) convertView.findViewById(R.id.act_attention);
			holder.btn_ll = convertView.findViewById(R.id.btn_ll);
			holder.tv_btn1 = (TextView) convertView.findViewById(R.id.tv_btn1);
			holder.tv_btn2 = (TextView) convertView.findViewById(R.id.tv_btn2);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		final AllTheChipsMenageListEntity data = datas.get(position);
		ImageUtils.loadNormalIcon(context, data.getCoverImg(), holder.atc_image);
		// 点击封面打开众筹海报页
		holder.atc_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener is set on every bind, so a recycled row always opens the entry it
				// currently shows.
				Intent intent = new Intent(context, MyWebViewActivity.class);
				// When isbUpUserInfo is true, the cached TelPhone, PasswordCode and SchoolID
				// values are appended to the poster URL as query parameters; otherwise the URL is
				// opened unchanged.
				if (data.isbUpUserInfo()) {
					intent.putExtra("msgUrl", data.getPosterUrl() + "?telphone=" + CacheUtils.getString(context, "TelPhone") + "&userpassword="
							+ CacheUtils.getString(context, "PasswordCode") + "&schoolid=" + CacheUtils.getString(context, "SchoolID"));
				} else intent.putExtra("msgUrl", data.getPosterUrl());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("isbUpUserInfo", data.isbUpUserInfo());
				context.startActivity(intent);
				((BaseActivity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		holder.atc_title.setText(data.getTitle());
		holder.act_money.setText("支持 " + data.getSupportMoney() + "元  " + data.getLevelDescription());
		// completePercent may or may not end with a percent sign; stripping it and appending one
		// keeps exactly one, so "45%" and "45" both show 45%.
		holder.act_rates.setText("目标 " + data.getTargetMoney() + "元  已完成 " + data.getCompletePercent().replace("%", "") + "%");
		holder.act_time_status.setText(data.getRemainingTime());

		// 活动票据
		if (data.isbJoinAndFinish()) {
			// Both branches set visibility, so a recycled row that showed a ticket does not keep
			// it for an unfinished entry.
			holder.ticket_ll.setVisibility(View.VISIBLE);
			holder.act_password.setText("密码: " + data.getJoinPassword());
			final Bitmap codeBt = ImageUtils.createCodeImage(data.getJoinPassword());
			// When createCodeImage returns null, the QR view is hidden.
			holder.act_password_code.setVisibility(codeBt != null ? View.VISIBLE : View.GONE);
			holder.act_password_code.setImageBitmap(codeBt);
			holder.act_password_code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// codeBt is captured per bind, so the enlarged image always matches this row's
					// password.
					DialogHandlerServer.showWindowForActShowBigImg(context, codeBt);
				}
			});
			// The ticket type line shows only when it is non-empty.
			holder.act_ticket_type.setVisibility(StringUtils.isEmpty(data.getTicketType()) ? View.GONE : View.VISIBLE);
			holder.act_ticket_type.setText(data.getTicketType());
			holder.act_time.setText("时间:" + data.getActivityTime());
			holder.act_address.setText("地点:" + data.getActivityPlace());
			holder.act_attention.setText(data.getActivetyAtention());
		} else {
			holder.ticket_ll.setVisibility(View.GONE);
		}

		// 未支付订单：继续支付 / 删除
		if (data.getStatus() == 0) {
			// The else branch hides the buttons again, so a paid entry drawn in a row reused from
			// an unpaid one does not show them.
			holder.btn_ll.setVisibility(View.VISIBLE);
			holder.tv_btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 支付成功后的分享内容取自这些静态字段
					AllTheChipsManagerActivity.actTitle = data.getTitle();
					AllTheChipsManagerActivity.CoverImg = data.getCoverImg();
					AllTheChipsManagerActivity.PosterUrl = data.getPosterUrl();
					AllTheChipsManagerActivity.ShortDescription = data.getShortDescription();
					// The pay dialog is opened with type 3 and the order ID; the four static
					// fields must be assigned before this call.
					DialogHandlerServer.showWindowForPay(context, 3, data.getID());
				}
			});
			holder.tv_btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete asks for no confirmation; the request and its reply handling are in
					// delUnpaySupportCrowdFundingUrl.
					delUnpaySupportCrowdFundingUrl(data.getID());
				}
			});
		} else {
			holder.btn_ll.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 删除未支付的众筹订单，成功后从第一页重新加载列表。
	 */
	public void delUnpaySupportCrowdFundingUrl(final String ID) {
		RequestParams params = new RequestParams();
		params.put("ID", ID);
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/Crowdfunding/delUnpaySupportCrowdFunding", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// A network failure only shows a toast, and the list is left unchanged.
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							int status = response.getInt("status");
							// Status -1 is handled as an expired session: after a successful
							// re-login the same ID is deleted again, and a failed login drops the
							// request without a message.
							if (status == -1) {
								DataService.loginForOverTime(context, new DataService.LoginListener() {
									@Override
									public void loginSuccess(boolean bSuccess) {
										if (bSuccess) {
											delUnpaySupportCrowdFundingUrl(ID);
										}
									}
								});
							} else {
								JSONObject dataObject = response.getJSONObject("data");
								// Success needs both status 0 and data.state true; any other
								// combination shows the server's data.value as a toast. page must
								// be set to 1 before queryMySupportCrowdFundingUrl runs.
								if (status == 0 && dataObject.getBoolean("state")) {
									Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
									((AllTheChipsManagerActivity) context).page = 1;
									((AllTheChipsManagerActivity) context).queryMySupportCrowdFundingUrl();
								} else {
									Toast.makeText(context, dataObject.getString("value"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							// A reply missing status, data, state or value ends here with only a
							// stack trace and no message to the user.
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Stored as each row's tag; its fields mirror the view ids in all_the_chips_manager_list_item.
	 */
	private class MyHolder {
		ImageView atc_image;
		TextView atc_title, act_money, act_rates, act_time_status;
		View ticket_ll;
		TextView act_password;
		ImageView act_password_code;
		TextView act_ticket_type, act_time, act_address, act_attention;
		View btn_ll;
		TextView tv_btn1, tv_btn2;
	}
}
