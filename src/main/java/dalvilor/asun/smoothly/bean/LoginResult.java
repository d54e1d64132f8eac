/*
 * Holds a login response as public fields: a status string, plus a data object whose Value carries
 * account fields.
 */
package dalvilor.asun.smoothly.bean;

public class LoginResult {
	public String status;

	public data data = new data();

	public class data {

		public boolean state;

		public Value value;

		public class Value {
			public String ID;

			public String TelPhone;

			public String Password;

			public String NickName;

			public String HeadImg;
		}

	}
}
