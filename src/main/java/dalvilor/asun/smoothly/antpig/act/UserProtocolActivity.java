/*
 * Shows the user agreement screen: it sets its layout, injects the two title-bar views, titles the
 * bar and closes the screen when the bar's back button is tapped.
 */
package dalvilor.asun.smoothly.antpig.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevan.photo.ActivityPhtotoPop;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alrovik.bytheway.R;

/**
 * 用户协议界面
 * 
 * 
 */
public class UserProtocolActivity extends ActivityPhtotoPop implements
		View.OnClickListener {
	@ViewInject(R.id.bar_left_btn)
	private LinearLayout bar_left_btn;
	@ViewInject(R.id.bar_center_title)
	private TextView bar_center_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol_layout);
		// Injection has to follow setContentView, since the annotated views are found in that
		// layout; initUi would otherwise use unset fields.
		ViewUtils.inject(this);
		initUi();
	}

	private void initUi() {
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setOnClickListener(this);
		bar_center_title.setVisibility(View.VISIBLE);
		bar_center_title.setText("用户协议");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_btn:
			finish();
			break;
		}
	}
}
