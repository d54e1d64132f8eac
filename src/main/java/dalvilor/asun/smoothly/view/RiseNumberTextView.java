/*
 * Animates the shown text from 0 up to a target number. withNumber sets the target and whether it
 * is shown as a whole number or through StringUtils.savePointTwo3, setDuration sets the length,
 * and start builds a ValueAnimator whose frames rewrite the text. Call the setters before start,
 * since start reads both values only at that moment. An optional EndListener is told when the run
 * ends.
 */
package dalvilor.asun.smoothly.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dalvilor.asun.smoothly.utils.StringUtils;

/**
 * 数字从0滚动到目标值的TextView（钱包余额），小数保留两位
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {

	private float number;
	/**
	 * Set by whichever withNumber overload ran last: true only after the int one, and it picks the
	 * formatting in each frame.
	 */
	private boolean isInt;
	/**
	 * Milliseconds; default run is one second unless setDuration is called first.
	 */
	private long duration = 1000;
	private ValueAnimator animator;
	private EndListener mEndListener;

	public interface EndListener {
		void onEndFinish();
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRunning() {
		return animator != null && animator.isRunning();
	}

	@Override
	public void start() {
		animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The int cast truncates mid-run frames, e.g. 41.7 shows as 41; the last frame
				// lands on the target itself.
				setText(isInt ? String.valueOf((int) value) : StringUtils.savePointTwo3(value));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// onAnimationEnd also follows a cancel, so the listener fires whether the run finishes
			// or is stopped.
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mEndListener != null) {
					mEndListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void withNumber(float number) {
		this.number = number;
		isInt = false;
	}

	@Override
	public void withNumber(int number) {
		this.number = number;
		isInt = true;
	}

	@Override
	public void setOnEndListener(EndListener callback) {
		mEndListener = callback;
	}
}
