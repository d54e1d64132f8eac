/*
 * A GridView that reports the full height of all its rows instead of scrolling itself, so an outer
 * ScrollView can scroll it with the rest of the page.
 */
package dalvilor.asun.smoothly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部高度的GridView，可放在ScrollView中
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE shifted right by two is
		// the largest size that fits; with AT_MOST the grid measures every row and takes their
		// total height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
