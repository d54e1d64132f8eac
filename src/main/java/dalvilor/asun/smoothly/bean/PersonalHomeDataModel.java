package dalvilor.asun.smoothly.bean;

import java.util.List;

/**
 * Holder for one personal-home post. Setters store values as given and never derive one field from
 * another.
 */
public class PersonalHomeDataModel {
	
	private String ID;
	private String NickName;
	private String TalkContent;
	/**
	 * Held by reference, like CommentDatas: the list given to the setter is the one the getter
	 * returns.
	 */
	private List<String> images;
	/**
	 * Not changed by setbUserLiked; changing either LikeNum or bUserLiked leaves the other as it
	 * was.
	 */
	private int  LikeNum;
	/**
	 * Independent of CommentDatas; it need not match the list size.
	 */
	private int CommentNum;
	private String CreateTime;
  	/**
  	 * Defaults to false, so a post never marked counts as read.
  	 */
  	private boolean Unread;
  	/**
  	 * An int defaulting to 0; no values are defined here.
  	 */
  	private int State;
  	//评论列表数据
  	private List<CommentEntity> CommentDatas;
  	//判断评论列表是否显示
	private String CommentsIsShow;
	
  	//判断是否显示删除按钮
  	private boolean isCanHandle;
	//是否已经被赞过(false代表没被赞过、true代表已经被赞过)
	private boolean bUserLiked;
  	//评论字符串id
  	private String startcommentid;
  	//是否有更多评论数据
	private boolean  bMoreCommentData;
	
	  //评论用户Id
	  private String commentObjectID;
	  //评论用户名称
	  private String commentObjectName;
	  
	  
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
	 * @return the talkContent
	 */
	public String getTalkContent() {
		return TalkContent;
	}
	/**
	 * @param talkContent the talkContent to set
	 */
	public void setTalkContent(String talkContent) {
		TalkContent = talkContent;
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
	 * @return the likeNum
	 */
	public int getLikeNum() {
		return LikeNum;
	}
	/**
	 * @param likeNum the likeNum to set
	 */
	public void setLikeNum(int likeNum) {
		LikeNum = likeNum;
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
	 * @return the createTime
	 */
	public String getCreateTime() {
		return CreateTime;
	}
	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}	
	/**
	 * @return the unread
	 */
	public boolean isUnread() {
		return Unread;
	}
	/**
	 * @param unread the unread to set
	 */
	public void setUnread(boolean unread) {
		Unread = unread;
	}
	/**
	 * @return the state
	 */
	public int getState() {
		return State;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(int state) {
		State = state;
	}	
	/**
	 * @return the commentsIsShow
	 */
	public String getCommentsIsShow() {
		// Field names are capitalised here (CommentDatas, CommentsIsShow), where the other beans
		// use commentDatas and commentsIsShow. Code that binds by field name must use this form.
		return CommentsIsShow;
	}
	/**
	 * @param commentsIsShow the commentsIsShow to set
	 */
	public void setCommentsIsShow(String commentsIsShow) {
		CommentsIsShow = commentsIsShow;
	}
	/**
	 * @return the commentDatas
	 */
	public List<CommentEntity> getCommentDatas() {
		return CommentDatas;
	}
	/**
	 * @param commentDatas the commentDatas to set
	 */
	public void setCommentDatas(List<CommentEntity> commentDatas) {
		CommentDatas = commentDatas;
	}

	/**
	 * @return the isCanHandle
	 */
	public boolean isCanHandle() {
		// The accessors isCanHandle and setCanHandle make the bean property "canHandle", while the
		// field keeps the is prefix.
		return isCanHandle;
	}
	/**
	 * @param isCanHandle the isCanHandle to set
	 */
	public void setCanHandle(boolean isCanHandle) {
		this.isCanHandle = isCanHandle;
	}
	
	/**
	 * @return the bUserLiked
	 */
	public boolean isbUserLiked() {
		return bUserLiked;
	}
	/**
	 * @param bUserLiked the bUserLiked to set
	 */
	public void setbUserLiked(boolean bUserLiked) {
		this.bUserLiked = bUserLiked;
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
	 * @return the commentObjectID
	 */
	public String getCommentObjectID() {
		// Stored apart from commentObjectName; setting one leaves the other unchanged.
		return commentObjectID;
	}
	/**
	 * @param commentObjectID the commentObjectID to set
	 */
	public void setCommentObjectID(String commentObjectID) {
		this.commentObjectID = commentObjectID;
	}
	/**
	 * @return the commentObjectName
	 */
	public String getCommentObjectName() {
		return commentObjectName;
	}
	/**
	 * @param commentObjectName the commentObjectName to set
	 */
	public void setCommentObjectName(String commentObjectName) {
		this.commentObjectName = commentObjectName;
	}

}
