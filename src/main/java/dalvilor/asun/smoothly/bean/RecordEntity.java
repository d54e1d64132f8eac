/*
 * Holds one posted record for a feed: the poster's identity, text, images, like and comment
 * counts, and the comments attached to it, plus display flags that decide how those comments are
 * shown. Every member is a plain field with a getter and setter, and no method checks or derives
 * anything. As a result, commentNumber and the size of commentDatas are never kept in step, and
 * the caller must update both. The class is Serializable but declares no serialVersionUID, so the
 * JVM derives one from the class shape, and adding or renaming a field changes it.
 */
package dalvilor.asun.smoothly.bean;

import java.io.Serializable;
import java.util.List;

public class RecordEntity implements Serializable{

	private String recordID;//评论帖子ID
	private String issuerHeadIcon;//发表评论的人的头像
	private String issuerName;//发表评论的人的的名字
	private String issuerContent;//发表评论的内容
	private List<String> issuerImages;//发表评论的图片
	private int commentNumber;//发表评论的评论数量
	private int praiseNumber;//发表评论的赞数量
	private String issuerTime;//发表评论的时间
	private boolean isPraised;  //true 已点赞,false 未点赞
	private String commentsIsShow;//控制评论显示的显示状态

	private List<CommentEntity> commentDatas;//评论群数据
	/**
	 * Identifier of the poster, set separately from recordID; nothing here links the two.
	 */
	private String issuerID;
	/**
	 * Exposed through isAhthen/setAhthen, so bean-style tools see the property as "ahthen".
	 */
	private boolean isAhthen; //是否显示认证信息
	private String startcommentid; //展示最多的评论id下标
	/**
	 * Initialised to false explicitly, which is the same value Java would give an uninitialised
	 * boolean field.
	 */
	private boolean bMoreCommentData=false; //显示更多评论标识
	private String commentObjectID;//当前评论数据对象ID
	private String commentObjectName;//当前评论数据对象Name

	public String getRecordID() {
		return recordID;
	}

	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}

	public String getIssuerHeadIcon() {
		return issuerHeadIcon;
	}
	
	public void setIssuerHeadIcon(String issuerHeadIcon) {
		this.issuerHeadIcon = issuerHeadIcon;
	}
	
	public String getIssuerName() {
		return issuerName;
	}

	
	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}
	
	public String getIssuerContent() {
		return issuerContent;
	}
	
	public void setIssuerContent(String issuerContent) {
		this.issuerContent = issuerContent;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this record.
	 */
	public List<String> getIssuerImages() {
		return issuerImages;
	}

	public void setIssuerImages(List<String> issuerImages) {
		this.issuerImages = issuerImages;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}
	public int getPraiseNumber() {
		return praiseNumber;
	}
	public void setPraiseNumber(int praiseNumber) {
		this.praiseNumber = praiseNumber;
	}
	public String getIssuerTime() {
		return issuerTime;
	}
	//存入时间数据
	public void setIssuerTime(String issuerTime) {
		this.issuerTime = issuerTime;
	}
	public boolean isPraised() {
		return isPraised;
	}
	/**
	 * Bean tools map this setter and isPraised() to a property named "praised", not "isPraised".
	 */
	public void setPraised(boolean isPraised) {
		this.isPraised = isPraised;
	}
	public String getCommentsIsShow() {
		return commentsIsShow;
	}
	public void setCommentsIsShow(String commentsIsShow) {
		this.commentsIsShow = commentsIsShow;
	}
	/**
	 * Returns the same list reference that was set, and null until the setter is called.
	 */
	public List<CommentEntity> getCommentDatas() {
		return commentDatas;
	}
	public void setCommentDatas(List<CommentEntity> commentDatas) {
		this.commentDatas = commentDatas;
	}
	public String getIssuerID() {
		return issuerID;
	}
	public void setIssuerID(String issuerID) {
		this.issuerID = issuerID;
	}

	public boolean isAhthen() {
		return isAhthen;
	}

	public void setAhthen(boolean ahthen) {
		// The parameter name differs from the field, so the assignment needs no "this." prefix.
		isAhthen = ahthen;
	}

	public String getStartcommentid() {
		return startcommentid;
	}

	public void setStartcommentid(String startcommentid) {
		this.startcommentid = startcommentid;
	}

	public boolean isbMoreCommentData() {
		return bMoreCommentData;
	}

	public void setbMoreCommentData(boolean bMoreCommentData) {
		this.bMoreCommentData = bMoreCommentData;
	}

	public String getCommentObjectID() {
		return commentObjectID;
	}

	public void setCommentObjectID(String commentObjectID) {
		this.commentObjectID = commentObjectID;
	}

	public String getCommentObjectName() {
		return commentObjectName;
	}

	public void setCommentObjectName(String commentObjectName) {
		this.commentObjectName = commentObjectName;
	}
}
