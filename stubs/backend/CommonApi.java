// Part of the backend stand-in: app version, upload tokens, sharing and reports (/App/..., /Common/...).
package backend;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CommonApi {

	private final BackendServer server;
	private final Set<String> uploadTokens = new HashSet<String>();

	CommonApi(final BackendServer server) {
		this.server = server;
		server.route("App/GetApkLastVersion", call -> {
			JSONObject version = server.seed.getJSONObject("version");
			if (version.getString("Version").equals(call.param("version"))) {
				return BackendServer.fail("已是最新版本");
			}
			return BackendServer.ok(version);
		});
		server.route("Common/GetUploadPolicy", call -> {
			call.user();
			String token = UUID.randomUUID().toString();
			uploadTokens.add(token);
			return BackendServer.ok(new JSONObject().put("upPolicy", token));
		});
	}

	/** Whether a Qiniu upload carries a token this server handed out. */
	boolean isUploadToken(String token) {
		return uploadTokens.contains(token);
	}
}
