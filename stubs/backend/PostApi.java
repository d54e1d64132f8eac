// Part of the backend stand-in: posts, their photos, comments and likes (/PigStyTalk/...).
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
import java.util.List;

import javax.imageio.ImageIO;

public class PostApi {

	private final BackendServer server;
	/**
	 * The posts: {ID, UserID, TalkContent, TalkImg (absolute photo URLs joined by "!!!", "" for none), CreateTime
	 * ("yyyy-MM-dd HH:mm:ss"), State (1 shows a fail mark), Unread (new comments the author has not read), Likes
	 * (array of user IDs), Comments (array, oldest first, of {ID, UserID, Content, CreateTime, replyUserID ("" when
	 * not a reply)})}.
	 */
	public final List<JSONObject> posts = new ArrayList<JSONObject>();
	/** The photo contest's host (works upload). */
	public final ContestHost contest;

	PostApi(final BackendServer server) throws JSONException, IOException {
		this.server = server;
		JSONArray seedPosts = server.seedArray("posts");
		for (int i = 0; i < seedPosts.length(); i++) {
			JSONObject seed = seedPosts.getJSONObject(i);
			String talkImg = "";
			for (int n = 0; n < seed.optInt("Photos"); n++) {
				talkImg += (n == 0 ? "" : "!!!") + server.putFile("talks/seed" + i + "_" + n + ".jpg", picture(0x6A61C1 + 0x203040 * n), "image/jpeg");
			}
			JSONObject post = addPost(seed.getString("UserID"), seed.getString("TalkContent"), talkImg, seed.getString("CreateTime"));
			post.put("Likes", seed.getJSONArray("Likes"));
			JSONArray comments = seed.getJSONArray("Comments");
			for (int c = 0; c < comments.length(); c++) {
				post.getJSONArray("Comments").put(new JSONObject(comments.getJSONObject(c).toString()).put("ID", server.newId()));
			}
		}

		// A new post comes without its photos (imgstring ""); Uploading false tells the app to send them (UploadService)
		server.route("PigStyTalk/PubNewTalk", call -> {
			JSONObject me = call.user();
			String talkImg = photoUrls(call.param("imgstring"));
			if (talkImg == null) {
				return BackendServer.fail("图片未上传");
			}
			JSONObject post = addPost(me.getString("ID"), call.param("talkcontent"), talkImg, BackendServer.now());
			return BackendServer.ok(new JSONObject().put("ID", post.getString("ID")).put("CreateTime", post.getString("CreateTime"))
					.put("PubUserId", me.getString("ID")).put("TalkContent", post.getString("TalkContent"))
					.put("Uploading", !post.getString("TalkImg").isEmpty()));
		});
		// The photos of a post arrive once, as Qiniu keys each followed by "!!!"
		server.route("PigStyTalk/ConfirmUploadComplete", call -> {
			JSONObject post = post(call.param("talkid"));
			if (post == null || !post.getString("UserID").equals(call.user().getString("ID"))) {
				return BackendServer.fail("该说说不存在");
			}
			if (!post.getString("TalkImg").isEmpty()) {
				return BackendServer.fail("图片已上传");
			}
			String talkImg = photoUrls(call.param("imgstring"));
			if (talkImg == null || talkImg.isEmpty()) {
				return BackendServer.fail("图片未上传");
			}
			post.put("TalkImg", talkImg);
			return BackendServer.ok("");
		});
		server.route("PigStyTalk/queryPigStyDetail", call -> {
			JSONObject post = post(call.param("talkid"));
			if (post == null) {
				return BackendServer.fail("该说说已删除");
			}
			JSONObject me = call.userOrNull();
			String myId = me == null ? "" : me.getString("ID");
			if (myId.equals(post.getString("UserID"))) {
				post.put("Unread", false);
			}
			JSONObject author = server.account.user(post.getString("UserID"));
			JSONObject myUser = new JSONObject().put("ID", author.getString("ID")).put("NickName", author.getString("NickName"))
					.put("HeadImg", author.optString("HeadImg")).put("VIPIdentity", server.personal.vipIdentity(author.getString("ID")));
			JSONObject myTalk = new JSONObject();
			for (String key : new String[] { "ID", "TalkContent", "TalkImg", "CreateTime" }) {
				myTalk.put(key, post.get(key));
			}
			myTalk.put("LikeNum", post.getJSONArray("Likes").length()).put("CommentNum", post.getJSONArray("Comments").length());
			JSONArray comments = post.getJSONArray("Comments");
			JSONArray list = new JSONArray();
			for (int i = 0; i < comments.length(); i++) {
				list.put(named(comments.getJSONObject(i)));
			}
			return BackendServer.ok(new JSONObject().put("myUser", myUser).put("myTalk", myTalk).put("myTalkComments", list)
					.put("bUserLiked", indexOf(post.getJSONArray("Likes"), myId) >= 0));
		});
		// The works upload asks for the prefix of uploaded files (downloadUrl + key)
		server.route("Common/GetQiniuDownloadUrl", call -> BackendServer.ok(new JSONObject().put("downloadUrl", server.fileUrl(""))));
		contest = new ContestHost(server);

		server.route("PigStyTalk/queryMemberCenterTalk", call -> {
			List<JSONObject> theirs = new ArrayList<JSONObject>();
			for (JSONObject post : posts) {
				if (post.getString("UserID").equals(call.param("queryUserID"))) {
					theirs.add(post);
				}
			}
			theirs.sort((a, b) -> b.optString("CreateTime").compareTo(a.optString("CreateTime")));
			int showCount = Math.max(1, call.intParam("showCount", 10));
			int from = (Math.max(1, call.intParam("page", 1)) - 1) * showCount;
			JSONArray value = new JSONArray();
			for (int i = from; i < theirs.size() && i < from + showCount; i++) {
				JSONObject post = theirs.get(i);
				JSONObject myTalk = new JSONObject();
				for (String key : new String[] { "ID", "TalkContent", "TalkImg", "CreateTime", "State" }) {
					myTalk.put(key, post.get(key));
				}
				myTalk.put("LikeNum", post.getJSONArray("Likes").length()).put("CommentNum", post.getJSONArray("Comments").length())
						.put("Unread", post.getBoolean("Unread") && post.getString("UserID").equals(call.param("myUserID")))
						.put("bUserLiked", indexOf(post.getJSONArray("Likes"), call.param("myUserID")) >= 0);
				value.put(new JSONObject().put("myTalk", myTalk));
			}
			return BackendServer.ok(value);
		});
		server.route("PigStyTalk/queryTalkComments", call -> {
			JSONObject post = post(call.param("talkid"));
			if (post == null) {
				return BackendServer.fail("该说说已删除");
			}
			JSONObject me = call.userOrNull();
			if (me != null && me.getString("ID").equals(post.getString("UserID"))) {
				post.put("Unread", false);
			}
			JSONArray comments = post.getJSONArray("Comments");
			int end = call.param("startcommentid").isEmpty() ? comments.length() : indexOf(comments, call.param("startcommentid"));
			int from = Math.max(0, end - Math.max(1, call.intParam("showCount", 10)));
			JSONArray list = new JSONArray();
			for (int i = from; i < end; i++) {
				list.put(named(comments.getJSONObject(i)));
			}
			return BackendServer.ok(new JSONObject().put("bMoreData", from > 0).put("listTalkComments", list));
		});
		server.route("PigStyTalk/PubTalkCommentsV2", call -> {
			JSONObject me = call.user();
			JSONObject post = post(call.param("talkid"));
			String replyUserID = call.param("replyuserid");
			if (post == null) {
				return BackendServer.fail("该说说已删除");
			}
			if (call.param("content").trim().isEmpty()) {
				return BackendServer.fail("评论内容不能为空");
			}
			if (!replyUserID.isEmpty() && server.account.user(replyUserID) == null) {
				return BackendServer.fail("回复的用户不存在");
			}
			JSONObject comment = new JSONObject().put("ID", server.newId()).put("UserID", me.getString("ID"))
					.put("Content", call.param("content")).put("CreateTime", BackendServer.now()).put("replyUserID", replyUserID);
			post.getJSONArray("Comments").put(comment);
			if (!me.getString("ID").equals(post.getString("UserID"))) {
				post.put("Unread", true);
			}
			return BackendServer.ok(new JSONObject().put("myComments", new JSONObject(comment.toString()).put("NickName", me.getString("NickName"))));
		});
		server.route("PigStyTalk/TalkILike", call -> {
			String me = call.user().getString("ID");
			JSONObject post = post(call.param("talkid"));
			if (post == null || indexOf(post.getJSONArray("Likes"), me) >= 0) {
				return BackendServer.fail(post == null ? "该说说已删除" : "您已经赞过了");
			}
			post.getJSONArray("Likes").put(me);
			return BackendServer.ok("");
		});
		server.route("PigStyTalk/RecallLike", call -> {
			String me = call.user().getString("ID");
			JSONObject post = post(call.param("talkid"));
			if (post == null || indexOf(post.getJSONArray("Likes"), me) < 0) {
				return BackendServer.fail(post == null ? "该说说已删除" : "您还没有赞过");
			}
			post.getJSONArray("Likes").remove(indexOf(post.getJSONArray("Likes"), me));
			return BackendServer.ok("");
		});
		server.route("PigStyTalk/DeleteTalk", call -> {
			JSONObject post = post(call.param("talkid"));
			if (post == null || !post.getString("UserID").equals(call.user().getString("ID"))) {
				return BackendServer.fail("只能删除自己的说说");
			}
			posts.remove(post);
			return BackendServer.ok("");
		});
		server.route("PigStyTalk/deleteSelfPubComment", call -> {
			String me = call.user().getString("ID");
			for (JSONObject post : posts) {
				JSONArray comments = post.getJSONArray("Comments");
				int index = indexOf(comments, call.param("commentID"));
				if (index >= 0 && comments.getJSONObject(index).getString("UserID").equals(me)) {
					comments.remove(index);
					return BackendServer.ok("");
				}
			}
			return BackendServer.fail("只能删除自己的评论");
		});
	}

	/** Adds a post by userId and returns it; talkImg holds absolute photo URLs joined by "!!!" ("" for none). */
	public JSONObject addPost(String userId, String content, String talkImg, String createTime) throws JSONException {
		JSONObject post = new JSONObject().put("ID", server.newId()).put("UserID", userId).put("TalkContent", content)
				.put("TalkImg", talkImg).put("CreateTime", createTime).put("State", 0).put("Unread", false)
				.put("Likes", new JSONArray()).put("Comments", new JSONArray());
		posts.add(post);
		return post;
	}

	/** The post with this ID, or null. */
	public JSONObject post(String id) throws JSONException {
		for (JSONObject post : posts) {
			if (post.getString("ID").equals(id)) {
				return post;
			}
		}
		return null;
	}

	/** A copy of a comment with the names of its author and of the user it replies to ("" when none). */
	private JSONObject named(JSONObject comment) throws JSONException {
		JSONObject replyTo = server.account.user(comment.getString("replyUserID"));
		return new JSONObject(comment.toString()).put("NickName", server.account.user(comment.getString("UserID")).getString("NickName"))
				.put("replyNickName", replyTo == null ? "" : replyTo.getString("NickName"));
	}

	/** Absolute URLs, joined by "!!!", of uploaded files named by keys each followed by "!!!"; null if one is missing. */
	private String photoUrls(String keys) {
		String urls = "";
		for (String key : keys.split("!!!")) {
			if (!key.isEmpty()) {
				if (server.file(key) == null) {
					return null;
				}
				urls += (urls.isEmpty() ? "" : "!!!") + server.fileUrl(key);
			}
		}
		return urls;
	}

	/** The index of a user ID in an array of IDs, or of the object with that "ID" in an array of objects; -1 if absent. */
	private static int indexOf(JSONArray array, String id) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			if (id.equals(item instanceof JSONObject ? ((JSONObject) item).getString("ID") : String.valueOf(item))) {
				return i;
			}
		}
		return -1;
	}

	/** A plain square JPEG of one colour, as a stand-in photo for the seed posts. */
	private static byte[] picture(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(rgb & 0xFFFFFF));
		graphics.fillRect(0, 0, 320, 320);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
