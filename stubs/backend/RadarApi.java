// Part of the backend stand-in: radar (classified info) posts, categories and comments (/RadarInfo/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadarApi {

	private final BackendServer server;

	RadarApi(final BackendServer server) {
		this.server = server;
		server.route("RadarInfo/GetRadarInfoTypes", call -> BackendServer.ok(new JSONObject().put("sArray", server.seedArray("radarTypes"))));
		server.route("RadarInfo/queryRadarInfo", call -> BackendServer.ok(new JSONObject().put("listRadarMoreInfo", new JSONArray())));
	}
}
