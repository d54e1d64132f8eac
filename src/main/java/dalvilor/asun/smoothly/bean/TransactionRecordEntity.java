/*
 * Holds one row of the transaction history: the flow number, an amount already formatted for
 * display, the type name and image, and the creation time, all as strings. It has no behaviour
 * beyond its accessors and, unlike some sibling beans, is not Serializable.
 */
package dalvilor.asun.smoothly.bean;

//交易记录实体类
public class TransactionRecordEntity {
	private String TradeFlowNum;//交易流水号
	/**
	 * Kept as display text, so any arithmetic requires parsing it first.
	 */
	private String UserShowTradeMoney;//用户提现金额+￥....
	private String TradeTypeName;//交易名称
	private String TradeTypeImage;//交易类型图片
	private String CreateTime;//添加时间

	public String getTradeFlowNum() {
		return TradeFlowNum;
	}

	public void setTradeFlowNum(String tradeFlowNum) {
		TradeFlowNum = tradeFlowNum;
	}

	public String getUserShowTradeMoney() {
		return UserShowTradeMoney;
	}
	public void setUserShowTradeMoney(String userShowTradeMoney) {
		UserShowTradeMoney = userShowTradeMoney;
	}
	public String getTradeTypeName() {
		return TradeTypeName;
	}
	public void setTradeTypeName(String tradeTypeName) {
		TradeTypeName = tradeTypeName;
	}
	public String getTradeTypeImage() {
		return TradeTypeImage;
	}
	public void setTradeTypeImage(String tradeTypeImage) {
		TradeTypeImage = tradeTypeImage;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	
	
}
