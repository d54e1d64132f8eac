package dalvilor.asun.smoothly.bean;

import java.util.List;

/**
 * Holder for one reward task. Setters store values as given, with no range or consistency checks.
 */
public class IssueTaskEntity {

	private String UserID;
	private String ID;
	private boolean bMultiAccept;
	private  int CanAcceptCnt;
	/**
	 * Not tied to CanAcceptCnt or to the size of accepters; callers keep the three consistent.
	 */
	private  int AcceptCnt;
	 //悬赏金额
	private double ShowReward;
	/**
	 * Lists are held by reference: setImages, setCommentDatas and setAccepters keep the caller's
	 * list, and the getters hand back that same list.
	 */
	private List<String> images;
	 //悬赏时间
	private String EndTime;
	//悬赏内容
	private  String WantContent;
	/**
	 * An int with default 0; no values are defined here.
	 */
	private int Status;
	//悬赏最低金额
	private double MinReward;
	//跳蚤户头金额
	private double PigPayReward;
	//冻结支付流水ID
	private String PrepaidID;
	/**
	 * Set on its own and not derived from commentDatas.
	 */
	private int CommentNum; 
	/**
	 * Held as a String; this class never parses it.
	 */
	private  String commentsIsShow;
	private  String startcommentid;
	private List<CommentEntity> commentDatas;
	private  boolean  bMoreCommentData;
	//存放接单数据
	private List<AccepterEntity> accepters;
	//true为未读
	private boolean Unread;
	
	
	/**
	 * @return the userID
	 */
	public String getUserID() {
		return UserID;
	}
	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		UserID = userID;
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
	 * @return the bMultiAccept
	 */
	public boolean isbMultiAccept() {
		// Named isbMultiAccept here, while AnpHelpEntity uses getbMultiAccept for the same flag.
		return bMultiAccept;
	}
	/**
	 * @param bMultiAccept the bMultiAccept to set
	 */
	public void setbMultiAccept(boolean bMultiAccept) {
		this.bMultiAccept = bMultiAccept;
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
 * 可以接单数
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
	 * 已接单数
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
	 * @return the minReward
	 */
	public double getMinReward() {
		// Not checked against ShowReward; setShowReward accepts a reward below this minimum.
		return MinReward;
	}
	/**
	 * @param minReward the minReward to set
	 */
	public void setMinReward(double minReward) {
		MinReward = minReward;
	}
	/**
	 * @return the pigPayReward
	 */
	public double getPigPayReward() {
		// Defaults to 0.0 until set; nothing here links it to ShowReward or PrepaidID.
		return PigPayReward;
	}
	/**
	 * @param pigPayReward the pigPayReward to set
	 */
	public void setPigPayReward(double pigPayReward) {
		PigPayReward = pigPayReward;
	}
	/**
	 * @return the prepaidID
	 */
	public String getPrepaidID() {
		return PrepaidID;
	}
	/**
	 * @param prepaidID the prepaidID to set
	 */
	public void setPrepaidID(String prepaidID) {
		PrepaidID = prepaidID;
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
	 * @return the accepters
	 */
	public List<AccepterEntity> getAccepters() {
		return accepters;
	}
	/**
	 * @param accepters the accepters to set
	 */
	public void setAccepters(List<AccepterEntity> accepters) {
		this.accepters = accepters;
	}
	/**
	 * @return the unread
	 */
	public boolean isUnread() {
		// Defaults to false, so a task never marked counts as read.
		return Unread;
	}
	/**
	 * @param unread the unread to set
	 */
	public void setUnread(boolean unread) {
		Unread = unread;
	}

}
