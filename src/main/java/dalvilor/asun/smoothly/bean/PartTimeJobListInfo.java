/*
 * Holds one part-time job listing as private fields with paired getters and setters, and no logic
 * of its own. Each setter stores its argument unchanged and each getter returns it. It implements
 * Serializable, and every field is a String or primitive, so the whole object can go through Java
 * serialization. Nothing is validated: times, IDs and names stay whatever strings were set, and
 * unset fields read as null, zero or false.
 */
package dalvilor.asun.smoothly.bean;

import java.io.Serializable;

public class PartTimeJobListInfo implements Serializable{
	
	  /**
	   * Only this field and title, reward, rewardType and collectionID start in lower case; the
	   * rest are capitalized, so accessor names do not always mirror field names.
	   */
	  private String id;
	  private String title;
	  /**
	   * The reward is an int while PayMoney is a double, so storing a fractional amount here needs
	   * a cast that truncates, e.g. 12.5 becomes 12.
	   */
	  private int reward;
	  private int rewardType;
	  private String JobContent;
	  private String WorkContent;
	  private String OverTime;
	  private String WorkAddress;
	  private String ContactName;
	  private String ContactPhone;
	  private String WorkTime;
	  private String PartTimeRefreshTime;
	  private String PartTimeGameOverTime;
	  private String SMSRules;
	  private double PayMoney;
	  private int State;
	  private boolean IsSMS;
	  private boolean IsPhone;
	  private boolean IsPay;
	  private String PayID;
	  private String AddTime;
	  private String WorkAreaID;
	  private String WorkAreaName;
	  private String WorkWayID;
	  private String WorkWayName;
	  private String WorkTypeID;
	  private String WorkTypeName;
	  /**
	   * Starts false explicitly, the same as the Java default. collectionID is a separate field,
	   * and nothing here keeps it in step with this flag.
	   */
	  private boolean  isCollect = false;
	  private String collectionID;
	  private String UpdateTime;
	  
	  
		/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}	
		/**
	 * @return the workTypeName
	 */
	public String getWorkTypeName() {
		return WorkTypeName;
	}
	/**
	 * @param workTypeName the workTypeName to set
	 */
	public void setWorkTypeName(String workTypeName) {
		WorkTypeName = workTypeName;
	}	
/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the reward
	 */
	public int getReward() {
		return reward;
	}
	/**
	 * @param reward the reward to set
	 */
	public void setReward(int reward) {
		this.reward = reward;
	}
		/**
	 * @return the workAreaName
	 */
	public String getWorkAreaName() {
		return WorkAreaName;
	}
	/**
	 * @param workAreaName the workAreaName to set
	 */
	public void setWorkAreaName(String workAreaName) {
		WorkAreaName = workAreaName;
	}
		  /**
		   * Because this getter uses the isX form, bean introspection sees a boolean property
		   * named collect.
		   */
		  public boolean isCollect() {
		return isCollect;
	}
	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}
	public String getUpdateTime() {
			return UpdateTime;
		}
		public void setUpdateTime(String updateTime) {
			UpdateTime = updateTime;
		}
	public int getRewardType() {
			return rewardType;
		}
		public void setRewardType(int rewardType) {
			this.rewardType = rewardType;
		}
	public String getWorkWayName() {
			return WorkWayName;
		}
		public void setWorkWayName(String workWayName) {
			WorkWayName = workWayName;
		}
	public String getWorkContent() {
		return WorkContent;
	}
	public void setWorkContent(String workContent) {
		WorkContent = workContent;
	}
	public String getJobContent() {
			return JobContent;
		}
		public void setJobContent(String jobContent) {
			JobContent = jobContent;
		}
		public String getOverTime() {
			return OverTime;
		}
		public void setOverTime(String overTime) {
			OverTime = overTime;
		}
		public String getWorkAddress() {
			return WorkAddress;
		}
		public void setWorkAddress(String workAddress) {
			WorkAddress = workAddress;
		}
		public String getContactName() {
			return ContactName;
		}
		public void setContactName(String contactName) {
			ContactName = contactName;
		}
		public String getContactPhone() {
			return ContactPhone;
		}
		public void setContactPhone(String contactPhone) {
			ContactPhone = contactPhone;
		}
		public String getWorkTime() {
			return WorkTime;
		}
		public void setWorkTime(String workTime) {
			WorkTime = workTime;
		}
		public String getSMSRules() {
			return SMSRules;
		}
		public void setSMSRules(String sMSRules) {
			SMSRules = sMSRules;
		}
		/**
		 * Because this is a double, decimal amounts carry binary rounding: 0.1 + 0.2 computed
		 * before setting reads back as 0.30000000000000004.
		 */
		public double getPayMoney() {
			return PayMoney;
		}
		public void setPayMoney(double payMoney) {
			PayMoney = payMoney;
		}
		public int getState() {
			return State;
		}
		public void setState(int state) {
			State = state;
		}
		/**
		 * The Is prefix is kept inside the getter name, so bean introspection names this property
		 * isSMS. The same pattern applies to isIsPhone and isIsPay.
		 */
		public boolean isIsSMS() {
			return IsSMS;
		}
		public void setIsSMS(boolean isSMS) {
			IsSMS = isSMS;
		}
		public boolean isIsPhone() {
			return IsPhone;
		}
		public void setIsPhone(boolean isPhone) {
			IsPhone = isPhone;
		}
		public boolean isIsPay() {
			return IsPay;
		}
		public void setIsPay(boolean isPay) {
			IsPay = isPay;
		}
		public String getPayID() {
			return PayID;
		}
		public void setPayID(String payID) {
			PayID = payID;
		}
		public String getAddTime() {
			return AddTime;
		}
		public void setAddTime(String addTime) {
			AddTime = addTime;
		}
		public String getWorkAreaID() {
			return WorkAreaID;
		}
		public void setWorkAreaID(String workAreaID) {
			WorkAreaID = workAreaID;
		}
		public String getWorkWayID() {
			return WorkWayID;
		}
		public void setWorkWayID(String workWayID) {
			WorkWayID = workWayID;
		}
		public String getWorkTypeID() {
			return WorkTypeID;
		}
		public void setWorkTypeID(String workTypeID) {
			WorkTypeID = workTypeID;
		}
		
		public String getCollectionID() {
			return collectionID;
		}
		public void setCollectionID(String collectionID) {
			this.collectionID = collectionID;
		}
		
		 /**
		  * Refresh and game-over times are held as raw strings. No parsing happens here, and no
		  * order between the two times is enforced.
		  */
		 public String getPartTimeRefreshTime() {
	 			return PartTimeRefreshTime;
	 		}
		public void setPartTimeRefreshTime(String partTimeRefreshTime) {
			PartTimeRefreshTime = partTimeRefreshTime;
		}
		
		 public String getPartTimeGameOverTime() {
	 			return PartTimeGameOverTime;
	 		}
		public void setPartTimeGameOverTime(String partTimeGameOverTime) {
			PartTimeGameOverTime = partTimeGameOverTime;
		}

}
