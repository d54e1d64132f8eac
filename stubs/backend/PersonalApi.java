// Part of the backend stand-in: name cards, profiles and follows (/NameCard/..., /Easemob/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalApi {

	private final BackendServer server;

	PersonalApi(final BackendServer server) {
		this.server = server;
		server.route("NameCard/QueryNameCard", call -> {
			call.user();
			JSONObject user = server.account.user(call.param("userID"));
			if (user == null) {
				return BackendServer.fail("用户不存在");
			}
			return BackendServer.ok(nameCard(user));
		});
	}

	/** Whether userId follows followedId (NameCard/AttentionUser); the task list "tasks I follow" asks it. */
	public boolean follows(String userId, String followedId) {
		return false;
	}

	/** The value of /NameCard/QueryNameCard. */
	JSONObject nameCard(JSONObject user) throws JSONException {
		JSONObject queryUser = new JSONObject();
		for (String key : new String[] { "ID", "Gender", "HeadImg", "Signature", "NickName" }) {
			queryUser.put(key, user.opt(key));
		}
		queryUser.put("AchieveIndex", "0").put("WeightIndex", "0");
		return new JSONObject().put("listUserIdentity", new JSONArray()).put("queryUser", queryUser)
				.put("bAlreadyAttention", false).put("bTaskComments", false).put("bRadarInfoComments", false)
				.put("bTalkComments", false).put("bAlreadyFriend", false).put("freeTalkTimes", 0)
				.put("myWeightIndex", 0).put("bNewCrowdFundingMessage", false);
	}
}
