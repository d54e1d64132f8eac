/*
 * Contract for a number view that animates to a target value and reports completion.
 */
package dalvilor.asun.smoothly.view;

public interface IRiseNumber {

	void start();

	void setDuration(long duration);

	void withNumber(float number);

	void withNumber(int number);

	void setOnEndListener(RiseNumberTextView.EndListener callback);
}
