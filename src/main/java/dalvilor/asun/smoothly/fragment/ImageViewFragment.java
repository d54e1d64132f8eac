/*
 * Fragment that shows one full-size image, taking its address from the arguments Bundle.
 */
package dalvilor.asun.smoothly.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrovik.bytheway.R;
import com.bumptech.glide.Glide;

/**
 * 图片展示页中的单张大图，Bundle中"imageUrl"为网络地址或"file://"本地地址
 */
public class ImageViewFragment extends Fragment {

	/**
	 * Passing the Bundle through setArguments keeps it across fragment recreation, where a
	 * constructor field would be lost.
	 */
	public static Fragment newInstance(Bundle bundle) {
		ImageViewFragment fragment = new ImageViewFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_view_fragment, container, false);
		ImageView image_iv = (ImageView) view.findViewById(R.id.image_iv);
		// Glide.with(this) ties the load to the fragment's lifecycle. The placeholder shows until
		// loading finishes, and fitCenter scales the whole image to fit inside the view.
		Glide.with(this).load(getArguments().getString("imageUrl")).placeholder(R.drawable.default_icon).fitCenter().into(image_iv);
		return view;
	}
}
