/*
 * Shows a swipeable gallery of the image URLs passed in the "imagesList" extra, one
 * ImageViewFragment per URL, with a page counter and total. A "保存" button appears only for http
 * URLs. It saves the current image on a background thread and posts the result to a main-thread
 * Handler that shows the message.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alrovik.bytheway.R;

import java.util.ArrayList;
import java.util.List;

import dalvilor.asun.smoothly.adapter.MyFragmentPagerAdapter;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.fragment.ImageViewFragment;
import dalvilor.asun.smoothly.utils.ImageUtils;
import dalvilor.asun.smoothly.view.ViewPagerFixed;

public class ImageShowActivity extends BaseActivity implements View.OnClickListener {

	// 顶部标题栏
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;// 标题
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_right_tv_btn)
	private TextView bar_right_tv_btn;

	@ViewInject(R.id.imager_viewpager)
	private ViewPagerFixed imager_viewpager;

	@ViewInject(R.id.imge_num)
	private TextView imge_num;
	@ViewInject(R.id.imge_total)
	private TextView imge_total;
	/**
	 * Starts as the raw "index" extra, used as a 0-based page for setCurrentItem, then becomes
	 * 1-based once onPageScrolled sets it; the save code reads urls.get(index - 1).
	 */
	int index;
	public List<String> urls = new ArrayList<String>();

	MyFragmentPagerAdapter fragmentPagerAdapter = null;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		ViewUtils.inject(this);

		// 获取前页面传过来的urls
		Intent intent = getIntent();
		urls = intent.getStringArrayListExtra("imagesList");
		index = intent.getIntExtra("index", 0);
		bar_center_title.setVisibility(View.VISIBLE);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setText("图片展示");
		if(urls!=null&&urls.size()>0&&urls.get(0).contains("http://")){
			bar_right_tv_btn.setVisibility(View.VISIBLE);
			bar_right_tv_btn.setText("保存");
			bar_right_tv_btn.setOnClickListener(this);
		}
		fragments.clear();
		fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		imager_viewpager.setAdapter(fragmentPagerAdapter);
		// The adapter holds this same list, so fragments added later by initViewPager are picked
		// up after each notifyDataSetChanged.
		fragmentPagerAdapter.setFragments(fragments);
		for (int i = 0; i < urls.size(); i++) {
			initViewPager(urls.get(i));
		}
		imge_total.setText(urls.size() + "");
		// Shows the extra as given, while onPageScrolled later shows position + 1.
		imge_num.setText(index + "");
		imager_viewpager.setCurrentItem(index);
		imager_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the position of the page currently in view during a scroll; adding 1
				// makes index match the counter and the save lookup.
				index = arg0 + 1;
				imge_num.setText((arg0 + 1) + "");
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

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
			new Thread(new Runnable(){

				@Override
				public void run() {
					
					// The suffix becomes ".gif" only for ".gif" or ".GIF" in the path; "a.Gif"
					// still gets ".jpg".
					String Suf = ".jpg";
					String path = urls.get(index - 1);
					if (path != null && (path.contains(".gif") || path.contains(".GIF"))) {
						Suf = ".gif";
					}
					int what;
					try {
						// Any exception from the save becomes result code 0; a normal return
						// becomes 1.
						ImageUtils.saveGifImage(context,
								urls.get(index - 1),Suf,"蚂猪帮");
						what = 1 ;
					} catch (Exception e) {
						e.printStackTrace();
						what = 0 ;
					}
					// Saving runs off the main thread, so the result goes through the Handler
					// instead of calling showMsg directly.
					Message msg = new Message();
					msg.what = what ;
					handler.sendMessage(msg);
				}
				
			}).start();
	}
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * show messages; codes other than 0 and 1 are ignored.
	 */
	Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showMsg("已保存到 \"蚂猪帮\" 文件夹");
				break;
			case 0:
				showMsg("保存失败");
				break;
				
			}
		}
	};

	/**
	 * 初始化viewpager
	 * 
	 * @param imagerUrl
	 */
	private void initViewPager(String imagerUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("imageUrl", imagerUrl);
		// Each URL gets its own fragment, with the URL passed under the "imageUrl" key.
		fragments.add(ImageViewFragment.newInstance(bundle));
		fragmentPagerAdapter.notifyDataSetChanged();
	}

}
