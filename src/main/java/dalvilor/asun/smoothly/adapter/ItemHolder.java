/*
 * Caches the views of a record item row: icon, title, time, code, amount and bottom line.
 */
package dalvilor.asun.smoothly.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
	
	/** 图标 */
	ImageView record_icon;
	/** 充值记录标题 */
	TextView record_title;
	/** 时间 */
	TextView record_time;
	/** 交易编号 */
	TextView record_code;
	/** 充值金额 */
	TextView record_money;
	/** 底部灰线 */
	View bottom_line;
	
}
