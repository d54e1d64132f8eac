// Part of the backend stand-in: tasks, their accepters, comments and log (/PurpleTask/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskApi {

	private final BackendServer server;

	TaskApi(final BackendServer server) {
		this.server = server;
		server.route("PurpleTask/queryPurpleTask", call -> BackendServer.ok(new JSONObject().put("listTask", new JSONArray())));
	}

	/** The value of /MsgCenter/getMsgDetailV2 for a task message (MsgType 2) about this task. */
	public JSONObject msgDetail(String taskId) throws JSONException {
		return new JSONObject().put("myMainTask", new JSONObject().put("WantContent", "")).put("taskStatusList", new JSONArray());
	}
}
