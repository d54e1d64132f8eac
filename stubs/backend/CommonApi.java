// Part of the backend stand-in: app version, upload tokens, sharing and reports (/App/..., /Common/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CommonApi {

	private final BackendServer server;
	private final Set<String> uploadTokens = new HashSet<String>();
	/** Stored reports (ComplainReport): ID, UserID, type, releateID, content, CreateTime. */
	public final JSONArray reports = new JSONArray();

	CommonApi(final BackendServer server) {
		this.server = server;
		// The new version's APK, at the path the seed's version.File names ("/files/" + key, under the server base)
		server.putFile("apk/latest.apk", "APK stand-in".getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
		server.route("App/GetApkLastVersion", call -> {
			JSONObject version = server.seed.getJSONObject("version");
			if (version.getString("Version").equals(call.param("version"))) {
				return BackendServer.fail("已是最新版本");
			}
			return BackendServer.ok(version);
		});
		server.route("Common/GetUploadPolicy", call -> {
			call.user();
			// The upload token is a random UUID kept in this set and matched exactly. Qiniu's
			// upload tokens are put policies signed with an access key, which its upload host
			// checks by signature.
			String token = UUID.randomUUID().toString();
			uploadTokens.add(token);
			return BackendServer.ok(new JSONObject().put("upPolicy", token));
		});
		// The client appends the shared talk's ID to myshareurl
		server.route("Common/getShareUrl", call -> BackendServer.ok(new JSONObject().put("myshareurl", server.fileUrl("pages/share.html") + "?id=")));
		server.route("Common/ComplainReport", call -> {
			JSONObject user = call.user();
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("举报内容不能为空!");
			}
			if (call.param("releateID").isEmpty() || call.param("type").isEmpty()) {
				return BackendServer.fail("举报对象不存在");
			}
			reports.put(new JSONObject().put("ID", server.newId()).put("UserID", user.getString("ID")).put("type", call.param("type"))
					.put("releateID", call.param("releateID")).put("content", call.param("content")).put("CreateTime", System.currentTimeMillis()));
			return BackendServer.ok("举报成功");
		});
	}

	/** Whether a Qiniu upload carries a token this server handed out. */
	boolean isUploadToken(String token) {
		return uploadTokens.contains(token);
	}
}
