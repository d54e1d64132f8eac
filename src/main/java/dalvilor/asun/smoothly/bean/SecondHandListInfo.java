/*
 * Carries one second-hand listing together with the trade wrapped around it: the seller's contact
 * details, the price, images and delivery option, and, once bought, the payment amount, payment
 * ID, trade state and countdown. Every member is a plain accessor pair with no checks, so listing
 * fields and trade fields can be filled in separately. Amounts are doubles and times are strings,
 * and any parsing or formatting is left to the caller.
 */
package dalvilor.asun.smoothly.bean;

import java.io.Serializable;
import java.util.List;

public class SecondHandListInfo implements Serializable{
	private String ID;
	private boolean IsCollection;//是否收藏
	private String NickName;//用户昵称
	private String HeadImg;//用户头像
	private String TelPhone;//用户电话
	private int State;//交易状态（0超时未付款，1男神待发货，2男神已发货，3已完成，-2取消，-1申请退款，-3已退款）
	private String OverTime; //交易结果倒计时时间
	private double PayMoney; //支付金额
	private String PayID;//支付流水号
	private String SecondHandRefreshTime;//二手刷新时间
	private String Type;//类型编号
	private String TypeName;//类型名称
	
	public boolean isIsCollection() {
		return IsCollection;
	}
	public void setIsCollection(boolean isCollection) {
		IsCollection = isCollection;
	}
	/**
	 * These fields are declared after the first methods, but declaration order has no effect on
	 * how they behave.
	 */
	private String UpdateTime;
	private String Title;
	/**
	 * The asking price, kept apart from PayMoney, which holds the amount actually paid.
	 */
	private double Money;
	private int Distribution;
	private List<String> images;
	private String Content;
	private String UserID;
	private String DistributionName;
	private String Service;

	public String getService() {
		return Service;
	}

	public void setService(String service) {
		Service = service;
	}

	public String getTelPhone() {
		return TelPhone;
	}

	public void setTelPhone(String telPhone) {
		TelPhone = telPhone;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public double getMoney() {
		return Money;
	}
	public void setMoney(double money) {
		Money = money;
	}
	public int getDistribution() {
		return Distribution;
	}
	public void setDistribution(int distribution) {
		Distribution = distribution;
	}
	/**
	 * Returns the stored list reference directly, so edits made through it change this listing.
	 */
	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}

	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getHeadImg() {
		return HeadImg;
	}
	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}
	public String getDistributionName() {
		return DistributionName;
	}
	public void setDistributionName(String distributionName) {
		DistributionName = distributionName;
	}
	public int getState() {
		return State;
	}
	/**
	 * Accepts any int; the state codes listed on the field are not enforced.
	 */
	public void setState(int state) {
		State = state;
	}
	public String getOverTime() {
		return OverTime;
	}
	public void setOverTime(String overTime) {
		OverTime = overTime;
	}
	public double getPayMoney() {
		return PayMoney;
	}
	public void setPayMoney(double payMoney) {
		PayMoney = payMoney;
	}
	public String getPayID() {
		return PayID;
	}
	public void setPayID(String payID) {
		PayID = payID;
	}
	public String getSecondHandRefreshTime() {
		return SecondHandRefreshTime;
	}
	public void setSecondHandRefreshTime(String secondHandRefreshTime) {
		SecondHandRefreshTime = secondHandRefreshTime;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}


}
