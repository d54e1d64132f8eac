/*
 * Serializable holder for one comment: who wrote it, the text, when it was posted, and which user
 * it replies to. Because it is Serializable, it can be passed whole in an Intent or Bundle.
 */
package dalvilor.asun.smoothly.bean;

import java.io.Serializable;

//评论实体类
public class CommentEntity implements Serializable {
	private String ID;//评论ID
	private String UserID;//评论人ID
	private String CommentName;//评论人昵称
	private String CommentContent;//评论内容
	/**
	 * The value is in seconds. Multiply by 1000 before passing it to millisecond APIs such as
	 * Date; for example, 1500000000 becomes 1500000000000L.
	 */
	private long CreateTime;//评论时间（秒）
	private String ReplyUserID;//被回复人ID
	private String ReplyNickName;//被回复人昵称

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getCommentName() {
		return CommentName;
	}
	public void setCommentName(String commentName) {
		CommentName = commentName;
	}
	public String getCommentContent() {
		return CommentContent;
	}
	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}
	public long getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}
	public void setReplyUserID(String replyUserID) {
		ReplyUserID = replyUserID;
	}
	public String getReplyNickName() {
		return ReplyNickName;
	}
	public void setReplyNickName(String replyNickName) {
		ReplyNickName = replyNickName;
	}
}
