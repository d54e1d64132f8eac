// Stand-in for the photo contest's web host (<contest page host>/Votes/CreateVotePhoto.action), beside the backend stand-in.
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ContestHost {

	/** The works sent in: {ID, telphone, userName, userPhoto, userSchool, imgUrl, description, CreateTime}. */
	public final List<JSONObject> works = new ArrayList<JSONObject>();

	ContestHost(final BackendServer server) {
		// The contest page is served by the stand-in, so its host (the app's cached "YuMing") is the stand-in's base.
		// It answers {"data":{"status":"success"|"failure"|"illegal"}}: illegal without a valid phone and password code.
		server.route("/Votes/CreateVotePhoto.action", call -> {
			JSONObject user = server.account.userByPhone(call.param("telphone"));
			String status;
			if (user == null || !AccountApi.passwordCode(user.getString("Password")).equals(call.param("userPass"))) {
				status = "illegal";
			} else if (call.param("description").isEmpty() || !call.param("imgUrl").startsWith(server.fileUrl(""))
					|| server.file(call.param("imgUrl").substring(server.fileUrl("").length())) == null) {
				status = "failure";
			} else {
				JSONObject work = new JSONObject().put("ID", server.newId()).put("CreateTime", BackendServer.now());
				for (String key : new String[] { "telphone", "userName", "userPhoto", "userSchool", "imgUrl", "description" }) {
					work.put(key, call.param(key));
				}
				works.add(work);
				status = "success";
			}
			return new JSONObject().put("data", new JSONObject().put("status", status));
		});
	}
}
