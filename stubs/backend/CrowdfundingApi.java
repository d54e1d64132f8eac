// Part of the backend stand-in: crowdfunding projects, support levels, supports and tickets (/Crowdfunding/...).
package backend;

import org.json.JSONArray;

public class CrowdfundingApi {

	private final BackendServer server;

	CrowdfundingApi(final BackendServer server) {
		this.server = server;
		server.route("Crowdfunding/GetCrowdfundingList", call -> BackendServer.ok(new JSONArray()));
	}
}
