/*
 * Binds a list of local image models to a grid of square thumbnails on the publish pages, sizing
 * each cell from the screen width. A model with an empty path is drawn as the add slot: its close
 * button is hidden and the add drawable shows if loading fails. Any other model shows its image
 * with a placeholder while loading and a visible close button. Tapping close removes that model
 * from the caller's list and asks whichever of four publish activities hosts the adapter to rebind
 * its upload images.
 */
package dalvilor.asun.smoothly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alrovik.bytheway.R;

import java.util.List;

import dalvilor.asun.smoothly.antpig.act.PublishAnpTaskPageActivity;
import dalvilor.asun.smoothly.antpig.act.PublishClassicPageActivity;
import dalvilor.asun.smoothly.antpig.act.PublishTakeAboutPageActivity;
import dalvilor.asun.smoothly.antpig.act.PublishWorksPageActivity;
import dalvilor.asun.smoothly.bean.LocalImageModel;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.utils.StringUtils;

public class PublishPageGridViewAdapter extends BaseAdapter {
	Context context = null;
	List<LocalImageModel> datas = null;
	int swidth;
	
	public PublishPageGridViewAdapter(Context con,List<LocalImageModel> data){
		this.context = con;
		this.datas = data;
		// Screen width is read once at construction, and every cell size is derived from it.
		swidth = StringUtils.getSwidth(con);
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
	public View getView(final int position, View v, ViewGroup parent) {
		MyHolder holder = null;
		if(v==null){
			v = LayoutInflater.from(context).inflate(R.layout.photo_images_layout, null);
			holder = new MyHolder();
			holder.iv_image = (ImageView)v.findViewById(R.id.iv_image);
			holder.iv_close = (ImageView)v.findViewById(R.id.iv_close);
			v.setTag(holder);
		}else{
			holder = (MyHolder) v.getTag();
		}
		// Each cell is 8/27 of the screen width on both sides, so three fit across with room left
		// for spacing; for example, a 1080 px width gives 1080*8/27 = 320 px.
		ImageUtils.adapterSgreenImageView(holder.iv_image, swidth*8/27, swidth*8/27);
		String path = datas.get(position).getPath();
		if(StringUtils.isEmpty(path)){
			holder.iv_close.setVisibility(View.GONE);
			Glide.with(context).load(datas.get(position).getPathLoad()).error(R.drawable.b_add).centerCrop().crossFade().into(holder.iv_image);
		}else{
			holder.iv_close.setVisibility(View.VISIBLE);
			Glide.with(context).load(datas.get(position).getPathLoad()).placeholder(R.drawable.default_icon).centerCrop().crossFade().into(holder.iv_image);
		}
		holder.iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the entry at the position captured when this row was bound. The adapter
				// does not notify itself here, so the refresh is left to the host's
				// bindUploadImageData.
				datas.remove(position);
				// If the context is none of the four activities, the entry is still removed but
				// nothing is rebound.
				if(context instanceof PublishTakeAboutPageActivity){
					((PublishTakeAboutPageActivity)context).bindUploadImageData();
				}else if(context instanceof PublishAnpTaskPageActivity){
					((PublishAnpTaskPageActivity)context).bindUploadImageData();
				}else if(context instanceof PublishClassicPageActivity){
					((PublishClassicPageActivity)context).bindUploadImageData();
				}else if(context instanceof PublishWorksPageActivity){
					((PublishWorksPageActivity)context).bindUploadImageData();
				}
			}
		});
		return v;
	}
	private class MyHolder{
		ImageView iv_image,iv_close;
	}
	
}
