/*
 * Lists a user's identity certifications, each row showing the identity text, a status label and
 * an icon chosen from the review state. The delete button sends the certification ID to a remove
 * endpoint. A response status of -1 triggers a re-login and, if that succeeds, the same request
 * again. When status is 0 and data.state is true, a toast appears and the row's height animates to
 * zero. After that the entry leaves the list, the host activity receives the shortened list and
 * the adapter refreshes.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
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

import dalvilor.asun.smoothly.antpig.act.PersonalEditPageActivity;
import dalvilor.asun.smoothly.bean.IdentityEntity;
import dalvilor.asun.smoothly.http.DataService;
import dalvilor.asun.smoothly.http.HttpUtil;

public class ShenFRenZListAdapter extends BaseAdapter {
	Context context = null;
	List<IdentityEntity> datas = null;

	public ShenFRenZListAdapter(Context context, List<IdentityEntity> datas) {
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
		MyHolder holder = null;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.shenf_renz_list_item, null);
			holder.i_icon = (ImageView) convertView.findViewById(R.id.i_icon);
			holder.i_content = (TextView) convertView.findViewById(R.id.i_content);
			holder.i_hint = (TextView) convertView.findViewById(R.id.i_hint);
			holder.delete_btn = (TextView) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// Final copy of the row view so the click handler can later collapse this exact view.
		final View nowView = convertView;

		holder.i_content.setText(datas.get(position).getVIPIdentity());
		// States 0, 2 and 3 use the grey icon and only state 1 uses the normal one. Any other
		// state leaves the hint and icon exactly as the recycled row had them.
		switch (datas.get(position).getVIPState()) {
		case 0:
			holder.i_hint.setText("(等待审核)");
			holder.i_icon.setImageResource(R.drawable.i_v_g);
			break;
		case 1:
			holder.i_hint.setText("(审核通过)");
			holder.i_icon.setImageResource(R.drawable.i_v);
			break;
		case 2:
			holder.i_hint.setText("(审核拒绝)");
			holder.i_icon.setImageResource(R.drawable.i_v_g);
			break;
		case 3:
			holder.i_hint.setText("(身份过期)");
			holder.i_icon.setImageResource(R.drawable.i_v_g);
			break;

		default:
			break;
		}
		
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The ID is looked up at click time, using the position from this row's most
				// recent bind.
				removeMyVipCertUrl(datas.get(position).getID(),position,nowView);
			}
		});

		return convertView;
	}
	
	public void removeMyVipCertUrl(final String vipCertID,final int position,final View nowView){
		// The entry object is captured before the request, so deleteCell removes it by identity
		// rather than by an index that may have shifted.
		final IdentityEntity entry = datas.get(position);
		RequestParams params = new RequestParams();
		params.put("vipCertID", vipCertID);
		// The failure callback is empty, so a failed request leaves the row and the list
		// unchanged.
		HttpUtil.get("post", "https://203.0.113.10:806/AntWithPig/NameCard/RemoveMyVipCert", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int status = response.getInt("status");
					if(status==-1){
						// Session expired: log in again, then retry the removal
						DataService.loginForOverTime(context, new DataService.LoginListener(){
							public void loginSuccess(boolean isSuccess) {
								if(isSuccess){
									// Retries with the same arguments. A failed login ends the
									// chain, while each retry that again returns -1 logs in once
									// more.
									removeMyVipCertUrl(vipCertID,position,nowView);
								}
							}
						});
					}else{
						// Reached only when status is not -1. A missing data object or state field
						// throws JSONException, which is caught below and printed.
						JSONObject data = response.getJSONObject("data");
						boolean state = data.getBoolean("state");
						// Both checks must hold; any other status, or a false state, leaves the
						// row in place without a message.
						if(status==0&&state){
							Toast.makeText(context, "该认证已删除", Toast.LENGTH_SHORT).show();
							deleteCell(nowView, entry);
						}
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void deleteCell(View nowView,final IdentityEntity entry) {
	    Animation.AnimationListener al = new Animation.AnimationListener(){
	        @Override
	        public void onAnimationEnd(Animation arg0) {
	
	        	// Removal waits until the animation ends so the row is fully collapsed before the
	        	// list shrinks. The context must be PersonalEditPageActivity for the cast on the
	        	// next line to succeed.
	        	datas.remove(entry);
	        	((PersonalEditPageActivity)context).updateSqBtn(datas);
	            notifyDataSetChanged();
	        }
	
	        @Override
	        public void onAnimationRepeat(Animation animation) {
	        }
	        @Override
	        public void onAnimationStart(Animation animation) {
	        }
	       
	    };
	     
	    collapse(nowView, al);
	}
	
	// Shrinks the row's height to zero over 500 ms
	private void collapse(View nowView,Animation.AnimationListener al) {
		final View view=nowView;
	    // The height measured at the start is the base. For example, a 120 px row at
	    // interpolatedTime 0.25 becomes 120 - 30 = 90 px, and reaches 0 at the end.
	    final int initialHeight = view.getMeasuredHeight();
	    Animation anim = new Animation() {
	 
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
	            view.requestLayout();
	        }
	 
	        @Override
	        public boolean willChangeBounds() {
	            // Reports that the view's bounds change during the run, since the height is
	            // rewritten on every frame.
	            return true;
	        }
	    };

		if(al!=null){
			anim.setAnimationListener(al);
		}
		anim.setDuration(500);
		view.startAnimation(anim);

	}

	private class MyHolder {
		ImageView i_icon;
		TextView i_content;
		TextView i_hint;
		TextView delete_btn;
	}
}
