/*
 * Binds a list of support levels to list rows, each showing an amount, an optional cap, a
 * description, images, a supporter count and a support button. getView reuses inflated rows
 * through a MyHolder stored as the row's tag. Whether the button can be clicked depends on both
 * the adapter-wide isCanJoin flag and the entry's own status. Its label depends on whether the
 * user already joined, then on the entry status, then on the adapter-wide Status string. A click
 * that passes MyViewUtils.isConformTheRulesThree opens a payment window through
 * DialogHandlerServer with the entry's ID.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import java.util.ArrayList;
import java.util.List;

import dalvilor.asun.smoothly.bean.AllTheChipsDetailSupportLevelsEntity;
import dalvilor.asun.smoothly.utils.DialogHandlerServer;
import dalvilor.asun.smoothly.utils.MyViewUtils;

public class ActDetailRewardsListAdapter extends BaseAdapter {
	Context context=null;
	List<AllTheChipsDetailSupportLevelsEntity> datas=null;
	
	/**
	 * Adapter-wide status string; only "0" lets an open, not-yet-joined entry show the "我要支持"
	 * label. equals is called on it, so it must be non-null.
	 */
	String Status;
	/**
	 * When false, every row's button is disabled and has no listener, whatever the entry status.
	 */
	boolean isCanJoin;
	public ActDetailRewardsListAdapter(Context context,List<AllTheChipsDetailSupportLevelsEntity> datas,boolean isCanJoin,String Status) {
		this.context=context;
		this.datas=datas;
		this.isCanJoin = isCanJoin;
		this.Status = Status;
	}

	/**
	 * Caches the row's child views once per inflated row, so recycled rows skip findViewById.
	 */
	private class MyHolder {
		TextView act_support_money;
		TextView act_limit_numbers;
		TextView act_contents;
		LinearLayout issuer_images_ll;
		TextView act_support_numbers;
		TextView act_support_btn;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// datas is read directly at bind time, so it must be non-null.
		return datas.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int arg0) {
		// The position doubles as the ID, so IDs shift when entries are inserted or removed.
		return arg0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder=null;
		if(convertView==null){
			holder=new MyHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.all_the_chips_detail_item, null);
			holder.act_support_money=(TextView) convertView.findViewById(R.id.act_support_money);
			holder.act_limit_numbers=(TextView) convertView.findViewById(R.id.act_limit_numbers);
			holder.act_contents=(TextView) convertView.findViewById(R.id.act_contents);
			holder.issuer_images_ll=(LinearLayout) convertView.findViewById(R.id.issuer_images_ll);
			holder.act_support_numbers=(TextView) convertView.findViewById(R.id.act_support_numbers);
			holder.act_support_btn=(TextView) convertView.findViewById(R.id.act_support_btn);
			// The else branch reads this tag back, so a recycled row always carries a holder.
			convertView.setTag(holder);
		}else{
			holder=(MyHolder) convertView.getTag();
		}

		holder.act_support_money.setText("支持 ￥"+datas.get(position).getSupportMoney());
		// A cap of 0 means no limit. The view is made INVISIBLE rather than GONE, so the row keeps
		// its layout; a cap of 20 shows "限20名".
		if(datas.get(position).getMaxSupport()==0){
			holder.act_limit_numbers.setVisibility(View.INVISIBLE);
		}else{
			holder.act_limit_numbers.setVisibility(View.VISIBLE);
			holder.act_limit_numbers.setText("限"+datas.get(position).getMaxSupport()+"名");
		}
		holder.act_contents.setText(datas.get(position).getLevelDescription());
		// The cast succeeds only if getLevelImgList returns an ArrayList; any other List type
		// throws ClassCastException.
		ArrayList<String> images=(ArrayList<String>) datas.get(position).getLevelImgList();
		MyViewUtils.fillImageDataToLinearLayout(context, 3, null, false, images, holder.issuer_images_ll);
		holder.act_support_numbers.setText(datas.get(position).getParticipants() + "位支持者");

		// Rows are recycled, so every branch resets both the listener and the background;
		// otherwise a clickable button could carry over into a disabled row.
		if(isCanJoin){
			if (datas.get(position).getStatus().equals("1")) {
				holder.act_support_btn.setOnClickListener(null);
				holder.act_support_btn.setBackgroundResource(R.drawable.atc_support_nval_btn);
			}else{
				holder.act_support_btn.setBackgroundResource(R.drawable.atc_support_val_click);
				// The listener captures the final position and reads datas when clicked, not when
				// bound.
				holder.act_support_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (MyViewUtils.isConformTheRulesThree(context)) {
							DialogHandlerServer.showWindowForPay(context, 2 ,
									datas.get(position).getID());
						}
					}
				});
			}
		}else{
			holder.act_support_btn.setOnClickListener(null);
			holder.act_support_btn.setBackgroundResource(R.drawable.atc_support_nval_btn);
		}
		// Labels take precedence in this order: already joined, then entry status "1", then
		// Status. For example, entry status "0", not joined and Status "1" gives "来晚了噢".
		if(datas.get(position).isbAlreadyJoin()){
			holder.act_support_btn.setText("我已支持");
		}else if (datas.get(position).getStatus().equals("1")) {
			holder.act_support_btn.setText("来晚了噢");
		}else{
			if (Status.equals("0")) {
				holder.act_support_btn.setText("我要支持");
			}else{
				holder.act_support_btn.setText("来晚了噢");
			}
		}

		return convertView;
	}

}
