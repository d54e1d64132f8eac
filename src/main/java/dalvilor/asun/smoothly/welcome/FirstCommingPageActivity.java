/*
 * First-run guide screen: injects its views, and its single start button records that the guide
 * was seen, opens MenuActivity and ends this screen.
 */
package dalvilor.asun.smoothly.welcome;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrovik.bytheway.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import dalvilor.asun.smoothly.antpig.menu.MenuActivity;
import dalvilor.asun.smoothly.base.BaseActivity;
import dalvilor.asun.smoothly.utils.CacheUtils;

/**
 * 功 能：首次进入的引导页，离开后不再显示
 */
public class FirstCommingPageActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.start_btn)
	private TextView start_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_comming_page_layout);
		// ViewUtils.inject fills start_btn from the layout, so it must follow setContentView and
		// come before start_btn is used.
		ViewUtils.inject(this);
		start_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stores "1" under IsFirstComming before moving on, so the flag is saved even though this
		// screen then finishes.
		CacheUtils.putString(context, "IsFirstComming", "1");
		forwardRight(MenuActivity.class);
		commingFinish();
	}
}
