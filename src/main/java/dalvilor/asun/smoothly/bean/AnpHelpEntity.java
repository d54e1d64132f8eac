package dalvilor.asun.smoothly.bean;

import java.util.List;

/**
 * Plain holder for one help post. No setter checks, converts or copies what it is given, so each
 * field holds exactly the last value set.
 */
public class AnpHelpEntity {

	private  String userId;
	/**
	 * Field names here start with a capital (HeadImg) while the accessors use headImg. Code that
	 * binds by field name sees a different key than code that binds by accessor.
	 */
	private  String HeadImg;
	private  String NickName;
	/**
	 * The accessors are isAhthen and setAhthen, so the bean property is "ahthen" while the field
	 * is "isAhthen".
	 */
	private  boolean isAhthen;
	private  String ID;
	/**
	 * Defaults to 0.0 until set, which reads the same as a zero reward.
	 */
	private  double ShowReward;
	private  String WantContent;

	/**
	 * Stored and returned by reference, so changes made through the list from getImages show up in
	 * this entity.
	 */
	private List<String> images;
	private  String EndTime;
	private boolean bMultiAccept;
	/**
	 * Nothing here keeps AcceptCnt within CanAcceptCnt; each is set on its own.
	 */
	private  int CanAcceptCnt;
	private  int AcceptCnt;
	private  int  Status;
	/**
	 * Not tied to commentDatas; it stays as set and need not equal the list size.
	 */
	private  int CommentNum;
	//评论字符串
	private  String commentsIsShow;
	//评论开始条数
	private  String startcommentid;
	private List<CommentEntity> commentDatas;
	private  boolean  bMoreCommentData;
	private int role;
	private boolean bAlreadyAccepted;

	
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the headImg
	 */
	public String getHeadImg() {
		return HeadImg;
	}

	/**
	 * @param headImg the headImg to set
	 */
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return NickName;
	}

	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 * @return the isAhthen
	 */
	public boolean isAhthen() {
		return isAhthen;
	}

	/**
	 * @param isAhthen the isAhthen to set
	 */
	public void setAhthen(boolean isAhthen) {
		this.isAhthen = isAhthen;
	}

	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}

	/**
	 * @param iD the iD to set
	 */
	public void setID(String iD) {
		ID = iD;
	}

	/**
	 * @return the showReward
	 */
	public double getShowReward() {
		return ShowReward;
	}

	/**
	 * @param showReward the showReward to set
	 */
	public void setShowReward(double showReward) {
		ShowReward = showReward;
	}

	/**
	 * @return the wantContent
	 */
	public String getWantContent() {
		return WantContent;
	}

	/**
	 * @param wantContent the wantContent to set
	 */
	public void setWantContent(String wantContent) {
		WantContent = wantContent;
	}

	/**
	 * @return the images
	 */
	public List<String> getImages() {
		return images;
	}

	/**
	 * @param images the images to set
	 */
	public void setImages(List<String> images) {
		this.images = images;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return EndTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	/**
	 * @return the bMultiAccept
	 */
	public boolean getbMultiAccept() {
		// Uses a get prefix for a boolean, where IssueTaskEntity names the same flag
		// isbMultiAccept.
		return bMultiAccept;
	}

	/**
	 * @param bMultiAccept the bMultiAccept to set
	 */
	public void setbMultiAccept(boolean bMultiAccept) {
		this.bMultiAccept = bMultiAccept;
	}

	/**
	 * @return the canAcceptCnt
	 */
	public int getCanAcceptCnt() {
		return CanAcceptCnt;
	}

	/**
	 * @param canAcceptCnt the canAcceptCnt to set
	 */
	public void setCanAcceptCnt(int canAcceptCnt) {
		CanAcceptCnt = canAcceptCnt;
	}

	/**
	 * @return the acceptCnt
	 */
	public int getAcceptCnt() {
		return AcceptCnt;
	}

	/**
	 * @param acceptCnt the acceptCnt to set
	 */
	public void setAcceptCnt(int acceptCnt) {
		AcceptCnt = acceptCnt;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return Status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		Status = status;
	}

	/**
	 * @return the commentNum
	 */
	public int getCommentNum() {
		return CommentNum;
	}

	/**
	 * @param commentNum the commentNum to set
	 */
	public void setCommentNum(int commentNum) {
		CommentNum = commentNum;
	}

	/**
	 * @return the commentsIsShow
	 */
	public String getCommentsIsShow() {
		return commentsIsShow;
	}

	/**
	 * @param commentsIsShow the commentsIsShow to set
	 */
	public void setCommentsIsShow(String commentsIsShow) {
		this.commentsIsShow = commentsIsShow;
	}

	/**
	 * @return the startcommentid
	 */
	public String getStartcommentid() {
		return startcommentid;
	}

	/**
	 * @param startcommentid the startcommentid to set
	 */
	public void setStartcommentid(String startcommentid) {
		this.startcommentid = startcommentid;
	}

	/**
	 * @return the commentDatas
	 */
	public List<CommentEntity> getCommentDatas() {
		return commentDatas;
	}

	/**
	 * @param commentDatas the commentDatas to set
	 */
	public void setCommentDatas(List<CommentEntity> commentDatas) {
		this.commentDatas = commentDatas;
	}

	/**
	 * @return the bMoreCommentData
	 */
	public boolean isbMoreCommentData() {
		return bMoreCommentData;
	}

	/**
	 * @param bMoreCommentData the bMoreCommentData to set
	 */
	public void setbMoreCommentData(boolean bMoreCommentData) {
		this.bMoreCommentData = bMoreCommentData;
	}

	/**
	 * @return the role
	 */
	public int getRole() {
		return role;
	}

	/**
	 * @param role the role to set
	 */
	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * @return the bAlreadyAccepted
	 */
	public boolean isbAlreadyAccepted() {
		return bAlreadyAccepted;
	}

	/**
	 * @param bAlreadyAccepted the bAlreadyAccepted to set
	 */
	public void setbAlreadyAccepted(boolean bAlreadyAccepted) {
		this.bAlreadyAccepted = bAlreadyAccepted;
	}

	
}
