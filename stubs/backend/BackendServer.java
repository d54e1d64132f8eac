// Stand-in for the app's own server (https://203.0.113.10:806/AntWithPig/..., which can't be had), with the Qiniu upload host, in memory on 127.0.0.1.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Form-encoded POSTs in, {"status":int,"data":{"state":bool,"value":...}} out. The session is the
 * cookie that /User/Login sets; a call that needs a user answers status -1 without one. Each area
 * of the app has its own class (AccountApi, TaskApi, ...) that registers its paths and keeps its
 * state; seed data comes from stubs/backend/seed.json.
 */
public class BackendServer {

	/** One path of the API: returns the whole reply. */
	public interface Route {
		JSONObject handle(Call call) throws Exception;
	}

	/** Thrown by Call.user() when the request has no logged-in session: answered with status -1. */
	public static class NotLoggedIn extends RuntimeException {
	}

	/** One request: its form params and its session. */
	public static class Call {
		public final BackendServer server;
		public final Map<String, String> params;
		final String sessionId;

		Call(BackendServer server, Map<String, String> params, String sessionId) {
			this.server = server;
			this.params = params;
			this.sessionId = sessionId;
		}

		/** A param, "" when it was not sent. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int intParam(String name, int defValue) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return defValue;
			}
		}

		/** The logged-in user of this session, or status -1. */
		public JSONObject user() {
			String userId = sessionId == null ? null : server.sessions.get(sessionId);
			if (userId == null) {
				throw new NotLoggedIn();
			}
			return server.account.user(userId);
		}

		/** The logged-in user, or null for a guest. */
		public JSONObject userOrNull() {
			String userId = sessionId == null ? null : server.sessions.get(sessionId);
			return userId == null ? null : server.account.user(userId);
		}

		/** Binds this session to the user (log in). */
		public void setUser(String userId) {
			server.sessions.put(sessionId, userId);
		}

		public void clearUser() {
			server.sessions.remove(sessionId);
		}
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileTypes = new HashMap<String, String>();
	public final JSONObject seed;
	private int nextId = 1000;

	/** Something a user pays for, by its type as the pay page sends it: 0 task reward, 1 radar fee, 2 crowdfunding support. */
	public interface Order {
		/** What the order costs, in yuan. */
		double amount(String id) throws Exception;

		/** Called once when the order has been paid (from the wallet or through Alipay). */
		void paid(String id) throws Exception;
	}

	/** The payable orders by pay type; each area puts its own here. */
	public final Map<Integer, Order> orders = new HashMap<Integer, Order>();

	public final AccountApi account;
	public final PersonalApi personal;
	public final TaskApi task;
	public final PostApi post;
	public final RadarApi radar;
	public final CrowdfundingApi crowdfunding;
	public final WalletApi wallet;
	public final MessageApi message;
	public final CommonApi common;

	public BackendServer(int port) throws IOException, JSONException {
		seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			try {
				serve(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		JSONObject pages = seed.optJSONObject("pages");
		for (Iterator<String> names = pages == null ? null : pages.keys(); names != null && names.hasNext();) {
			String name = names.next();
			putFile("pages/" + name, pages.getString(name).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		}
		account = new AccountApi(this);
		personal = new PersonalApi(this);
		task = new TaskApi(this);
		post = new PostApi(this);
		radar = new RadarApi(this);
		crowdfunding = new CrowdfundingApi(this);
		wallet = new WalletApi(this);
		message = new MessageApi(this);
		common = new CommonApi(this);
	}

	/** Starts a server on 127.0.0.1 (port 0 takes a free one). */
	public static BackendServer start(int port) throws IOException, JSONException {
		BackendServer server = new BackendServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The base that replaces https://203.0.113.10:806 in the app (system property smoothly.server). */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Registers the handler of /AntWithPig/{path}, e.g. "User/Login", or of a full path that starts with "/". */
	public void route(String path, Route route) {
		routes.put(path.startsWith("/") ? path : "/AntWithPig/" + path, route);
	}

	/** A new id, unique in this server. */
	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	public static JSONObject reply(int status, boolean state, Object value) {
		try {
			return new JSONObject().put("status", status).put("data", new JSONObject().put("state", state).put("value", value));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static JSONObject ok(Object value) {
		return reply(0, true, value);
	}

	public static JSONObject fail(Object value) {
		return reply(0, false, value);
	}

	/** Stores bytes under a key (as the Qiniu upload does) and returns their download URL. */
	public synchronized String putFile(String key, byte[] bytes, String contentType) {
		files.put(key, bytes);
		fileTypes.put(key, contentType);
		return fileUrl(key);
	}

	public String fileUrl(String key) {
		return url() + "/files/" + key;
	}

	public synchronized byte[] file(String key) {
		return files.get(key);
	}

	/** Prints a code that a gateway (SMS, e-mail) would deliver, where a user of the stand-in can read it. */
	public void deliver(String to, String text) {
		System.out.println("[backend stand-in] to " + to + ": " + text);
	}

	private synchronized void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		if (path.startsWith("/files/")) {
			String key = path.substring("/files/".length());
			byte[] bytes = files.get(key);
			if (bytes == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, fileTypes.get(key), bytes);
			}
			return;
		}
		if (path.equals("/qiniu/upload")) {
			Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			// An upload without a "key" part fails here with a 500 reply. Qiniu accepts an upload
			// without a key and names the file by its content hash.
			String key = new String(parts.get("key"), StandardCharsets.UTF_8);
			if (!common.isUploadToken(new String(parts.get("token"), StandardCharsets.UTF_8))) {
				send(exchange, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			// Every upload is stored as image/jpeg, whatever type the file part declares. Qiniu
			// records the type the upload states or detects from the content.
			putFile(key, parts.get("file"), "image/jpeg");
			// The reply carries only the key. Qiniu's default reply to a form upload also gives
			// the file's hash beside the key.
			sendJson(exchange, new JSONObject().put("key", key));
			return;
		}
		Route route = routes.get(path);
		if (route == null) {
			send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		parseForm(query, params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			for (Map.Entry<String, byte[]> part : multipart(type, body).entrySet()) {
				params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
			}
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		String sessionId = cookie(exchange);
		if (sessionId == null) {
			sessionId = UUID.randomUUID().toString();
			exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sessionId + "; Path=/");
		}
		JSONObject reply;
		try {
			reply = route.handle(new Call(this, params, sessionId));
		} catch (NotLoggedIn e) {
			reply = reply(-1, false, "登录已过期，请重新登录");
		}
		sendJson(exchange, reply);
	}

	private static String cookie(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String part : header.split(";")) {
					part = part.trim();
					if (part.startsWith("SID=")) {
						return part.substring(4);
					}
				}
			}
		}
		return null;
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** The parts of a multipart/form-data body, by name. */
	static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headerStart = start + boundary.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, boundary, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			byte[] value = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, value, 0, value.length);
			parts.put(name, value);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Starts the stand-in on 127.0.0.1 (port from the first argument, default 8806) until the process ends. */
	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8806);
		System.out.println("Backend stand-in on " + server.url() + " (set -Dsmoothly.server=" + server.url() + ")");
	}

	/** Now, as the areas keep their times ("yyyy-MM-dd HH:mm:ss"). */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Whether one of these items (tasks, radar posts, posts) of this user has comments its author has not read yet. */
	public static boolean hasUnread(Iterable<JSONObject> items, String userId) throws JSONException {
		for (JSONObject item : items) {
			if (item.getString("UserID").equals(userId) && item.getBoolean("Unread")) {
				return true;
			}
		}
		return false;
	}

	/** Helper for the area classes: the JSON array of a seed section. */
	public JSONArray seedArray(String name) {
		return seed.optJSONArray(name) == null ? new JSONArray() : seed.optJSONArray(name);
	}
}
