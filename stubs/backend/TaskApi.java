// Part of the backend stand-in: tasks, their accepters, comments and log (/PurpleTask/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskApi {

	private final BackendServer server;

	TaskApi(final BackendServer server) {
		this.server = server;
		server.route("PurpleTask/queryPurpleTask", call -> BackendServer.ok(new JSONObject().put("listTask", new JSONArray())));
	}
}
