package dalvilor.asun.smoothly.bean;

import java.util.List;

/**
 * Plain holder for one post. Setters store values as given with no checks, so every field can be
 * null or zero until set.
 */
public class ClassicEntity {
	private String ID;
	/**
	 * Times are kept as raw strings; nothing here parses or compares them.
	 */
	private String  UpdateTime;
	private String  UserID;
	private String  SchoolId;
	private String PayMoneyLabel;
	private String  Content;
	private String InfoType;
	/**
	 * Stored as given; no link to PayMoneyLabel is kept here.
	 */
	private String PayID;
	private String AddTime;
	/**
	 * Held by reference: the list passed to setImages is the one getImages returns, and edits
	 * through either show here.
	 */
	private List<String> images;
	/**
	 * Set on its own and not derived from commentDatas, so it can differ from the list size.
	 */
	private int CommentNum;
	private int Status;
	//判断是否被认证
  	private boolean isAhthen;
	//发布者的名称
  	private String issuerName; 
  	//评论字符串id
  	private String startcommentid;
  	//评论列表数据
  	private List<CommentEntity> commentDatas;
  	//判断评论列表是否显示
	private String commentsIsShow;
	
	//是否有更多评论数据
	private boolean  bMoreCommentData;

	//true为未读
	private boolean Unread;
	
	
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
	 * @return the updateTime
	 */
	public String getUpdateTime() {
		return UpdateTime;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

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
	 * @return the schoolId
	 */
	public String getSchoolId() {
		return SchoolId;
	}

	/**
	 * @param schoolId the schoolId to set
	 */
	public void setSchoolId(String schoolId) {
		SchoolId = schoolId;
	}

	/**
	 * @return the payMoneyLabel
	 */
	public String getPayMoneyLabel() {
		return PayMoneyLabel;
	}

	/**
	 * @param payMoneyLabel the payMoneyLabel to set
	 */
	public void setPayMoneyLabel(String payMoneyLabel) {
		PayMoneyLabel = payMoneyLabel;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return Content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		Content = content;
	}

	/**
	 * @return the infoType
	 */
	public String getInfoType() {
		return InfoType;
	}

	/**
	 * @param infoType the infoType to set
	 */
	public void setInfoType(String infoType) {
		InfoType = infoType;
	}

	/**
	 * @return the payID
	 */
	public String getPayID() {
		return PayID;
	}

	/**
	 * @param payID the payID to set
	 */
	public void setPayID(String payID) {
		PayID = payID;
	}

	/**
	 * @return the addTime
	 */
	public String getAddTime() {
		return AddTime;
	}

	/**
	 * @param addTime the addTime to set
	 */
	public void setAddTime(String addTime) {
		AddTime = addTime;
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
	 * @return the commentsIsShow
	 */
	public String getCommentsIsShow() {
		// Held as a String, not a boolean; this class never parses it.
		return commentsIsShow;
	}

	/**
	 * @param commentsIsShow the commentsIsShow to set
	 */
	public void setCommentsIsShow(String commentsIsShow) {
		this.commentsIsShow = commentsIsShow;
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
	 * @return the issuerName
	 */
	public String getIssuerName() {
		return issuerName;
	}

	/**
	 * @param issuerName the issuerName to set
	 */
	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	/**
	 * @return the isAhthen
	 */
	public boolean isAhthen() {
		// The bean property name is "ahthen" though the field is isAhthen.
		return isAhthen;
	}

	/**
	 * @param isAhthen the isAhthen to set
	 */
	public void setAhthen(boolean isAhthen) {
		this.isAhthen = isAhthen;
	}

	/**
	 * @return the unread
	 */
	public boolean isUnread() {
		// Defaults to false, so an entity whose flag was never set counts as read. NewsEntity uses
		// the opposite polarity with bRead.
		return Unread;
	}

	/**
	 * @param unread the unread to set
	 */
	public void setUnread(boolean unread) {
		Unread = unread;
	}

	
}
