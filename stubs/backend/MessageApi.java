// Part of the backend stand-in: the message centre, made from events of the other areas (/MsgCenter/...), and the chat users and friends (/Easemob/...).
package backend;

import com.easemob.chat.EMChatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageApi {

	private final BackendServer server;
	/** Each user's messages, newest first, in the field names of a QueryMsg item. */
	private final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();
	/** The school notices of the seed ("messages"): MsgType 0 pages, which every user of the school gets. */
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	/** Chat friends (app user IDs), both ways. */
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();

	MessageApi(final BackendServer server) throws JSONException {
		this.server = server;
		JSONArray seedNotices = server.seedArray("messages");
		for (int i = 0; i < seedNotices.length(); i++) {
			JSONObject notice = seedNotices.getJSONObject(i);
			notices.add(item(0, notice.getString("Title"), notice.getString("ShortDetail"), "", notice.getString("LastUpdateTime"))
					.put("SchoolID", notice.getString("SchoolID")).put("Reserve", notice.getInt("Reserve"))
					.put("MsgUrl", server.fileUrl("pages/" + notice.getString("page"))));
		}
		server.route("MsgCenter/QueryMsg", call -> {
			JSONObject user = call.userOrNull();
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (user == null && !call.param("schoolID").isEmpty()) {
				for (JSONObject notice : notices) {
					if (notice.getString("SchoolID").equals(call.param("schoolID"))) {
						list.add(notice);
					}
				}
			} else {
				list = of(call.user().getString("ID"));
			}
			list.sort((a, b) -> b.optString("LastUpdateTime").compareTo(a.optString("LastUpdateTime")));
			int showCount = call.intParam("showCount", 20);
			JSONArray page = new JSONArray();
			for (int i = (call.intParam("page", 1) - 1) * showCount; i >= 0 && i < list.size() && page.length() < showCount; i++) {
				page.put(new JSONObject().put("item", list.get(i)));
			}
			return BackendServer.ok(new JSONObject().put("mylistinfo", page));
		});
		server.route("MsgCenter/CheckAllMsgRead", call -> BackendServer.ok(String.valueOf(unread(call.user()))));
		server.route("MsgCenter/MarkMsgRead", call -> {
			JSONObject message = find(call.user(), call.param("MsgId"));
			if (message == null) {
				return BackendServer.fail("消息不存在");
			}
			message.put("bRead", true);
			return BackendServer.ok("");
		});
		server.route("MsgCenter/getMsgDetailV2", call -> {
			JSONObject user = call.user();
			JSONObject message = find(user, call.param("MsgId"));
			if (message == null) {
				return BackendServer.fail("消息不存在");
			}
			message.put("bRead", true);
			JSONObject value;
			switch (message.getInt("MsgType")) {
			case 2:
				value = server.task.msgDetail(message.getString("SourceID"));
				break;
			case 3:
				// a tip is shown once: the app drops its row, so it goes here too
				of(user.getString("ID")).remove(message);
				value = new JSONObject().put("myTipMsg", message.getString("ShortDetail"));
				break;
			case 4:
				value = server.crowdfunding.msgDetail(message.getString("SourceID"), user.getString("ID"));
				if (!call.param("showCount").isEmpty()) {
					// the timeline screen pages back from the newest (page 1 = the last showCount)
					JSONArray all = value.getJSONArray("myCrowdMsg"), page = new JSONArray();
					int showCount = call.intParam("showCount", 10), end = all.length() - (call.intParam("page", 1) - 1) * showCount;
					for (int i = Math.max(0, end - showCount); i < end; i++) {
						page.put(all.get(i));
					}
					value.put("myCrowdMsg", page);
				}
				break;
			default:
				value = new JSONObject();
			}
			return BackendServer.ok(value.put("bHasNewMessage", unread(user) > 0));
		});
		server.route("MsgCenter/DelMsg", call -> {
			JSONObject user = call.user();
			JSONObject message = find(user, call.param("MsgId"));
			if (message == null) {
				return BackendServer.fail("消息不存在");
			}
			of(user.getString("ID")).remove(message);
			return BackendServer.ok("");
		});
		server.route("Easemob/GetUserinfoFromEasemob", call -> {
			JSONArray value = new JSONArray();
			for (String name : call.param("userliststring").split("!!!")) {
				JSONObject user = name.startsWith("hx_") ? server.account.user(name.substring(3)) : null;
				if (user != null) {
					value.put(new JSONObject().put("username", name).put("userShortInfo",
							new JSONObject().put("NickName", user.getString("NickName")).put("HeadImg", user.getString("HeadImg"))));
				}
			}
			return BackendServer.ok(value);
		});
		server.route("Easemob/DelFriendForEasemob", call -> {
			String userId = call.user().getString("ID"), friendId = call.param("myFriendID");
			if (server.account.user(friendId) == null) {
				return BackendServer.fail("用户不存在");
			}
			friendsOf(userId).remove(friendId);
			friendsOf(friendId).remove(userId);
			// the chat service tells the clients that they are no longer contacts
			EMChatManager.getInstance().contactDeleted("hx_" + userId, "hx_" + friendId);
			return BackendServer.ok("");
		});
	}

	/**
	 * Adds a message for a user (MsgType 0 web/system, 2 task progress, 3 tip, 4 crowdfunding, 5 wallet).
	 * sourceID is what the detail is about (a task ID for 2, a crowdfunding ID for 4); for a tip (3) shortDetail is its text.
	 * A task or crowdfunding message is one per source: a later event updates it and makes it unread again.
	 */
	public void add(String userId, int msgType, String title, String shortDetail, String sourceID) throws JSONException {
		List<JSONObject> list = of(userId);
		for (JSONObject message : list) {
			if ((msgType == 2 || msgType == 4) && message.getInt("MsgType") == msgType && message.getString("SourceID").equals(sourceID)) {
				list.remove(message);
				break;
			}
		}
		list.add(0, item(msgType, title, shortDetail, sourceID, BackendServer.now()));
	}

	/** Makes two users (app user IDs) chat friends: for /Easemob/AddFriendForEasemob, whose myFriendID is a chat ID ("hx_" + user ID). */
	public void addFriend(String userId, String friendId) {
		friendsOf(userId).add(friendId);
		friendsOf(friendId).add(userId);
	}

	/** Whether two users are chat friends (bAlreadyFriend of a name card). */
	public boolean isFriend(String userId, String friendId) {
		return friendsOf(userId).contains(friendId);
	}

	private Set<String> friendsOf(String userId) {
		return friends.computeIfAbsent(userId, id -> new HashSet<String>());
	}

	private JSONObject item(int msgType, String title, String shortDetail, String sourceID, String time) throws JSONException {
		return new JSONObject().put("ID", server.newId()).put("bRead", false).put("MsgUrl", "").put("LastUpdateTime", time)
				.put("MsgImgUrl", "").put("Title", title).put("subTitle", shortDetail).put("SourceID", sourceID).put("MsgType", msgType)
				.put("MsgFromUser", "").put("MsgUserId", "").put("ShortDetail", shortDetail).put("Reserve", 0);
	}

	/** A user's messages; the first time, the notices of the user's school are added. */
	private List<JSONObject> of(String userId) throws JSONException {
		List<JSONObject> list = messages.get(userId);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			for (JSONObject notice : notices) {
				if (notice.getString("SchoolID").equals(server.account.user(userId).optString("SchoolId"))) {
					list.add(new JSONObject(notice.toString()).put("ID", server.newId()));
				}
			}
			messages.put(userId, list);
		}
		return list;
	}

	private JSONObject find(JSONObject user, String msgId) throws JSONException {
		for (JSONObject message : of(user.getString("ID"))) {
			if (message.getString("ID").equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	/** Whether the user has unread messages of this type (4: crowdfunding, the dot on the user's own card). */
	public boolean hasUnread(String userId, int msgType) throws JSONException {
		for (JSONObject message : of(userId)) {
			if (!message.getBoolean("bRead") && message.getInt("MsgType") == msgType) {
				return true;
			}
		}
		return false;
	}

	/** Unread messages; notices (MsgType 0) don't count, as the app never marks them read. */
	private int unread(JSONObject user) throws JSONException {
		int count = 0;
		for (JSONObject message : of(user.getString("ID"))) {
			if (!message.getBoolean("bRead") && message.getInt("MsgType") != 0) {
				count++;
			}
		}
		return count;
	}
}
