// Part of the backend stand-in: crowdfunding projects, support levels, supports and tickets (/Crowdfunding/...).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Projects come from seed.json "crowdfunding" (the app never creates one); each keeps its RaisingMoney and
 * Participants, and its levels theirs, raised by each paid support. A project is completed ("2") once the
 * money reaches its target, expired ("1") after its Days, else running ("0"). A support is an order (pay
 * type 2): unpaid (Status 0) until the wallet calls paid(id), which gives it its ticket password.
 */
public class CrowdfundingApi {

	private static final long DAY = 24L * 3600 * 1000;
	private final BackendServer server;
	private final long start = System.currentTimeMillis();
	private final Random random = new Random();
	/** The projects in the list's order, each with its "levels" and "Ticket". */
	public final List<JSONObject> projects = new ArrayList<JSONObject>();
	/** The supports (orders), oldest first: ID, UserID, ProjectID, LevelID, Status (0 unpaid, 1 paid), JoinPassword, PaidTime. */
	public final List<JSONObject> supports = new ArrayList<JSONObject>();

	CrowdfundingApi(final BackendServer server) throws IOException, JSONException {
		this.server = server;
		JSONObject seed = server.seed.getJSONObject("crowdfunding");
		JSONArray seedProjects = seed.getJSONArray("projects");
		for (int i = 0; i < seedProjects.length(); i++) {
			projects.add(new JSONObject(seedProjects.getJSONObject(i).toString()));
		}
		JSONObject images = seed.getJSONObject("images");
		for (Iterator<String> keys = images.keys(); keys.hasNext();) {
			String key = keys.next();
			BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(Color.decode(images.getString(key)));
			graphics.fillRect(0, 0, 240, 160);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			server.putFile(key, png.toByteArray(), "image/png");
		}
		final String intro = server.fileUrl("pages/" + seed.getString("intro"));
		server.route("Crowdfunding/getIntroOfCrowdfunding", call -> BackendServer.ok(new JSONObject().put("introOfCrowdfunding", intro)));

		server.route("Crowdfunding/GetCrowdfundingList", call -> {
			JSONArray list = new JSONArray();
			int showCount = call.intParam("showCount", 10);
			int skip = (call.intParam("page", 1) - 1) * showCount;
			for (JSONObject p : projects) {
				if (p.getString("SchoolId").equals(call.param("schoolID")) && skip-- <= 0 && list.length() < showCount) {
					list.put(info(p, "ID", "CoverImg", "Title", "TargetMoney", "Type", "PosterUrl", "CreateTime", "Status", "CompletePercent", "bUpUserInfo"));
				}
			}
			return BackendServer.ok(list);
		});

		server.route("Crowdfunding/GetCrowdfundingDetail", call -> {
			JSONObject p = project(call.param("CrowdfundingId"));
			if (p == null) {
				return BackendServer.fail("众筹不存在");
			}
			JSONObject user = call.userOrNull();
			JSONObject mine = user == null ? null : paidSupport(user.getString("ID"), p.getString("ID"));
			JSONArray levels = new JSONArray();
			for (int i = 0; i < p.getJSONArray("levels").length(); i++) {
				JSONObject level = p.getJSONArray("levels").getJSONObject(i);
				levels.put(new JSONObject().put("ID", level.getString("ID")).put("LevelDescription", level.getString("LevelDescription"))
						.put("SupportMoney", money(level.getDouble("SupportMoney"))).put("LevelImg", urls(level.getJSONArray("LevelImg")))
						.put("MaxSupport", level.getInt("MaxSupport")).put("Participants", level.getInt("Participants"))
						.put("Status", full(level) ? "1" : "0").put("bAlreadyJoin", mine != null && mine.getString("LevelID").equals(level.getString("ID"))));
			}
			return BackendServer.ok(new JSONObject().put("listMySupportLevel", levels).put("myTicketInfo", ticket(p, mine))
					.put("CrowdFundingInfo", info(p, "ID", "Title", "CoverImg", "PosterUrl", "ShortDescription", "bUpUserInfo", "TargetMoney",
							"RaisingMoney", "Type", "SlidImg", "TimeRemaining", "Participants", "Status", "CompletePercent")));
		});

		server.route("Crowdfunding/JoinCrowdFunding", call -> {
			String userId = call.user().getString("ID");
			JSONObject level = level(call.param("levelID"));
			if (level == null) {
				return BackendServer.fail("该档位不存在");
			}
			JSONObject p = project(level.getString("ProjectID"));
			String refusal = refusal(p, level);
			if (refusal != null) {
				return BackendServer.fail(refusal);
			}
			if (paidSupport(userId, p.getString("ID")) != null) {
				return BackendServer.fail("您已支持过该众筹");
			}
			// 同一众筹只留最新的未支付订单
			supports.removeIf(s -> s.optString("UserID").equals(userId) && s.optString("ProjectID").equals(p.optString("ID")) && s.optInt("Status") == 0);
			JSONObject support = new JSONObject().put("ID", server.newId()).put("UserID", userId).put("ProjectID", p.getString("ID"))
					.put("LevelID", level.getString("ID")).put("Status", 0);
			supports.add(support);
			return BackendServer.ok(new JSONObject().put("ID", support.getString("ID")));
		});

		server.route("Crowdfunding/QueryMySupportCrowdFunding", call -> {
			String userId = call.user().getString("ID");
			JSONArray list = new JSONArray();
			int showCount = call.intParam("showCount", 10);
			int skip = (call.intParam("page", 1) - 1) * showCount;
			for (int i = supports.size() - 1; i >= 0; i--) {
				JSONObject s = supports.get(i);
				if (s.getString("UserID").equals(userId) && skip-- <= 0 && list.length() < showCount) {
					JSONObject p = project(s.getString("ProjectID"));
					JSONObject level = level(s.getString("LevelID"));
					JSONObject info = info(p, "bUpUserInfo", "Title", "PosterUrl", "CoverImg", "ShortDescription", "TargetMoney", "RaisingMoney",
							"TimeRemaining", "CompletePercent").put("ID", s.getString("ID")).put("Status", s.getInt("Status"))
							.put("CrowdFundingStatus", Integer.parseInt(status(p))).put("SupportMoney", money(level.getDouble("SupportMoney")))
							.put("LevelDescription", level.getString("LevelDescription"));
					list.put(new JSONObject().put("myMySupportInfo", info).put("myTicketInfo", ticket(p, s.getInt("Status") == 1 ? s : null)));
				}
			}
			return BackendServer.ok(list);
		});

		server.route("Crowdfunding/delUnpaySupportCrowdFunding", call -> {
			JSONObject s = support(call.param("ID"));
			if (s == null || !s.getString("UserID").equals(call.user().getString("ID"))) {
				return BackendServer.fail("订单不存在");
			}
			if (s.getInt("Status") != 0) {
				return BackendServer.fail("已支付的订单不能删除");
			}
			supports.remove(s);
			return BackendServer.ok("");
		});

		server.orders.put(2, new BackendServer.Order() {
			@Override
			public double amount(String id) throws Exception {
				JSONObject s = support(id);
				if (s == null || s.getInt("Status") != 0) {
					throw new Exception("订单不存在或已支付");
				}
				JSONObject level = level(s.getString("LevelID"));
				String refusal = refusal(project(s.getString("ProjectID")), level);
				if (refusal != null) {
					throw new Exception(refusal);
				}
				return level.getDouble("SupportMoney");
			}

			@Override
			public void paid(String id) throws Exception {
				JSONObject s = support(id);
				JSONObject p = project(s.getString("ProjectID"));
				JSONObject level = level(s.getString("LevelID"));
				s.put("Status", 1).put("PaidTime", BackendServer.now()).put("JoinPassword", String.format("%08d", random.nextInt(100000000)));
				level.put("Participants", level.getInt("Participants") + 1);
				p.put("Participants", p.getInt("Participants") + 1).put("RaisingMoney", p.getDouble("RaisingMoney") + level.getDouble("SupportMoney"));
				if (status(p).equals("2") && !p.has("CompleteTime")) {
					p.put("CompleteTime", BackendServer.now());
				}
				server.message.add(s.getString("UserID"), 4, p.getString("Title"), "您已成功支持 ￥" + money(level.getDouble("SupportMoney")), p.getString("ID"));
			}
		});
	}

	/** The value of /MsgCenter/getMsgDetailV2 for a crowdfunding message (MsgType 4) about this project and user. */
	public JSONObject msgDetail(String crowdfundingId, String userId) throws JSONException {
		JSONArray msgs = new JSONArray();
		JSONObject p = project(crowdfundingId);
		JSONObject s = p == null ? null : paidSupport(userId, crowdfundingId);
		if (s != null) {
			JSONObject level = level(s.getString("LevelID"));
			msgs.put(new JSONObject().put("CreateTime", s.getString("PaidTime"))
					.put("crowdfundingMsg", "您已成功支持《" + p.getString("Title") + "》￥" + money(level.getDouble("SupportMoney")) + "：" + level.getString("LevelDescription")));
			if (p.has("CompleteTime")) {
				msgs.put(new JSONObject().put("CreateTime", p.getString("CompleteTime"))
						.put("crowdfundingMsg", "《" + p.getString("Title") + "》众筹成功，活动密码 " + s.getString("JoinPassword") + "，票据见众筹管理"));
			}
		}
		return new JSONObject().put("myCrowdMsg", msgs);
	}

	/** The project's fields by the names the app reads, worked out from its state. */
	private JSONObject info(JSONObject p, String... names) throws JSONException {
		double target = p.getDouble("TargetMoney");
		long left = start + p.getLong("Days") * DAY - System.currentTimeMillis();
		JSONObject all = new JSONObject(p.toString()).put("Status", status(p)).put("TargetMoney", money(target))
				.put("RaisingMoney", money(p.getDouble("RaisingMoney"))).put("Participants", String.valueOf(p.getInt("Participants")))
				.put("CompletePercent", String.valueOf(target <= 0 ? 0 : (int) (p.getDouble("RaisingMoney") * 100 / target)))
				.put("TimeRemaining", String.valueOf(Math.max(0, (left + DAY - 1) / DAY))).put("CoverImg", server.fileUrl(p.getString("CoverImg")))
				.put("SlidImg", urls(p.getJSONArray("SlidImg"))).put("PosterUrl", server.fileUrl("pages/" + p.getString("Poster")));
		JSONObject info = new JSONObject();
		for (String name : names) {
			info.put(name, all.get(name));
		}
		return info;
	}

	private String status(JSONObject p) throws JSONException {
		if (p.getString("Type").equals("0") && p.getDouble("RaisingMoney") >= p.getDouble("TargetMoney")) {
			return "2";
		}
		return System.currentTimeMillis() > start + p.getLong("Days") * DAY ? "1" : "0";
	}

	/** Why this level can't be supported now, or null. */
	private String refusal(JSONObject p, JSONObject level) throws JSONException {
		if (!status(p).equals("0")) {
			return "众筹已结束";
		}
		return full(level) ? "该档位名额已满" : null;
	}

	private static boolean full(JSONObject level) throws JSONException {
		return level.getInt("MaxSupport") > 0 && level.getInt("Participants") >= level.getInt("MaxSupport");
	}

	/** The ticket of a paid support (its password with the project's ticket), or {} for none. */
	private JSONObject ticket(JSONObject p, JSONObject paid) throws JSONException {
		return paid == null ? new JSONObject() : new JSONObject(p.getJSONObject("Ticket").toString()).put("JoinPassword", paid.getString("JoinPassword"));
	}

	private JSONObject project(String id) {
		for (JSONObject p : projects) {
			if (p.optString("ID").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** A level, with its project's ID under ProjectID. */
	private JSONObject level(String id) throws JSONException {
		for (JSONObject p : projects) {
			JSONArray levels = p.optJSONArray("levels");
			for (int i = 0; levels != null && i < levels.length(); i++) {
				if (levels.getJSONObject(i).getString("ID").equals(id)) {
					return levels.getJSONObject(i).put("ProjectID", p.getString("ID"));
				}
			}
		}
		return null;
	}

	private JSONObject support(String id) {
		for (JSONObject s : supports) {
			if (s.optString("ID").equals(id)) {
				return s;
			}
		}
		return null;
	}

	private JSONObject paidSupport(String userId, String projectId) throws JSONException {
		for (JSONObject s : supports) {
			if (s.getString("UserID").equals(userId) && s.getString("ProjectID").equals(projectId) && s.getInt("Status") == 1) {
				return s;
			}
		}
		return null;
	}

	private String urls(JSONArray keys) throws JSONException {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < keys.length(); i++) {
			joined.append(i > 0 ? "!!!" : "").append(server.fileUrl(keys.getString(i)));
		}
		return joined.toString();
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}
}
