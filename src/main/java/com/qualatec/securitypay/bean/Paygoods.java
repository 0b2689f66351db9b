/*
 * Mutable holder of eighteen String properties describing one chargeable item, filled through its
 * setters and read back through its getters with no validation or conversion.
 * TwPayConfig.getGoodses reads the money value of entries kept in a Paytype map to price its Goods
 * list. Every field starts null, so a getter returns null until its setter runs.
 */
package com.qualatec.securitypay.bean;

public class Paygoods {
	public String getAppChargeId() {
		return appChargeId;
	}
	public String getCmccCode() {
		return cmccCode;
	}
	public String getContentCode() {
		return contentCode;
	}
	public String getCtccCode() {
		return ctccCode;
	}
	public String getCuccCode() {
		return cuccCode;
	}
	public String getFeeCode() {
		return feeCode;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public String getGoodsubid() {
		return goodsubid;
	}
	public String getIsRepeat() {
		return isRepeat;
	}
	public String getMoney() {
		return money;
	}
	public String getNextCycle() {
		return nextCycle;
	}
	public String getOkInfo() {
		return okInfo;
	}
	public String getPayCode() {
		return payCode;
	}
	public String getProductCode() {
		return productCode;
	}
	public String getProductId() {
		return productId;
	}
	public String getProductNum() {
		return productNum;
	}
	public String getRequestId() {
		return requestId;
	}
	public String getTip() {
		return tip;
	}
	public void setAppChargeId(String appChargeId) {
		this.appChargeId = appChargeId;
	}
	public void setCmccCode(String cmccCode) {
		this.cmccCode = cmccCode;
	}
	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}
	public void setCtccCode(String ctccCode) {
		this.ctccCode = ctccCode;
	}
	public void setCuccCode(String cuccCode) {
		this.cuccCode = cuccCode;
	}
	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public void setGoodsubid(String goodsubid) {
		this.goodsubid = goodsubid;
	}
	public void setIsRepeat(String isRepeat) {
		this.isRepeat = isRepeat;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public void setNextCycle(String nextCycle) {
		this.nextCycle = nextCycle;
	}
	public void setOkInfo(String okInfo) {
		this.okInfo = okInfo;
	}
	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	
	/**
	 * TwPayConfig.getGoodses looks entries up by a Goods id used as the map key, and this field
	 * itself is not consulted there.
	 */
	private String goodsId;
	private String payCode;
	/**
	 * A String, not a boolean; CMPayer.pay reads a JSON key of the same name and treats only the
	 * exact text "false" as a one-time purchase.
	 */
	private String isRepeat;
	private String nextCycle;
	/**
	 * Kept as text; TwPayConfig.getGoodses copies it unchanged into a Goods price, so the numeric
	 * format is decided by whoever fills it.
	 */
	private String money;
	private String productCode;
	private String productId;
	private String productNum;
	private String okInfo;
	private String contentCode;
	/**
	 * Same name as the JSON key CMPayer.pay reads to choose the billing code it hands to
	 * GameInterface.
	 */
	private String cmccCode;
	private String cuccCode;
	private String ctccCode;
	private String feeCode;
	private String appChargeId;
	private String requestId;
	private String goodsubid;
	private String tip;
}
