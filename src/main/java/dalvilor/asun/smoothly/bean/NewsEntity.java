package dalvilor.asun.smoothly.bean;

/**
 * Holder for one message. Fields change only through setters that store values unchanged.
 */
public class NewsEntity {

	private  String msgID;
	private String Title;
	private String subTitle;
	private String ShortDetail;
	//消息最后更新时间
	private long LastUpdateTime;
	//消息类型
	private int MsgType;
	//是否已读
	private boolean bRead;
	private String MsgUrl;
	private String MsgFromUser;
	//要点击跳转用户id
	private String MsgUserId;
	//展示任务短详情的id
	private String SourceID;
	//评论或跳蚤的主人头像
	private String headIcon;
	//评论或跳蚤的主人名称
	private String nickName;
	//跳转到详情页标识
	private int Reserve;
	//图片url（存放第一张提示图片）
	private  String MsgImgUrl;
	
	
	/**
	 * @return the msgID
	 */
	public String getMsgID() {
		return msgID;
	}
	/**
	 * @param msgID the msgID to set
	 */
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		Title = title;
	}
	/**
	 * @return the subTitle
	 */
	public String getSubTitle() {
		return subTitle;
	}
	/**
	 * @param subTitle the subTitle to set
	 */
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	/**
	 * @return the shortDetail
	 */
	public String getShortDetail() {
		return ShortDetail;
	}
	/**
	 * @param shortDetail the shortDetail to set
	 */
	public void setShortDetail(String shortDetail) {
		ShortDetail = shortDetail;
	}
	/**
	 * @return the lastUpdateTime
	 */
	public long getLastUpdateTime() {
		// Held as a long, unlike the string times in the other beans; it reads 0 until set.
		return LastUpdateTime;
	}
	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	public void setLastUpdateTime(long lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}
	/**
	 * @return the msgType
	 */
	public int getMsgType() {
		// An int defaulting to 0; this class defines no type values.
		return MsgType;
	}
	/**
	 * @param msgType the msgType to set
	 */
	public void setMsgType(int msgType) {
		MsgType = msgType;
	}
	/**
	 * @return the bRead
	 */
	public boolean isbRead() {
		// Defaults to false, so a message never marked reads as unread. ClassicEntity and
		// IssueTaskEntity use the opposite polarity with Unread.
		return bRead;
	}
	/**
	 * @param bRead the bRead to set
	 */
	public void setbRead(boolean bRead) {
		this.bRead = bRead;
	}
	/**
	 * @return the msgUrl
	 */
	public String getMsgUrl() {
		return MsgUrl;
	}
	/**
	 * @param msgUrl the msgUrl to set
	 */
	public void setMsgUrl(String msgUrl) {
		MsgUrl = msgUrl;
	}
	/**
	 * @return the msgFromUser
	 */
	public String getMsgFromUser() {
		return MsgFromUser;
	}
	/**
	 * @param msgFromUser the msgFromUser to set
	 */
	public void setMsgFromUser(String msgFromUser) {
		MsgFromUser = msgFromUser;
	}
	/**
	 * @return the msgUserId
	 */
	public String getMsgUserId() {
		return MsgUserId;
	}
	/**
	 * @param msgUserId the msgUserId to set
	 */
	public void setMsgUserId(String msgUserId) {
		MsgUserId = msgUserId;
	}
	/**
	 * @return the sourceID
	 */
	public String getSourceID() {
		return SourceID;
	}
	/**
	 * @param sourceID the sourceID to set
	 */
	public void setSourceID(String sourceID) {
		SourceID = sourceID;
	}
	/**
	 * @return the headIcon
	 */
	public String getHeadIcon() {
		return headIcon;
	}
	/**
	 * @param headIcon the headIcon to set
	 */
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	/**
	 * @return the nickName
	 */
	public String getNickName() {
		// Separate from MsgFromUser and MsgUserId; none is filled from another.
		return nickName;
	}
	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	/**
	 * 用作详情页跳转标识
	 * @return the reserve
	 */
	public int getReserve() {
		// An int that defaults to 0 until set; no values are defined in this class.
		return Reserve;
	}
	/**
	 * @param reserve the reserve to set
	 */
	public void setReserve(int reserve) {
		Reserve = reserve;
	}
	/**
	 * @return the msgImgUrl
	 */
	public String getMsgImgUrl() {
		// Holds one URL string, not a list.
		return MsgImgUrl;
	}
	/**
	 * @param msgImgUrl the msgImgUrl to set
	 */
	public void setMsgImgUrl(String msgImgUrl) {
		MsgImgUrl = msgImgUrl;
	}

}
