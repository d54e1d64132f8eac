// Part of the backend stand-in: users, log-in and the account paths (/User/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi {

	private final BackendServer server;
	/** Users by ID; each one is kept in the field names the app reads (myUserInfo). */
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();

	AccountApi(final BackendServer server) throws JSONException {
		this.server = server;
		JSONArray seedUsers = server.seedArray("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject user = new JSONObject(seedUsers.getJSONObject(i).toString());
			users.put(user.getString("ID"), user);
		}
		server.route("User/Login", call -> {
			JSONObject user = userByPhone(call.param("telphone"));
			if (user == null || !user.getString("Password").equals(call.param("pwd"))) {
				return BackendServer.fail("帐号或密码错误");
			}
			call.setUser(user.getString("ID"));
			return BackendServer.ok(loginValue(user));
		});
		server.route("User/Logout", call -> {
			call.clearUser();
			return BackendServer.ok("");
		});
		server.route("User/AddPayCode", call -> {
			JSONObject user = call.user();
			if (call.param("name").trim().isEmpty() || call.param("payCode").trim().isEmpty()) {
				return BackendServer.fail("请填写您的真实姓名和支付宝帐号");
			}
			user.put("Name", call.param("name").trim()).put("Email", call.param("payCode").trim());
			return BackendServer.ok("");
		});
	}

	public JSONObject user(String id) {
		return users.get(id);
	}

	public JSONObject userByPhone(String phone) {
		for (JSONObject user : users.values()) {
			if (user.optString("TelPhone").equals(phone)) {
				return user;
			}
		}
		return null;
	}

	/** The school of a user, or null. */
	public JSONObject school(String schoolId) throws JSONException {
		JSONArray schools = server.seedArray("schools");
		for (int i = 0; i < schools.length(); i++) {
			if (schools.getJSONObject(i).getString("ID").equals(schoolId)) {
				return schools.getJSONObject(i);
			}
		}
		return null;
	}

	/** The value of a successful /User/Login. */
	JSONObject loginValue(JSONObject user) throws JSONException {
		JSONObject info = new JSONObject();
		for (String key : new String[] { "NickName", "Name", "SchoolId", "IsStudent", "ID", "HeadImg", "TelPhone", "Email", "Gender" }) {
			info.put(key, user.opt(key));
		}
		info.put("Password", passwordCode(user.getString("Password")));
		JSONObject school = school(user.optString("SchoolId"));
		JSONObject fees = server.seed.getJSONObject("fees");
		return new JSONObject().put("myUserInfo", info)
				.put("chatroomid", school == null ? "" : school.getString("chatroomid"))
				.put("SingleTaskFee", fees.getString("SingleTaskFee"))
				.put("MultiTaskFee", fees.getString("MultiTaskFee"))
				.put("RadarFee", fees.getString("RadarFee"))
				.put("SchoolName", school == null ? "" : school.getString("Name"))
				.put("hasNewAvatorInfo", "0")
				.put("bAlreadySetPassword", user.has("PayPassword"));
	}

	/** The server's password value (PasswordCode), as web pages are given it. */
	static String passwordCode(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
