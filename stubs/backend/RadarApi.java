// Part of the backend stand-in: radar (classified info) posts, categories and comments (/RadarInfo/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadarApi {

	private final BackendServer server;
	/** Posts by ID, in the field names of queryMyRadarInfo, plus "Fee" and "comments" (oldest first). */
	public final Map<String, JSONObject> posts = new LinkedHashMap<String, JSONObject>();

	RadarApi(final BackendServer server) throws JSONException {
		this.server = server;
		JSONArray seedPosts = server.seedArray("radar");
		for (int i = 0; i < seedPosts.length(); i++) {
			JSONObject post = seedPosts.getJSONObject(i);
			add(post.getString("UserID"), post.getString("Content"), post.getString("InfoType"), post.getString("PayMoneyLabel"), "", 1);
		}
		server.route("RadarInfo/GetRadarInfoTypes", call -> BackendServer.ok(new JSONObject().put("sArray", server.seedArray("radarTypes"))));
		server.route("RadarInfo/queryRadarInfo", call -> {
			JSONArray list = new JSONArray();
			List<JSONObject> shown = new ArrayList<JSONObject>();
			for (JSONObject post : newestFirst()) {
				if (post.getInt("Status") == 1 && post.getString("SchoolId").equals(call.param("schoolID"))
						&& (call.param("InfoType").isEmpty() || post.getString("InfoType").equals(call.param("InfoType")))) {
					shown.add(post);
				}
			}
			int from = call.param("startID").isEmpty() ? 0 : shown.size();
			for (int i = 0; i < shown.size(); i++) {
				if (shown.get(i).getString("ID").equals(call.param("startID"))) {
					from = i + 1;
				}
			}
			for (int i = from; i < Math.min(shown.size(), from + call.intParam("showCount", 10)); i++) {
				JSONObject post = shown.get(i);
				JSONObject user = server.account.user(post.getString("UserID"));
				list.put(new JSONObject()
						.put("myUser", new JSONObject().put("ID", user.getString("ID")).put("VIPIdentity", server.personal.vipIdentity(user.getString("ID"))).put("NickName", user.getString("NickName")))
						.put("myRadarInfo", new JSONObject().put("Img", post.getString("Img")).put("CommentNum", post.getInt("CommentNum")).put("ID", post.getString("ID"))
								.put("PayMoneyLabel", post.getString("PayMoneyLabel")).put("Content", post.getString("Content")).put("AddTime", post.getString("AddTime"))
								.put("InfoType", post.getString("InfoType"))));
			}
			return BackendServer.ok(new JSONObject().put("listRadarMoreInfo", list));
		});
		server.route("RadarInfo/PubNewRadarInfo", call -> {
			JSONObject user = call.user();
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("请填写发布内容");
			}
			if (call.param("PayMoneyLabel").trim().isEmpty()) {
				return BackendServer.fail("请填写金额标签");
			}
			if (!server.seedArray("radarTypes").toString().contains(JSONObject.quote(call.param("InfoType")))) {
				return BackendServer.fail("请选择所属分类");
			}
			StringBuilder img = new StringBuilder();
			for (String key : call.param("imgstring").split("!!!")) {
				if (!key.isEmpty()) {
					img.append(img.length() == 0 ? "" : "!!!").append(server.fileUrl(key));
				}
			}
			double fee = Double.parseDouble(server.seed.getJSONObject("fees").getString("RadarFee"));
			JSONObject post = add(user.getString("ID"), call.param("content"), call.param("InfoType"), call.param("PayMoneyLabel"), img.toString(), fee > 0 ? 0 : 1);
			return BackendServer.ok(new JSONObject().put("ID", post.getString("ID")));
		});
		server.route("RadarInfo/queryMyRadarInfo", call -> {
			String userId = call.user().getString("ID");
			JSONArray value = new JSONArray();
			int page = call.intParam("page", 1), showCount = call.intParam("showCount", 10), n = 0;
			for (JSONObject post : newestFirst()) {
				if (post.getString("UserID").equals(userId) && n++ >= (page - 1) * showCount && value.length() < showCount) {
					JSONObject row = new JSONObject(post.toString());
					row.remove("Fee");
					row.remove("comments");
					row.remove("bump");
					value.put(row);
				}
			}
			return BackendServer.ok(value);
		});
		server.route("RadarInfo/queryRadarInofComments", call -> {
			JSONObject post = posts.get(call.param("radarInfoID"));
			if (post == null) {
				return BackendServer.fail("该信息已删除");
			}
			JSONObject user = call.userOrNull();
			if (user != null && user.getString("ID").equals(post.getString("UserID"))) {
				post.put("Unread", false);
			}
			JSONArray comments = post.getJSONArray("comments");
			int end = comments.length();
			for (int i = 0; i < comments.length(); i++) {
				if (comments.getJSONObject(i).getString("ID").equals(call.param("startcommentid"))) {
					end = i;
				}
			}
			int start = Math.max(0, end - call.intParam("showCount", 10));
			JSONArray page = new JSONArray();
			for (int i = start; i < end; i++) {
				page.put(comments.getJSONObject(i));
			}
			return BackendServer.ok(new JSONObject().put("bMoreData", start > 0).put("listTalkComments", page));
		});
		server.route("RadarInfo/PubRadarInfoComments", call -> {
			JSONObject user = call.user();
			JSONObject post = posts.get(call.param("radarInfoId"));
			if (post == null) {
				return BackendServer.fail("该信息已删除");
			}
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("评论内容不能为空");
			}
			return BackendServer.ok(new JSONObject().put("myComments", comment(post, user, call.param("content"))));
		});
		server.route("RadarInfo/upMyRadarInfo", call -> {
			JSONObject post = own(call);
			if (post == null || post.getInt("Status") != 1) {
				return BackendServer.fail(post == null ? "该信息已删除" : "信息未支付，不能刷新");
			}
			post.put("UpdateTime", BackendServer.now()).put("bump", System.nanoTime());
			return BackendServer.ok("");
		});
		server.route("RadarInfo/DeleteRadarInfo", call -> {
			JSONObject post = own(call);
			if (post == null) {
				return BackendServer.fail("该信息已删除");
			}
			posts.remove(post.getString("ID"));
			return BackendServer.ok("");
		});
		server.orders.put(1, new BackendServer.Order() {
			@Override
			public double amount(String id) throws Exception {
				return unpaid(id).getDouble("Fee");
			}

			@Override
			public void paid(String id) throws Exception {
				unpaid(id).put("Status", 1).put("PayID", server.newId());
			}

			private JSONObject unpaid(String id) throws Exception {
				JSONObject post = posts.get(id);
				if (post == null || post.getInt("Status") != 0) {
					throw new Exception(post == null ? "该信息已删除" : "该信息已支付");
				}
				return post;
			}
		});
	}

	/** A new post; Status 0 waits for the fee, 1 is public. */
	public JSONObject add(String userId, String content, String infoType, String label, String img, int status) throws JSONException {
		String id = server.newId();
		JSONObject post = new JSONObject().put("ID", id).put("UserID", userId).put("SchoolId", server.account.user(userId).getString("SchoolId"))
				.put("Content", content).put("InfoType", infoType).put("PayMoneyLabel", label).put("Img", img).put("AddTime", BackendServer.now()).put("UpdateTime", BackendServer.now())
				.put("bump", System.nanoTime()).put("PayID", "").put("CommentNum", 0).put("Unread", false).put("Status", status)
				.put("Fee", Double.parseDouble(server.seed.getJSONObject("fees").getString("RadarFee"))).put("comments", new JSONArray());
		posts.put(id, post);
		return post;
	}

	/** Adds a comment to a post (unread for its owner when someone else wrote it). */
	public JSONObject comment(JSONObject post, JSONObject user, String content) throws JSONException {
		JSONObject comment = new JSONObject().put("ID", server.newId()).put("UserID", user.getString("ID")).put("NickName", user.getString("NickName"))
				.put("Content", content).put("CreateTime", BackendServer.now());
		post.getJSONArray("comments").put(comment);
		post.put("CommentNum", post.getInt("CommentNum") + 1);
		if (!user.getString("ID").equals(post.getString("UserID"))) {
			post.put("Unread", true);
		}
		return comment;
	}

	/** The post of radarinfoID if it belongs to the logged-in user, else null. */
	private JSONObject own(BackendServer.Call call) throws JSONException {
		String userId = call.user().getString("ID");
		JSONObject post = posts.get(call.param("radarinfoID"));
		return post != null && post.getString("UserID").equals(userId) ? post : null;
	}

	/** All posts, the last published or bumped first. */
	private List<JSONObject> newestFirst() {
		List<JSONObject> list = new ArrayList<JSONObject>(posts.values());
		list.sort((a, b) -> Long.compare(b.optLong("bump"), a.optLong("bump")));
		return list;
	}
}
