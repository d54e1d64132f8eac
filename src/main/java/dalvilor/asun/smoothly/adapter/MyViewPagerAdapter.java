/*
 * Pages through a fixed list of prebuilt views: each view is added to the pager when requested and
 * removed when the pager drops it, and the view itself serves as the page key.
 */
package dalvilor.asun.smoothly.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

//固定View列表的ViewPager适配器
public class MyViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public MyViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	public View getItemAtPosition(int position) {
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check works because instantiateItem returns the same view it added as the
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so a list entry already attached elsewhere makes
		// addView throw.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
