/*
 * Holds the title view of a group row.
 */
package dalvilor.asun.smoothly.adapter;

import android.widget.TextView;

class GroupHolder {

    TextView  group_title;
	
}
