/*
 * Holds one task as an accepter sees it: the poster's profile, gender, reward, content, images and
 * deadline, plus the sub-task status with its own ID and its parent task's ID. It also carries a
 * comment list along with a comment count, a start comment ID and a more-comments flag. Each field
 * has a getter and setter that store and return it with no checks or copying.
 */
package dalvilor.asun.smoothly.bean;

import java.util.List;

public class AcceptTaskEntity {
	private String  HeadImg; 
	private String  userID;
	private String  NickName;
	private String VIPIdentity;
	/**
	 * Kept as a String rather than a boolean, so callers compare text values.
	 */
	private String commentsIsShow;//是否显示留言列表
	
	private int Gender; //用户性别
	private double ShowReward; //悬赏值
	private String WantContent; //任务内容
	/**
	 * The getter returns this same list instance, so edits made through it change the entity.
	 */
	private List<String> images; //图片
	
	private String EndTime; //截至时间
	
	private int SubStatus;
	private String SubTaskID;
	private String ParentTaskID;
	private int CommentNum;
	/**
	 * startcommentid and bMoreCommentData travel with commentDatas, while CommentNum is set on its
	 * own and is not kept equal to the list size here.
	 */
	private String startcommentid;
	private boolean bMoreCommentData;
	private List<CommentEntity> commentDatas;
	public String getHeadImg() {
		return HeadImg;
	}
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getVIPIdentity() {
		return VIPIdentity;
	}
	public void setVIPIdentity(String vIPIdentity) {
		VIPIdentity = vIPIdentity;
	}
	public int getGender() {
		return Gender;
	}
	public void setGender(int gender) {
		Gender = gender;
	}
	public double getShowReward() {
		return ShowReward;
	}
	public void setShowReward(double showReward) {
		ShowReward = showReward;
	}
	public String getWantContent() {
		return WantContent;
	}
	public void setWantContent(String wantContent) {
		WantContent = wantContent;
	}
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public int getSubStatus() {
		return SubStatus;
	}
	public void setSubStatus(int subStatus) {
		SubStatus = subStatus;
	}
	public String getSubTaskID() {
		return SubTaskID;
	}
	public void setSubTaskID(String subTaskID) {
		SubTaskID = subTaskID;
	}
	public String getParentTaskID() {
		return ParentTaskID;
	}
	public void setParentTaskID(String parentTaskID) {
		ParentTaskID = parentTaskID;
	}
	public int getCommentNum() {
		return CommentNum;
	}
	public void setCommentNum(int commentNum) {
		CommentNum = commentNum;
	}
	public String getCommentsIsShow() {
		return commentsIsShow;
	}
	public void setCommentsIsShow(String commentsIsShow) {
		this.commentsIsShow = commentsIsShow;
	}
	
	public String getStartcommentid() {
		return startcommentid;
	}
	public void setStartcommentid(String startcommentid) {
		this.startcommentid = startcommentid;
	}
	public List<CommentEntity> getCommentDatas() {
		return commentDatas;
	}
	public void setCommentDatas(List<CommentEntity> commentDatas) {
		this.commentDatas = commentDatas;
	}
	public boolean isbMoreCommentData() {
		return bMoreCommentData;
	}
	public void setbMoreCommentData(boolean bMoreCommentData) {
		this.bMoreCommentData = bMoreCommentData;
	}
	
	
	
}
