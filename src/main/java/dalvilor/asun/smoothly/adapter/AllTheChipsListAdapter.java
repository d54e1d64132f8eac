/*
 * Binds crowdfunding and activity entries to card rows. Each card has a cover sized to the screen
 * width and a coloured type label. Crowdfunding entries also get a title, a star rating derived
 * from the completion percent, a status and a target amount. Tapping the cover opens
 * AllTheChipsDetailActivity for type "0" and MyWebViewActivity otherwise; the web view can receive
 * stored login values as post data. The click handler casts the context to BaseActivity for the
 * transition animation, so the adapter must be created with such an activity.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alrovik.bytheway.R;

import java.util.List;

import dalvilor.asun.smoothly.antpig.act.AllTheChipsDetailActivity;
import dalvilor.asun.smoothly.antpig.act.MyWebViewActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.bean.AllTheChipsEntity;
import dalvilor.asun.smoothly.utils.CacheUtils;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

@SuppressWarnings("deprecation")
public class AllTheChipsListAdapter extends BaseAdapter {
	Context context = null;
	List<AllTheChipsEntity> datas = null;
	/**
	 * Screen width, read once in the constructor and used to size every cover.
	 */
	int swidth = 0;

	public AllTheChipsListAdapter(Context context, List<AllTheChipsEntity> datas) {
		this.context = context;
		this.datas = datas;
		swidth = StringUtils.getSwidth(context);
	}

	/**
	 * Holds the row's views as the row's tag, so recycled rows skip the lookups.
	 */
	private class MyHolder {
		ImageView atc_image;
		TextView atc_title, act_rates, act_money;
		RatingBar act_rates_progress;
		LinearLayout content_ll;
		TextView type_tv;

		ImageView status_icon;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return datas.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int arg0) {
		// The position is used as the ID, so IDs are not stable when the list changes.
		return arg0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.all_the_chips_list_item, null);
			holder.atc_image = (ImageView) convertView
					.findViewById(R.id.atc_image);
			holder.status_icon = (ImageView) convertView
					.findViewById(R.id.status_icon);
			holder.atc_title = (TextView) convertView
					.findViewById(R.id.atc_title);
			holder.act_rates = (TextView) convertView
					.findViewById(R.id.act_rates);
			holder.act_money = (TextView) convertView
					.findViewById(R.id.act_money);
			holder.act_rates_progress = (RatingBar) convertView
					.findViewById(R.id.act_rates_progress);
			holder.content_ll = (LinearLayout) convertView
					.findViewById(R.id.content_ll);
			holder.type_tv = (TextView) convertView
					.findViewById(R.id.type_tv);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// The cover is sized to the full width and two thirds of it in height; a width of 1080
		// gives (int)(1080*2/3.0) = 720.
		ImageUtils.adapterSgreenImageView(holder.atc_image, swidth,
				(int) (swidth * 2 / 3.0));
		holder.atc_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A new listener is set on every bind, so a recycled row always opens the entry at its
		// current position.
		holder.atc_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (datas.get(position).getAtcType().equals("0")) {
					Intent intent=new Intent(context, AllTheChipsDetailActivity.class);
                    intent.putExtra("Title", datas.get(position).getAtcTitle());
                    intent.putExtra("ID", datas.get(position).getAtcID());
					// The cast after this call needs the context to be a BaseActivity, or the
					// click throws ClassCastException.
					context.startActivity(intent);
					((BaseActivity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else {
					// Other items open their poster page in a web view
					String TelPhone = CacheUtils.getString(context, "TelPhone");
					// The login values come from CacheUtils at click time, so they reflect
					// whatever is cached then.
					String PasswordCode = CacheUtils.getString(context, "PasswordCode");
					String SchoolID = CacheUtils.getString(context, "SchoolID");
			        String atcPosterUrl = datas.get(position).getAtcPosterUrl();
                    Intent intent = new Intent(context, MyWebViewActivity.class);
                    // Both branches pass the URL; only this one adds post data. Each value goes
                    // through Uri.encode, so an '&' or '=' inside a value cannot split the form
                    // fields.
                    if (datas.get(position).isbUpUserInfo()) {
                        intent.putExtra("msgUrl", atcPosterUrl);
                        intent.putExtra("postData", "telphone=" + Uri.encode(TelPhone) + "&userpassword=" + Uri.encode(PasswordCode) + "&schoolid=" + Uri.encode(SchoolID));
                    } else intent.putExtra("msgUrl", atcPosterUrl);
                    intent.putExtra("title", datas.get(position).getAtcTitle());
                    // The flag is also passed on its own, so the web activity can tell whether
                    // post data was attached.
                    intent.putExtra("isbUpUserInfo", datas.get(position).isbUpUserInfo());
					context.startActivity(intent);
					((BaseActivity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}

			}
		});
		// The image loads after sizing, so it fills the box just set.
		ImageUtils.loadNormalIcon(context, datas.get(position).getAtcCoverImg(), holder.atc_image);

		if (datas.get(position).getAtcType().equals("0")) {
			holder.type_tv.setText("众筹");
			holder.type_tv.setTextColor(Color.parseColor("#0a78fa"));
			holder.content_ll.setVisibility(View.VISIBLE);
			holder.atc_title.setText(datas.get(position).getAtcTitle());
			String completePercent = datas.get(position).getAtcCompletePercent();//完成度
			int showNum=holder.act_rates_progress.getNumStars();
			// Scales the percent to the star count and rounds. With 5 stars, "65" gives 3.25 → 3.
			// Math.rint rounds halves to even, so "50" gives 2.5 → 2. A non-numeric percent makes
			// parseFloat throw NumberFormatException.
			int validStartNumber = (int) Math.rint((Float.parseFloat(completePercent)/100F)*showNum);
			holder.act_rates_progress.setRating(validStartNumber);
			String status = datas.get(position).getAtcStatus();//1、2已结束
			// Both ended statuses show the same text and differ only in the icon drawable.
			if (status.equals("1")) {
				holder.act_rates.setText("已结束");
				holder.status_icon.setVisibility(View.VISIBLE);
				holder.status_icon.setBackgroundResource(R.drawable.i_lygq);
			} else if (status.equals("2")) {
				holder.act_rates.setText("已结束");
				holder.status_icon.setVisibility(View.VISIBLE);
				holder.status_icon.setBackgroundResource(R.drawable.i_lywcr);
			} else {
				// Any other status hides the icon and shows the raw percent, for example "已完成
				// 65%".
				holder.status_icon.setVisibility(View.GONE);
				holder.act_rates.setText("已完成 "+completePercent+"%");
			}

			// The target amount is shown as returned, with no formatting.
			holder.act_money.setText("目标 "+datas.get(position).getAtcTargetMoney()+"元");
		} else {
			// Rows are recycled, so a non-crowdfunding entry must hide the content block and the
			// status icon explicitly; otherwise a previous crowdfunding row's values could stay
			// visible.
			holder.type_tv.setText("活动");
			holder.type_tv.setTextColor(Color.parseColor("#f0143c"));
			holder.content_ll.setVisibility(View.GONE);
			holder.status_icon.setVisibility(View.GONE);
		}
		return convertView;
	}

}
