// Part of the backend stand-in: the message centre, made from events of the other areas (/MsgCenter/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageApi {

	private final BackendServer server;

	MessageApi(final BackendServer server) {
		this.server = server;
		server.route("MsgCenter/QueryMsg", call -> BackendServer.ok(new JSONObject().put("mylistinfo", new JSONArray())));
		server.route("MsgCenter/CheckAllMsgRead", call -> {
			call.user();
			return BackendServer.ok("0");
		});
	}
}
