/*
 * Holds one crowdfunding project's detail: money and progress as text, a status code, support
 * levels, poster and banner images, platform-activity fields, and join flags. Every field is
 * stored and returned by a getter and setter with no checks. Lists come back as the same instances
 * they were set with.
 */
package dalvilor.asun.smoothly.bean;

import java.util.List;

public class AllTheChipsDetailEntity {
	private String  ID;
	private String Type;  //项目类型
	private String Title;
	/**
	 * Money and percentage fields are Strings, so arithmetic or comparison needs parsing first. As
	 * text, "100" sorts before "99.50" because '1' comes before '9'.
	 */
	private String TargetMoney;
	private String RaisingMoney;
	private String CompletePercent;
	private String Participants;
	private String RemainingTime;  //前端时间
	private String ShortDescription;
	/**
	 * One String holds all seven status codes "1" to "7", whereas AllTheChipsMenageListEntity
	 * splits the same codes across two int fields.
	 */
	private String Status;  //众筹项目状态（1未激活，2已激活、3众筹结束、4进行中、5已完成、6未完成、7放款失败）
	/**
	 * The setter stores the caller's list reference, so later edits by the caller show up here.
	 */
	private List<AllTheChipsDetailSupportLevelsEntity> listMySupportLevels; //支持等级
	private String PosterUrl; 
	private List<String> bannerImages; 
	
	private String ActivityTime; //活动时间--平台活动
	private String ActivityPlace;  //活动地点--平台活动
	/**
	 * A text code, so compare it with "0" or "1" as strings.
	 */
	private String TicketType; //门票--平台活动     0为免费,1需要门票
	private String ActivetyAtention; //活动注意事项--平台活动 
	private String JoinPassword; //加入口令--平台活动
	
	/**
	 * The getters keep the "is" prefix while the setters drop it (setCanJoin, setJoin), so the
	 * bean property names are canJoin and join.
	 */
	private boolean isCanJoin; //是否能提交筹款
	private boolean isJoin;  //是否参加了
	private boolean bUpUserInfo;  //更新参加人员
	
	public List<String> getBannerImages() {
		return bannerImages;
	}

	public void setBannerImages(List<String> bannerImages) {
		this.bannerImages = bannerImages;
	}

	public String getID() {
		return ID;
	}
	
	public void setID(String iD) {
		ID = iD;
	}
	
	public String getType() {
		return Type;
	}
	
	public void setType(String type) {
		Type = type;
	}
	
	public String getTitle() {
		return Title;
	}
	
	public void setTitle(String title) {
		Title = title;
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
	
	public String getCompletePercent() {
		return CompletePercent;
	}
	
	public void setCompletePercent(String completePercent) {
		CompletePercent = completePercent;
	}
	
	public String getParticipants() {
		return Participants;
	}
	
	public void setParticipants(String participants) {
		Participants = participants;
	}
	
	public String getRemainingTime() {
		return RemainingTime;
	}
	
	public void setRemainingTime(String remainingTime) {
		RemainingTime = remainingTime;
	}
	
	public String getShortDescription() {
		return ShortDescription;
	}
	
	public void setShortDescription(String shortDescription) {
		ShortDescription = shortDescription;
	}
	
	public String getStatus() {
		return Status;
	}
	
	public void setStatus(String status) {
		Status = status;
	}
	
	public String getPosterUrl() {
		return PosterUrl;
	}
	
	public void setPosterUrl(String posterUrl) {
		PosterUrl = posterUrl;
	}

	public List<AllTheChipsDetailSupportLevelsEntity> getListMySupportLevels() {
		return listMySupportLevels;
	}
	
	public void setListMySupportLevels(
			List<AllTheChipsDetailSupportLevelsEntity> listMySupportLevels) {
		this.listMySupportLevels = listMySupportLevels;
	}

	public boolean isCanJoin() {
		return isCanJoin;
	}
	
	public void setCanJoin(boolean isCanJoin) {
		this.isCanJoin = isCanJoin;
	}

	public boolean isJoin() {
		return isJoin;
	}
	
	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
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

	public String getTicketType() {
		return TicketType;
	}

	public void setTicketType(String ticketType) {
		TicketType = ticketType;
	}

	public String getActivetyAtention() {
		return ActivetyAtention;
	}

	public void setActivetyAtention(String activetyAtention) {
		ActivetyAtention = activetyAtention;
	}

	public String getJoinPassword() {
		return JoinPassword;
	}

	public void setJoinPassword(String joinPassword) {
		JoinPassword = joinPassword;
	}

	public boolean isbUpUserInfo() {
		return bUpUserInfo;
	}

	public void setbUpUserInfo(boolean bUpUserInfo) {
		this.bUpUserInfo = bUpUserInfo;
	}

	
}
