/*
 * A list item for one crowdfunding project: ID, cover and poster images, title, completion, type,
 * target and raised money, status, creation time, and a flag for updating participants. All are
 * stored as given through plain getters and setters.
 */
package dalvilor.asun.smoothly.bean;

public class AllTheChipsEntity {
	private String atcID;  //众筹项目编号
	private String atcCoverImg;  // 各海报图片url
	private String atcTitle;  //项目名称
	private String atcCompletePercent;  //项目完成度
	/**
	 * Type codes "0", "1" and "2" as text. AllTheChipsDetailEntity keeps the same project's type
	 * in its own String Type field.
	 */
	private String atcType;  //项目类型 （0特邀嘉宾众筹，1平台活动众筹,2帮人）
	private String atcPosterUrl; //项目海报
	/**
	 * Both money fields are text with at most two decimals, such as "1000.00", so parse them
	 * before comparing or adding.
	 */
	private String atcTargetMoney; //目标价格，最多两位小数
	private String atcRaisingMoney; //已筹款价格，最多两位小数
	/**
	 * All seven status codes sit in this one String, as in AllTheChipsDetailEntity.
	 */
	private String atcStatus; //项目状态 （1未激活，2已激活、3众筹结束、4进行中、5已完成、6未完成、7放款失败）
	/**
	 * Client-side time kept as text, with no parsing here.
	 */
	private String atcCreateTime; //创建时间(客户端时间)
	
	private boolean bUpUserInfo;  //更新参加人员

	public String getAtcID() {
		return atcID;
	}

	public void setAtcID(String atcID) {
		this.atcID = atcID;
	}

	public String getAtcCoverImg() {
		return atcCoverImg;
	}

	public void setAtcCoverImg(String atcCoverImg) {
		this.atcCoverImg = atcCoverImg;
	}

	public String getAtcTitle() {
		return atcTitle;
	}

	public void setAtcTitle(String atcTitle) {
		this.atcTitle = atcTitle;
	}

	public String getAtcCompletePercent() {
		return atcCompletePercent;
	}

	public void setAtcCompletePercent(String atcCompletePercent) {
		this.atcCompletePercent = atcCompletePercent;
	}

	public String getAtcType() {
		return atcType;
	}

	public void setAtcType(String atcType) {
		this.atcType = atcType;
	}

	public String getAtcPosterUrl() {
		return atcPosterUrl;
	}

	public void setAtcPosterUrl(String atcPosterUrl) {
		this.atcPosterUrl = atcPosterUrl;
	}

	public String getAtcTargetMoney() {
		return atcTargetMoney;
	}

	public void setAtcTargetMoney(String atcTargetMoney) {
		this.atcTargetMoney = atcTargetMoney;
	}

	public String getAtcRaisingMoney() {
		return atcRaisingMoney;
	}

	public void setAtcRaisingMoney(String atcRaisingMoney) {
		this.atcRaisingMoney = atcRaisingMoney;
	}

	public String getAtcStatus() {
		return atcStatus;
	}

	public void setAtcStatus(String atcStatus) {
		this.atcStatus = atcStatus;
	}

	public String getAtcCreateTime() {
		return atcCreateTime;
	}

	public void setAtcCreateTime(String atcCreateTime) {
		this.atcCreateTime = atcCreateTime;
	}

	public boolean isbUpUserInfo() {
		return bUpUserInfo;
	}

	public void setbUpUserInfo(boolean bUpUserInfo) {
		this.bUpUserInfo = bUpUserInfo;
	}

	
}
