/*
 * Holds one support level of a crowdfunding project: description, support amount, images, the cap
 * and count of supports, activation status, and whether the user has already joined it.
 */
package dalvilor.asun.smoothly.bean;

import java.util.List;

public class AllTheChipsDetailSupportLevelsEntity {
	private String  ID;
	private String LevelDescription; //支持等级描述
	/**
	 * Text with at most two decimals, for example "10.50", so parse it before doing any
	 * arithmetic.
	 */
	private String SupportMoney; //各等级支持金额，最多两位小数
	private List<String> LevelImgList; //等级图片
	/**
	 * Plain ints: with MaxSupport 10 and Participants 7 there are 3 supports left, but nothing
	 * here computes or enforces that.
	 */
	private int MaxSupport; //最大支持数
	private int Participants; //已众筹数
	/**
	 * Stored as the text "2", "1" or "0", not as numbers.
	 */
	private String Status; //激活状态：2已激活\1未激活\0删除
	private boolean bAlreadyJoin;
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getLevelDescription() {
		return LevelDescription;
	}
	public void setLevelDescription(String levelDescription) {
		LevelDescription = levelDescription;
	}
	public String getSupportMoney() {
		return SupportMoney;
	}
	public void setSupportMoney(String supportMoney) {
		SupportMoney = supportMoney;
	}
	public List<String> getLevelImgList() {
		return LevelImgList;
	}
	public void setLevelImgList(List<String> levelImgList) {
		LevelImgList = levelImgList;
	}
	public int getMaxSupport() {
		return MaxSupport;
	}
	public void setMaxSupport(int maxSupport) {
		MaxSupport = maxSupport;
	}
	public int getParticipants() {
		return Participants;
	}
	public void setParticipants(int participants) {
		Participants = participants;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public boolean isbAlreadyJoin() {
		return bAlreadyJoin;
	}
	public void setbAlreadyJoin(boolean bAlreadyJoin) {
		this.bAlreadyJoin = bAlreadyJoin;
	}
	
}
