// Part of the backend stand-in: name cards, profiles and follows (/NameCard/..., /Easemob/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersonalApi {

	private final BackendServer server;
	/** Identity certifications by user ID: {ID, VIPState (0 pending, 1 ok, 2 refused, 3 expired), VIPIdentity, VIPCreateTime}. */
	public final Map<String, List<JSONObject>> identities = new HashMap<String, List<JSONObject>>();
	/** Follows, as "follower>followed". */
	public final Set<String> follows = new HashSet<String>();
	/** New chat partners taken today, by "userID date". */
	private final Map<String, Integer> talksToday = new HashMap<String, Integer>();
	private final int freeTalkTimes;

	PersonalApi(final BackendServer server) throws JSONException {
		this.server = server;
		JSONObject seed = server.seed.getJSONObject("personal");
		freeTalkTimes = seed.getInt("freeTalkTimes");
		JSONObject indexes = seed.getJSONObject("indexes");
		for (Iterator<String> ids = indexes.keys(); ids.hasNext();) {
			String id = ids.next();
			JSONObject user = server.account.user(id);
			user.put("AchieveIndex", indexes.getJSONObject(id).getInt("AchieveIndex"));
			user.put("WeightIndex", indexes.getJSONObject(id).getInt("WeightIndex"));
		}
		JSONArray seedIdentities = seed.getJSONArray("identities");
		for (int i = 0; i < seedIdentities.length(); i++) {
			JSONObject identity = new JSONObject(seedIdentities.getJSONObject(i).toString());
			identity.put("ID", server.newId());
			identitiesOf((String) identity.remove("UserID")).add(identity);
		}
		JSONArray seedFollows = seed.getJSONArray("follows");
		for (int i = 0; i < seedFollows.length(); i++) {
			follows.add(seedFollows.getString(i));
		}

		server.route("NameCard/QueryNameCard", call -> {
			JSONObject user = server.account.user(call.param("userID"));
			if (user == null) {
				return BackendServer.fail("用户不存在");
			}
			return BackendServer.ok(nameCard(call.userOrNull(), user));
		});
		server.route("NameCard/AttentionUser", call -> {
			String me = call.user().getString("ID");
			String other = call.param("userID");
			if (server.account.user(other) == null || other.equals(me)) {
				return BackendServer.fail("无法关注该用户");
			}
			if (call.intParam("bAttention", -1) == 1) {
				follows.add(me + ">" + other);
			} else {
				follows.remove(me + ">" + other);
			}
			return BackendServer.ok("");
		});
		server.route("Easemob/AddFriendForEasemob", call -> {
			JSONObject me = call.user();
			String other = call.param("myFriendID").replaceFirst("^hx_", "");
			if (server.account.user(other) == null || other.equals(me.getString("ID"))) {
				return BackendServer.fail("无法连接聊天对象");
			}
			if (!server.message.isFriend(me.getString("ID"), other)) {
				if (me.optInt("WeightIndex") <= 0) {
					return BackendServer.fail("懒猪指数不足，无法进行聊天");
				}
				if (freeTalkTimes(me) <= 0) {
					return BackendServer.fail("今天的免费聊天次数已用完");
				}
				talksToday.merge(today(me), 1, Integer::sum);
				server.message.addFriend(me.getString("ID"), other);
			}
			return BackendServer.ok("");
		});
		server.route("NameCard/UpdateUserHeadImg", call -> {
			JSONObject me = call.user();
			String key = call.param("headImgKey");
			if (key.isEmpty() || server.file(key) == null) {
				return BackendServer.fail("头像上传失败，请重试");
			}
			me.put("HeadImg", server.fileUrl(key));
			return BackendServer.ok(me.getString("HeadImg"));
		});
		server.route("NameCard/UpdateMyNickName", call -> {
			JSONObject me = call.user();
			String nickName = call.param("myNickName").trim();
			if (nickName.isEmpty() || nickName.length() > 10) {
				return new JSONObject().put("status", 1).put("data", "昵称不能为空，且不超过10个字");
			}
			me.put("NickName", nickName);
			return BackendServer.ok("");
		});
		server.route("NameCard/UpdateMySign", call -> {
			String signature = call.param("signature");
			if (signature.length() > 50) {
				return BackendServer.fail("个性签名不能超过50个字");
			}
			call.user().put("Signature", signature);
			return BackendServer.ok("");
		});
		server.route("User/UpdateGender", call -> {
			String gender = call.param("gender");
			if (!gender.equals("1") && !gender.equals("2")) {
				return BackendServer.fail("请选择您的性别");
			}
			call.user().put("Gender", Integer.parseInt(gender));
			return BackendServer.ok("");
		});
		server.route("NameCard/ApplayVip", call -> {
			List<JSONObject> mine = identitiesOf(call.user().getString("ID"));
			String identity = call.param("myIdentity").trim();
			if (identity.isEmpty() || identity.length() > 15) {
				return BackendServer.fail("请填写认证的身份!");
			}
			if (mine.size() >= 2) {
				return BackendServer.fail("最多只能认证两个身份");
			}
			JSONObject entry = new JSONObject().put("ID", server.newId()).put("VIPState", 0).put("VIPIdentity", identity)
					.put("VIPCreateTime", BackendServer.now());
			mine.add(entry);
			return BackendServer.ok(entry);
		});
		server.route("NameCard/RemoveMyVipCert", call -> {
			List<JSONObject> mine = identitiesOf(call.user().getString("ID"));
			for (JSONObject entry : mine) {
				if (entry.getString("ID").equals(call.param("vipCertID"))) {
					mine.remove(entry);
					return BackendServer.ok("");
				}
			}
			return BackendServer.fail("该认证不存在");
		});
	}

	private List<JSONObject> identitiesOf(String userId) {
		if (!identities.containsKey(userId)) {
			identities.put(userId, new ArrayList<JSONObject>());
		}
		return identities.get(userId);
	}

	private static String today(JSONObject user) throws JSONException {
		return user.getString("ID") + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** How many new chat partners the user may still take today. */
	private int freeTalkTimes(JSONObject user) throws JSONException {
		Integer used = talksToday.get(today(user));
		return freeTalkTimes - (used == null ? 0 : used);
	}

	/** The user's approved certification (VIPState 1), "" without one: the VIPIdentity of list rows, whose badge it shows. */
	public String vipIdentity(String userId) throws JSONException {
		for (JSONObject identity : identitiesOf(userId)) {
			if (identity.getInt("VIPState") == 1) {
				return identity.getString("VIPIdentity");
			}
		}
		return "";
	}

	/** Whether userId follows followedId (NameCard/AttentionUser); the task list "tasks I follow" asks it. */
	public boolean follows(String userId, String followedId) {
		return follows.contains(userId + ">" + followedId);
	}

	/** The value of /NameCard/QueryNameCard: the card of user as me sees it (me null: a guest, who may browse cards). */
	JSONObject nameCard(JSONObject me, JSONObject user) throws JSONException {
		JSONObject queryUser = new JSONObject();
		for (String key : new String[] { "ID", "Gender", "HeadImg", "Signature", "NickName" }) {
			queryUser.put(key, user.opt(key));
		}
		queryUser.put("AchieveIndex", String.valueOf(user.optInt("AchieveIndex"))).put("WeightIndex", String.valueOf(user.optInt("WeightIndex")));
		String id = user.getString("ID");
		String myId = me == null ? "" : me.getString("ID");
		return new JSONObject().put("listUserIdentity", new JSONArray(identitiesOf(id))).put("queryUser", queryUser)
				.put("bAlreadyAttention", follows.contains(myId + ">" + id))
				.put("bTaskComments", id.equals(myId) && BackendServer.hasUnread(server.task.tasks.values(), id))
				.put("bRadarInfoComments", id.equals(myId) && BackendServer.hasUnread(server.radar.posts.values(), id))
				.put("bTalkComments", id.equals(myId) && BackendServer.hasUnread(server.post.posts, id))
				.put("bAlreadyFriend", server.message.isFriend(myId, id))
				.put("freeTalkTimes", me == null ? 0 : freeTalkTimes(me))
				.put("myWeightIndex", me == null ? 0 : me.optInt("WeightIndex")).put("bNewCrowdFundingMessage", id.equals(myId) && server.message.hasUnread(id, 4));
	}
}
