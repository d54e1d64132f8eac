/*
 * Holds one accepter of a sub-task: profile fields, the accepting user's ID, reward, sub-task
 * status, and the IDs of the sub-task and its parent, each with a plain getter and setter.
 */
package dalvilor.asun.smoothly.bean;

/**
 * sub_task_accepter表和sub_task_comment,user表
 *
 */
public class AccepterEntity {
	private String  HeadImg; 
	/**
	 * Named AcceptUserID where AcceptTaskEntity uses userID, and nothing here converts one class
	 * into the other.
	 */
	private String  AcceptUserID; 
	private String  NickName; 
	private String VIPIdentity; 
	/**
	 * A double, unlike the String money fields of the crowdfunding beans, so some decimal rewards
	 * are held only approximately.
	 */
	private double ShowReward; //悬赏值
	private int SubStatus;
	private String SubTaskID;
	private String ParentTaskID;

	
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


	
	public String getAcceptUserID() {
		return AcceptUserID;
	}

	public void setAcceptUserID(String acceptUserID) {
		AcceptUserID = acceptUserID;
	}

	public String getHeadImg() {
		return HeadImg;
	}
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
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
	
	public int getSubStatus() {
		return SubStatus;
	}
	public void setSubStatus(int subStatus) {
		SubStatus = subStatus;
	}
	public double getShowReward() {
		return ShowReward;
	}
	public void setShowReward(double showReward) {
		ShowReward = showReward;
	}


	

	
}
