// Part of the backend stand-in: the message centre, made from events of the other areas (/MsgCenter/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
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

	/**
	 * Adds a message for a user (MsgType 0 web/system, 2 task progress, 3 tip, 4 crowdfunding, 5 wallet).
	 * sourceID is what the detail is about (a task ID for 2, a crowdfunding ID for 4); for a tip (3) shortDetail is its text.
	 */
	public void add(String userId, int msgType, String title, String shortDetail, String sourceID) throws JSONException {
	}
}
