/*
 * Pairs a status string with an eagerly created nested value-and-state holder.
 */
package dalvilor.asun.smoothly.bean;

public class SendValidCode {
	public String status;
	public data data = new data();
	public class data{
		public String value;
		public boolean state;
	}
}
