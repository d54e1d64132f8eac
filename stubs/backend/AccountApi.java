// Part of the backend stand-in: users, log-in and the account paths (/User/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class AccountApi {

	private final BackendServer server;
	/** Users by ID; each one is kept in the field names the app reads (myUserInfo). */
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** The SMS code last sent to each phone, and the phone each session asked a reset code for. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> resetPhones = new HashMap<String, String>();
	/** The school systems: captcha by session, and the "school/number" pairs they have verified. */
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Set<String> verifiedStudents = new HashSet<String>();
	private String lastCaptcha;
	/** Feedback on unreachable school systems (/Common/FeedBackSchool). */
	public final List<JSONObject> schoolFeedbacks = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private final String luaScript;

	AccountApi(final BackendServer server) throws JSONException, IOException {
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
		server.route("User/SendValidCode", call -> {
			if (userByPhone(call.param("telPhone")) != null) {
				return BackendServer.fail("该手机号已注册");
			}
			return sendCode(call.param("telPhone"));
		});
		server.route("User/SendForgetPasswordValid", call -> {
			if (userByPhone(call.param("telPhone")) == null) {
				return BackendServer.fail("该手机号未注册");
			}
			resetPhones.put(call.sessionId, call.param("telPhone"));
			return sendCode(call.param("telPhone"));
		});
		server.route("User/Registy", call -> {
			String phone = call.param("telPhone");
			if (userByPhone(phone) != null) {
				return BackendServer.fail("该手机号已注册");
			}
			if (!useCode(phone, call.param("validCode"))) {
				return BackendServer.fail("验证码错误");
			}
			if (call.param("password").isEmpty() || call.param("NickName").isEmpty()) {
				return BackendServer.fail("请填写昵称和密码");
			}
			JSONObject user = new JSONObject().put("ID", server.newId()).put("TelPhone", phone)
					.put("Password", call.param("password")).put("NickName", call.param("NickName")).put("Name", "")
					.put("Gender", call.intParam("Gender", 0)).put("SchoolId", "").put("IsStudent", false).put("Email", "")
					.put("HeadImg", "").put("Signature", "").put("InvitationCode", call.param("invitationCode"));
			users.put(user.getString("ID"), user);
			return BackendServer.ok("注册成功");
		});
		server.route("User/CheckForgetPasswordValid", call -> {
			String phone = resetPhones.get(call.sessionId);
			if (phone == null || !call.param("validCode").equals(codes.get(phone))) {
				return BackendServer.fail("验证码错误");
			}
			return BackendServer.ok("");
		});
		server.route("User/ResetPassword", call -> {
			String phone = resetPhones.get(call.sessionId);
			if (call.param("newPassword").isEmpty()) {
				return BackendServer.fail("请输入新密码");
			}
			if (phone == null || !useCode(phone, call.param("validCode"))) {
				return BackendServer.fail("验证码错误");
			}
			resetPhones.remove(call.sessionId);
			userByPhone(phone).put("Password", call.param("newPassword"));
			return BackendServer.ok("密码已重置，请重新登录");
		});
		server.route("User/ChangePhone", call -> {
			JSONObject user = call.user();
			String phone = call.param("newPhone");
			if (userByPhone(phone) != null) {
				return BackendServer.fail("该手机号已注册");
			}
			if (!useCode(phone, call.param("validCode"))) {
				return BackendServer.fail("验证码错误");
			}
			user.put("TelPhone", phone);
			return BackendServer.ok("");
		});
		server.route("User/AddPayCode", call -> {
			JSONObject user = call.user();
			if (call.param("payCode").isEmpty() || call.param("name").isEmpty()) {
				return BackendServer.fail("请填写支付宝帐号和真实姓名");
			}
			user.put("Email", call.param("payCode")).put("Name", call.param("name"));
			return BackendServer.ok("");
		});
		luaScript = new String(Files.readAllBytes(new File("stubs/backend/school.lua").toPath()), StandardCharsets.US_ASCII);
		server.route("User/GetSchoolList", call -> {
			JSONArray list = new JSONArray();
			JSONArray schools = server.seedArray("schools");
			for (int i = 0; i < schools.length(); i++) {
				JSONObject school = schools.getJSONObject(i);
				if (school.getString("Name").contains(call.param("name"))) {
					list.put(new JSONObject().put("ID", school.getString("ID")).put("Name", school.getString("Name"))
							.put("Lat", school.getDouble("Lat")).put("Lng", school.getDouble("Lng"))
							.put("Lua", "school = \"" + school.getString("ID") + "\"\ncaptcha = "
									+ schoolSystem(school.getString("ID")).getBoolean("captcha") + "\n" + luaScript));
				}
			}
			return BackendServer.ok(new JSONObject().put("myListSchool", list));
		});
		server.route("User/SetUserSchool", call -> {
			JSONObject user = call.user();
			JSONObject school = school(call.param("id"));
			if (school == null) {
				return BackendServer.fail("学校不存在");
			}
			user.put("SchoolId", school.getString("ID"));
			return BackendServer.ok(new JSONObject().put("chatroomid", school.getString("chatroomid")));
		});
		server.route("User/IsStudent", call -> {
			JSONObject user = call.user();
			if (!"true".equals(call.param("isStudent")) || !verifiedStudents.contains(user.optString("SchoolId") + "/" + call.param("Code"))) {
				return BackendServer.fail("学号未通过学校教务系统验证");
			}
			user.put("IsStudent", true).put("StudentCode", call.param("Code"));
			return BackendServer.ok("");
		});
		server.route("Common/FeedBackSchool", call -> {
			schoolFeedbacks.add(new JSONObject().put("userID", call.param("userID")).put("schoolID", call.param("schoolID"))
					.put("appclient", call.param("appclient")));
			return BackendServer.ok("");
		});
		schoolSystems();
	}

	/**
	 * The schools' own academic systems (a stand-in, at /school/{ID}/...): "login" opens a session and
	 * draws its captcha, "verify" checks number, password (and captcha) against the seed students. A
	 * system reachable only on its campus network has no pages here.
	 */
	private void schoolSystems() throws JSONException {
		JSONArray systems = server.seed.getJSONObject("account").getJSONArray("schoolSystems");
		for (int i = 0; i < systems.length(); i++) {
			final JSONObject system = systems.getJSONObject(i);
			final String schoolId = system.getString("school");
			if (system.optBoolean("intranetOnly")) {
				continue;
			}
			server.route("/school/" + schoolId + "/login", call -> {
				String code = String.format("%04d", random.nextInt(10000));
				captchas.put(call.sessionId, code);
				lastCaptcha = code;
				return BackendServer.ok(new JSONObject().put("captcha",
						server.putFile("school/" + schoolId + "/" + call.sessionId + ".png", captchaImage(code), "image/png")));
			});
			server.route("/school/" + schoolId + "/verify", call -> {
				if (system.getBoolean("captcha") && !call.param("code").equals(captchas.remove(call.sessionId))) {
					return BackendServer.fail("验证码错误");
				}
				JSONArray students = system.getJSONArray("students");
				for (int j = 0; j < students.length(); j++) {
					JSONObject student = students.getJSONObject(j);
					if (student.getString("number").equals(call.param("number")) && student.getString("password").equals(call.param("pwd"))) {
						verifiedStudents.add(schoolId + "/" + call.param("number"));
						return BackendServer.ok(student.getString("name"));
					}
				}
				return BackendServer.fail("学号或密码错误");
			});
		}
	}

	private JSONObject schoolSystem(String schoolId) throws JSONException {
		JSONArray systems = server.seed.getJSONObject("account").getJSONArray("schoolSystems");
		for (int i = 0; i < systems.length(); i++) {
			if (systems.getJSONObject(i).getString("school").equals(schoolId)) {
				return systems.getJSONObject(i);
			}
		}
		return null;
	}

	/** A new SMS code for the phone, delivered as the SMS gateway would. */
	private JSONObject sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		server.deliver(phone, "验证码 " + code);
		return BackendServer.ok("");
	}

	/** Whether the code is the one sent to the phone; a right code is used up. */
	private boolean useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	/** For tests: the SMS code last sent to the phone. */
	public String lastCode(String phone) {
		return codes.get(phone);
	}

	/** For tests: the captcha a school system drew last. */
	public String lastCaptcha() {
		return lastCaptcha;
	}

	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };

	/** A PNG of the digits, 3x5 dots each. */
	static byte[] captchaImage(String code) throws IOException {
		BufferedImage image = new BufferedImage(code.length() * 16 + 4, 28, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				String dots = DIGITS[code.charAt(Math.min((x - 4) / 16, code.length() - 1)) - '0'];
				int col = (x - 4) % 16 / 4, row = (y - 4) / 4;
				boolean dot = x >= 4 && y >= 4 && col < 3 && row < 5 && dots.charAt(row * 3 + col) == '1';
				image.setRGB(x, y, dot ? 0x333333 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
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

	/** The school with this ID, or null. */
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
		// news on the user's own card, as its name card reports them
		JSONObject card = server.personal.nameCard(user, user);
		boolean news = false;
		for (String key : new String[] { "bTaskComments", "bRadarInfoComments", "bTalkComments", "bNewCrowdFundingMessage" }) {
			news |= card.getBoolean(key);
		}
		return new JSONObject().put("myUserInfo", info)
				.put("chatroomid", school == null ? "" : school.getString("chatroomid"))
				.put("SingleTaskFee", fees.getString("SingleTaskFee"))
				.put("MultiTaskFee", fees.getString("MultiTaskFee"))
				.put("RadarFee", fees.getString("RadarFee"))
				.put("SchoolName", school == null ? "" : school.getString("Name"))
				.put("hasNewAvatorInfo", news ? "1" : "0")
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
