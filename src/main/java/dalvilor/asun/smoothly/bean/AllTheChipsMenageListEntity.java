/*
 * Holds a project in a managed list: its texts, images and money, one support level's amount and
 * description, a status split across two int fields, platform-activity details, and two flags.
 * Getters and setters store and return each field unchanged.
 */
package dalvilor.asun.smoothly.bean;

public class AllTheChipsMenageListEntity {
	private String  ID;
	private String Title;//众筹标题
	private String CoverImg; //封面图片
	private String ShortDescription;//众筹描述
	private String TargetMoney;//目标价格，最多两位小数
	private String RaisingMoney; //已筹款价格，最多两位小数
	private String RemainingTime; //距离截止时间时间
	private String PosterUrl; //项目海报
	/**
	 * The ratio of supported to target money: "50.00" raised of a "200.00" target gives a quarter.
	 * It arrives as text and is not recomputed here from the two money fields.
	 */
	private String CompletePercent; //项目完成度：支持的金额/目标的金额
	private String SupportMoney; //各等级支持金额，最多两位小数
	/**
	 * Several descriptions come joined by commas, so "A,B" holds two levels' text.
	 */
	private String LevelDescription; //支持等级描述--多个中间逗号隔开
	/**
	 * Status holds codes 1 to 3 and CrowdFundingStatus holds 4 to 7, while the detail and list
	 * beans put all seven in one String. Mapping between them must pick the field by code, so 5
	 * goes here to CrowdFundingStatus.
	 */
	private int Status; //项目状态（1未激活，2已激活，3众筹结束）
	private int CrowdFundingStatus; //项目状态（4进行中、5已完成、6未完成、7放款失败）
	private String JoinPassword; //加入口令--平台活动
	
	
	private String ActivityTime; //活动时间--平台活动
	private String ActivityPlace;  //活动地点--平台活动
	/**
	 * "0" means free and "1" means a ticket is needed, kept as text.
	 */
	private String TicketType; //门票--平台活动     0为免费,1需要门票
	private String ActivetyAtention; //活动注意事项--平台活动 

	/**
	 * Set on its own beside the status ints; nothing here derives it from them.
	 */
	private boolean bJoinAndFinish;  //参与的话是否完成状态
	private boolean bUpUserInfo;  //更新参加人员
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getCoverImg() {
		return CoverImg;
	}
	public void setCoverImg(String coverImg) {
		CoverImg = coverImg;
	}
	public String getShortDescription() {
		return ShortDescription;
	}
	public void setShortDescription(String shortDescription) {
		ShortDescription = shortDescription;
	}
	public String getTargetMoney() {
		return TargetMoney;
	}
	public void setTargetMoney(String targetMoney) {
		TargetMoney = targetMoney;
	}
	public String getRaisingMoney() {
		return RaisingMoney;
	}
	public void setRaisingMoney(String raisingMoney) {
		RaisingMoney = raisingMoney;
	}
	public String getRemainingTime() {
		return RemainingTime;
	}
	public void setRemainingTime(String remainingTime) {
		RemainingTime = remainingTime;
	}
	public String getPosterUrl() {
		return PosterUrl;
	}
	public void setPosterUrl(String posterUrl) {
		PosterUrl = posterUrl;
	}
	public String getCompletePercent() {
		return CompletePercent;
	}
	public void setCompletePercent(String completePercent) {
		CompletePercent = completePercent;
	}
	public String getSupportMoney() {
		return SupportMoney;
	}
	public void setSupportMoney(String supportMoney) {
		SupportMoney = supportMoney;
	}
	public String getLevelDescription() {
		return LevelDescription;
	}
	public void setLevelDescription(String levelDescription) {
		LevelDescription = levelDescription;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public int getCrowdFundingStatus() {
		return CrowdFundingStatus;
	}
	public void setCrowdFundingStatus(int crowdFundingStatus) {
		CrowdFundingStatus = crowdFundingStatus;
	}
	public String getJoinPassword() {
		return JoinPassword;
	}
	public void setJoinPassword(String joinPassword) {
		JoinPassword = joinPassword;
	}
	public String getActivityTime() {
		return ActivityTime;
	}
	public void setActivityTime(String activityTime) {
		ActivityTime = activityTime;
	}
	public String getActivityPlace() {
		return ActivityPlace;
	}
	public void setActivityPlace(String activityPlace) {
		ActivityPlace = activityPlace;
	}
	public String getActivetyAtention() {
		return ActivetyAtention;
	}
	public void setActivetyAtention(String activetyAtention) {
		ActivetyAtention = activetyAtention;
	}
	public String getTicketType() {
		return TicketType;
	}
	public void setTicketType(String ticketType) {
		TicketType = ticketType;
	}
	public boolean isbJoinAndFinish() {
		return bJoinAndFinish;
	}
	public void setbJoinAndFinish(boolean bJoinAndFinish) {
		this.bJoinAndFinish = bJoinAndFinish;
	}
	public boolean isbUpUserInfo() {
		return bUpUserInfo;
	}
	public void setbUpUserInfo(boolean bUpUserInfo) {
		this.bUpUserInfo = bUpUserInfo;
	}
}
