// Part of the backend stand-in: tasks, their accepters, comments and log (/PurpleTask/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A task ("pig" = its publisher) has one sub-task per accepter ("ant"). Task Status: 0 unpaid, 1 paid and open,
 * 4 some places taken, 3 all places taken, 2 expired while open, 10 expired unpaid, 8/20 cancelled by the pig
 * (paid / free), 30 every accepter confirmed. SubStatus: 1 in progress, 3 expired, 10 confirmed (reward paid),
 * 20 given up, 40 cancelled by the pig. Lists are newest first.
 */
public class TaskApi {

	private final BackendServer server;
	/** Tasks by ID in the field names of queryMyOwnTask's "item", plus SchoolId and PigHidden. */
	public final Map<String, JSONObject> tasks = new LinkedHashMap<String, JSONObject>();
	/** Sub-tasks by ID: ID, ParentID, SubStatus, AcceptUser, plus AntHidden and PigHidden. */
	public final Map<String, JSONObject> subs = new LinkedHashMap<String, JSONObject>();
	/** Comments {ID, UserID, NickName, Content, CreateTime} and log entries {UpdateTime, Content, Name} by task, oldest first. */
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> logs = new HashMap<String, List<JSONObject>>();

	TaskApi(final BackendServer server) throws JSONException {
		this.server = server;
		JSONArray seed = server.seedArray("tasks");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject s = seed.getJSONObject(i);
			JSONObject task = publish(s.getString("UserID"), s.getString("WantContent"), "", time(s.getDouble("Hours")), s.getDouble("Reward"), s.getInt("Count"));
			task.put("Status", 1).put("PrepaidID", server.newId());
		}
		server.orders.put(0, new BackendServer.Order() {
			@Override
			public double amount(String id) throws Exception {
				return payable(id).getDouble("PigPayReward");
			}

			@Override
			public void paid(String id) throws Exception {
				JSONObject task = payable(id).put("Status", 1).put("PrepaidID", server.newId());
				log(task, task.getString("UserID"), "支付了赏金，任务已公开");
			}
		});
		route("queryPurpleTask", call -> list(call, call.userOrNull(), call.param("schoolID")));
		route("queryAttentionTask", call -> list(call, call.user(), null));
		route("PubNewTask", call -> {
			JSONObject me = call.user();
			double reward = number(call.param("reward"));
			int count = call.intParam("canAcceptCnt", 0);
			if (call.param("taskcontent").trim().isEmpty()) {
				return BackendServer.fail("请描述任务内容");
			}
			if (!(reward >= 0 && reward < 1000000)) {
				return BackendServer.fail("赏金的金额在0-1000000元之间");
			}
			if (count < 1 || count > 1000) {
				return BackendServer.fail("接单人数在1-1000人之间");
			}
			if (call.param("validTime").compareTo(time(0)) <= 0) {
				return BackendServer.fail("任务时间不正确");
			}
			List<String> urls = new ArrayList<String>();
			for (String key : call.param("imgstring").split("!!!")) {
				if (!key.isEmpty()) {
					urls.add(server.fileUrl(key));
				}
			}
			JSONObject task = publish(me.getString("ID"), call.param("taskcontent"), String.join("!!!", urls), call.param("validTime"), reward, count);
			return BackendServer.ok(new JSONObject().put("ID", task.get("ID")).put("PigPayReward", task.get("PigPayReward")));
		});
		route("queryMyOwnTask", call -> {
			String me = call.user().getString("ID");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject task : newest(tasks)) {
				if (task.getString("UserID").equals(me) && !task.getBoolean("PigHidden")) {
					mine.add(task);
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject task : page(call, mine)) {
				JSONArray accepters = new JSONArray();
				for (JSONObject sub : subs.values()) {
					if (sub.getString("ParentID").equals(task.getString("ID")) && !sub.getBoolean("PigHidden")) {
						accepters.put(userInfo(new JSONObject(sub.toString()), sub.getString("AcceptUser")));
					}
				}
				rows.put(new JSONObject().put("item", task).put("subinfoList", accepters));
			}
			return BackendServer.ok(rows);
		});
		route("queryMyAcceptTask", call -> {
			String me = call.user().getString("ID");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject sub : newest(subs)) {
				if (sub.getString("AcceptUser").equals(me) && !sub.getBoolean("AntHidden")) {
					mine.add(sub);
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject sub : page(call, mine)) {
				JSONObject task = tasks.get(sub.getString("ParentID"));
				JSONObject row = userInfo(new JSONObject(), task.getString("UserID")).put("subtask", sub);
				for (String key : new String[] { "ShowReward", "WantImg", "WantContent", "EndTime", "CommentNum" }) {
					row.put(key, task.get(key));
				}
				rows.put(row.put("ID", task.getString("UserID")));
			}
			return BackendServer.ok(rows);
		});
		route("queryTaskComments", call -> {
			JSONObject me = call.userOrNull();
			JSONObject task = tasks.get(call.param("taskid"));
			if (task == null) {
				return BackendServer.fail("任务不存在");
			}
			if (me != null && me.getString("ID").equals(task.getString("UserID"))) {
				task.put("Unread", false);
			}
			List<JSONObject> list = comments(task);
			int end = list.size();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getString("ID").equals(call.param("startcommentid"))) {
					end = i;
				}
			}
			int start = Math.max(0, end - call.intParam("showCount", 10));
			return BackendServer.ok(new JSONObject().put("bMoreData", start > 0).put("listTaskComments", new JSONArray(list.subList(start, end))));
		});
		route("PubTaskComments", call -> {
			JSONObject me = call.user();
			JSONObject task = tasks.get(call.param("taskID"));
			if (task == null) {
				return BackendServer.fail("任务不存在");
			}
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("评论内容不能为空");
			}
			return BackendServer.ok(new JSONObject().put("myComments", comment(task.getString("ID"), me.getString("ID"), call.param("content"))));
		});
		route("AntAcceptTask", call -> {
			String me = call.user().getString("ID");
			JSONObject task = tasks.get(call.param("taskid"));
			if (task == null || !open(task)) {
				return BackendServer.fail("任务已失效");
			}
			if (task.getString("UserID").equals(me)) {
				return BackendServer.fail("不能接自己发布的任务");
			}
			for (JSONObject sub : subs.values()) {
				if (sub.getString("ParentID").equals(task.getString("ID")) && sub.getString("AcceptUser").equals(me) && sub.getInt("SubStatus") != 20) {
					return BackendServer.fail("您已接过该任务");
				}
			}
			if (task.getInt("AcceptCnt") >= task.getInt("CanAcceptCnt")) {
				return BackendServer.fail("名额已满");
			}
			accept(task.getString("ID"), me);
			return BackendServer.ok("");
		});
		route("GiveupByAnt", call -> {
			JSONObject sub = sub(call, call.param("subTaskID"), false, 1, 3);
			if (sub == null) {
				return BackendServer.fail("该任务不能放弃");
			}
			JSONObject task = release(sub, 20);
			event(task, sub.getString("AcceptUser"), task.getString("UserID"), "放弃了任务", "任务被放弃");
			return BackendServer.ok("");
		});
		route("CancelByPig", call -> {
			if (call.intParam("bSubTask", 0) == 1) {
				JSONObject sub = sub(call, call.param("taskid"), true, 1, 3);
				if (sub == null) {
					return BackendServer.fail("该接单不能取消");
				}
				JSONObject task = release(sub, 40);
				event(task, task.getString("UserID"), sub.getString("AcceptUser"), "取消了" + nickName(sub.getString("AcceptUser")) + "的接单", "任务被取消");
				return BackendServer.ok("");
			}
			JSONObject task = own(call, call.param("taskid"), 1, 2, 7, 11);
			if (task == null || task.getInt("AcceptCnt") > 0) {
				return BackendServer.fail("该任务不能取消");
			}
			refund(task, task.getInt("CanAcceptCnt"));
			task.put("Status", task.getDouble("PigPayReward") == 0 ? 20 : 8);
			log(task, task.getString("UserID"), "取消了任务");
			return BackendServer.ok("");
		});
		route("CancelUnacceptMultiTask", call -> {
			JSONObject task = own(call, call.param("taskid"), 4);
			if (task == null) {
				return BackendServer.fail("该任务不能取消未接名额");
			}
			refund(task, task.getInt("CanAcceptCnt") - task.getInt("AcceptCnt"));
			task.put("CanAcceptCnt", task.getInt("AcceptCnt")).put("Status", 3);
			settle(task);
			log(task, task.getString("UserID"), "取消了未接名额");
			return BackendServer.ok("");
		});
		route("ConfirmTaskFinish", call -> {
			JSONObject sub = call.intParam("bSubTask", 0) == 1 ? sub(call, call.param("taskid"), true, 1, 3) : null;
			if (sub == null) {
				return BackendServer.fail("该接单不能确认完成");
			}
			JSONObject task = tasks.get(sub.put("SubStatus", 10).getString("ParentID"));
			if (task.getDouble("ShowReward") > 0) {
				server.wallet.trade(sub.getString("AcceptUser"), task.getDouble("ShowReward"), "任务报酬");
			}
			settle(task);
			event(task, task.getString("UserID"), sub.getString("AcceptUser"), "确认" + nickName(sub.getString("AcceptUser")) + "完成了任务", "任务已完成");
			return BackendServer.ok("");
		});
		route("RepublishTask", call -> {
			JSONObject task = own(call, call.param("taskid"), 2, 10);
			if (task == null || call.param("endtime").compareTo(time(0)) <= 0) {
				return BackendServer.fail("该任务不能重新发布");
			}
			task.put("EndTime", call.param("endtime")).put("Status", task.getInt("Status") == 10 ? 0 : 1);
			log(task, task.getString("UserID"), "重新发布了任务");
			return BackendServer.ok("");
		});
		route("HideMyTask", call -> {
			boolean pig = call.intParam("bPig", 0) == 1;
			JSONObject hidden = call.intParam("bSubTask", 0) == 1 ? sub(call, call.param("taskid"), pig, 10, 20, 30, 40)
					: pig ? own(call, call.param("taskid"), 0, 10, 20, 30, 40) : null;
			if (hidden == null) {
				return BackendServer.fail("该任务不能删除");
			}
			hidden.put(pig ? "PigHidden" : "AntHidden", true);
			return BackendServer.ok("");
		});
		route("GetTaskLog", call -> {
			call.user();
			return BackendServer.ok(msgDetail(call.param("taskid")));
		});
	}

	/** The value of /MsgCenter/getMsgDetailV2 for a task message (MsgType 2) about this task. */
	public JSONObject msgDetail(String taskId) throws JSONException {
		JSONObject task = tasks.get(taskId);
		List<JSONObject> log = logs.get(taskId);
		return new JSONObject().put("myMainTask", new JSONObject().put("WantContent", task == null ? "" : task.getString("WantContent")))
				.put("taskStatusList", new JSONArray(log == null ? new ArrayList<JSONObject>() : log));
	}

	/** Adds a task as PubNewTask does (unpaid while it costs something) and returns it. */
	public JSONObject publish(String userId, String content, String wantImg, String endTime, double reward, int count) throws JSONException {
		String fee = server.seed.getJSONObject("fees").getString(count > 1 ? "MultiTaskFee" : "SingleTaskFee");
		double pay = Math.round((reward * count + Double.parseDouble(fee)) * 100) / 100.0;
		JSONObject task = new JSONObject().put("ID", server.newId()).put("UserID", userId).put("SchoolId", server.account.user(userId).optString("SchoolId"))
				.put("WantContent", content).put("WantImg", wantImg).put("EndTime", endTime).put("Status", pay > 0 ? 0 : 1)
				.put("ShowReward", reward).put("MinReward", reward).put("PigPayReward", pay).put("PrepaidID", "")
				.put("bMultiAccept", count > 1).put("CommentNum", 0).put("Unread", false).put("CanAcceptCnt", count).put("AcceptCnt", 0)
				.put("PigHidden", false);
		tasks.put(task.getString("ID"), task);
		log(task, userId, "发布了任务");
		return task;
	}

	/** A user takes a place of a task (as AntAcceptTask does once its checks pass); returns the sub-task. */
	public JSONObject accept(String taskId, String userId) throws JSONException {
		JSONObject task = tasks.get(taskId);
		JSONObject sub = new JSONObject().put("ID", server.newId()).put("ParentID", taskId).put("SubStatus", 1)
				.put("AcceptUser", userId).put("AntHidden", false).put("PigHidden", false);
		subs.put(sub.getString("ID"), sub);
		int accepted = task.getInt("AcceptCnt") + 1;
		task.put("AcceptCnt", accepted).put("Status", accepted == task.getInt("CanAcceptCnt") ? 3 : 4);
		event(task, userId, task.getString("UserID"), "接了任务", "任务被接");
		return sub;
	}

	/** Adds a user's comment to a task (as PubTaskComments does) and returns it. */
	public JSONObject comment(String taskId, String userId, String content) throws JSONException {
		JSONObject task = tasks.get(taskId);
		JSONObject comment = new JSONObject().put("ID", server.newId()).put("UserID", userId).put("NickName", nickName(userId))
				.put("Content", content).put("CreateTime", time(0));
		comments(task).add(comment);
		task.put("CommentNum", task.getInt("CommentNum") + 1).put("Unread", task.getBoolean("Unread") || !task.getString("UserID").equals(userId));
		return comment;
	}

	/** Registers /PurpleTask/{name}; expired tasks and sub-tasks change their status first. */
	private void route(String name, BackendServer.Route route) {
		server.route("PurpleTask/" + name, call -> {
			String now = time(0);
			for (JSONObject task : tasks.values()) {
				if (task.getString("EndTime").compareTo(now) < 0 && (task.getInt("Status") == 0 || task.getInt("Status") == 1)) {
					task.put("Status", task.getInt("Status") == 0 ? 10 : 2);
				}
			}
			for (JSONObject sub : subs.values()) {
				if (sub.getInt("SubStatus") == 1 && tasks.get(sub.getString("ParentID")).getString("EndTime").compareTo(now) < 0) {
					sub.put("SubStatus", 3);
				}
			}
			return route.handle(call);
		});
	}

	/** The public list: open tasks of a school, or (schoolId null) of the users the caller follows. */
	private JSONObject list(BackendServer.Call call, JSONObject me, String schoolId) throws JSONException {
		String startId = call.param("startID");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		boolean after = startId.isEmpty();
		for (JSONObject task : newest(tasks)) {
			if (!after) {
				after = task.getString("ID").equals(startId);
			} else if (rows.size() < call.intParam("showCount", 10) && Arrays.asList(1, 3, 4).contains(task.getInt("Status")) && task.getString("EndTime").compareTo(time(0)) > 0
					&& (schoolId == null ? server.personal.follows(me.getString("ID"), task.getString("UserID")) : schoolId.equals(task.getString("SchoolId")))) {
				boolean accepted = false;
				for (JSONObject sub : subs.values()) {
					accepted |= me != null && sub.getString("ParentID").equals(task.getString("ID")) && sub.getString("AcceptUser").equals(me.getString("ID"))
							&& sub.getInt("SubStatus") != 20;
				}
				rows.add(new JSONObject().put("myUser", userInfo(new JSONObject().put("ID", task.getString("UserID")), task.getString("UserID"))).put("myTask", task).put("bAlreadyAccepted", accepted));
			}
		}
		return BackendServer.ok(new JSONObject().put("listTask", new JSONArray(rows)));
	}

	/** Paid, places left and not expired. */
	private boolean open(JSONObject task) throws JSONException {
		return (task.getInt("Status") == 1 || task.getInt("Status") == 4) && task.getString("EndTime").compareTo(time(0)) > 0;
	}

	private JSONObject payable(String id) throws JSONException {
		JSONObject task = tasks.get(id);
		if (task == null || task.getInt("Status") != 0) {
			throw new IllegalStateException("任务无需支付");
		}
		return task;
	}

	/** The caller's task in one of these statuses, or null. */
	private JSONObject own(BackendServer.Call call, String id, Integer... statuses) throws JSONException {
		String me = call.user().getString("ID");
		JSONObject task = tasks.get(id);
		return task != null && task.getString("UserID").equals(me) && Arrays.asList(statuses).contains(task.getInt("Status")) ? task : null;
	}

	/** A sub-task of the caller's task (pig) or the caller's own (ant), in one of these statuses, or null. */
	private JSONObject sub(BackendServer.Call call, String id, boolean pig, Integer... statuses) throws JSONException {
		String me = call.user().getString("ID");
		JSONObject sub = subs.get(id);
		if (sub == null || !Arrays.asList(statuses).contains(sub.getInt("SubStatus"))) {
			return null;
		}
		return (pig ? tasks.get(sub.getString("ParentID")).getString("UserID") : sub.getString("AcceptUser")).equals(me) ? sub : null;
	}

	/** Ends an accepter's sub-task (given up / cancelled): its place is open again. */
	private JSONObject release(JSONObject sub, int subStatus) throws JSONException {
		JSONObject task = tasks.get(sub.put("SubStatus", subStatus).getString("ParentID"));
		int accepted = task.getInt("AcceptCnt") - 1;
		task.put("AcceptCnt", accepted);
		if (task.getInt("Status") == 3 || task.getInt("Status") == 4) {
			task.put("Status", accepted == 0 ? 1 : 4);
		}
		return task;
	}

	/** A full task whose accepters are all confirmed is done. */
	private void settle(JSONObject task) throws JSONException {
		for (JSONObject sub : subs.values()) {
			if (sub.getString("ParentID").equals(task.getString("ID")) && (sub.getInt("SubStatus") == 1 || sub.getInt("SubStatus") == 3)) {
				return;
			}
		}
		if (task.getInt("Status") == 3) {
			task.put("Status", 30);
		}
	}

	/** Gives the pig back the reward of places nobody will take. */
	private void refund(JSONObject task, int places) throws JSONException {
		double amount = task.getDouble("ShowReward") * places;
		if (amount > 0 && !task.getString("PrepaidID").isEmpty()) {
			server.wallet.trade(task.getString("UserID"), amount, "退款");
		}
	}

	/** A log entry, and a task message for the other side. */
	private void event(JSONObject task, String actorId, String toId, String action, String title) throws JSONException {
		log(task, actorId, action);
		server.message.add(toId, 2, title, nickName(actorId) + action, task.getString("ID"));
	}

	private void log(JSONObject task, String actorId, String action) throws JSONException {
		List<JSONObject> log = logs.get(task.getString("ID"));
		if (log == null) {
			logs.put(task.getString("ID"), log = new ArrayList<JSONObject>());
		}
		log.add(new JSONObject().put("UpdateTime", time(0)).put("Content", nickName(actorId) + action).put("Name", nickName(actorId)));
	}

	private List<JSONObject> comments(JSONObject task) throws JSONException {
		if (!comments.containsKey(task.getString("ID"))) {
			comments.put(task.getString("ID"), new ArrayList<JSONObject>());
		}
		return comments.get(task.getString("ID"));
	}

	private String nickName(String userId) throws JSONException {
		return server.account.user(userId).getString("NickName");
	}

	/** Puts a user's NickName, HeadImg, VIPIdentity and Gender into the object. */
	private JSONObject userInfo(JSONObject into, String userId) throws JSONException {
		JSONObject user = server.account.user(userId);
		return into.put("NickName", user.getString("NickName")).put("HeadImg", user.optString("HeadImg"))
				.put("VIPIdentity", server.personal.vipIdentity(userId)).put("Gender", user.optInt("Gender"));
	}

	private static List<JSONObject> newest(Map<String, JSONObject> map) {
		List<JSONObject> list = new ArrayList<JSONObject>(map.values());
		Collections.reverse(list);
		return list;
	}

	/** The page the call asks for (page from 1, showCount). */
	private static List<JSONObject> page(BackendServer.Call call, List<JSONObject> list) {
		int count = call.intParam("showCount", 10);
		int from = (call.intParam("page", 1) - 1) * count;
		return from < 0 || from >= list.size() ? new ArrayList<JSONObject>() : list.subList(from, Math.min(list.size(), from + count));
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Now plus some hours, as the app writes times. */
	public static String time(double hours) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + (long) (hours * 3600000)));
	}
}
