// Part of the backend stand-in: crowdfunding projects, support levels, supports and tickets (/Crowdfunding/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrowdfundingApi {

	private final BackendServer server;

	CrowdfundingApi(final BackendServer server) {
		this.server = server;
		server.route("Crowdfunding/GetCrowdfundingList", call -> BackendServer.ok(new JSONArray()));
	}

	/** The value of /MsgCenter/getMsgDetailV2 for a crowdfunding message (MsgType 4) about this project and user. */
	public JSONObject msgDetail(String crowdfundingId, String userId) throws JSONException {
		return new JSONObject().put("myCrowdMsg", new JSONArray());
	}
}
