/*
 * Describes one payment channel with identifying strings, an int index and a map of Paygoods keyed
 * by String. TwPayConfig holds a list of these and reads only the first one's map when pricing
 * goods.
 */
package com.qualatec.securitypay.bean;

import java.util.HashMap;

public class Paytype {

	
	
	public String getAppId() {
		return appId;
	}
	public String getAppKey() {
		return appKey;
	}
	public String getCpCode() {
		return cpCode;
	}
	public String getCpid() {
		return cpid;
	}
	public String getCurrencyUnit() {
		return currencyUnit;
	}
	public String getId() {
		return id;
	}
	public int getIndex() {
		return index;
	}
	public String getName() {
		return name;
	}
	public String getOperators() {
		return operators;
	}
	public HashMap<String, Paygoods> getPaygoods() {
		return paygoods;
	}
	public String getProvince() {
		return province;
	}
	public String getSoftcode() {
		return softcode;
	}
	public String getSoftkey() {
		return softkey;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public void setCpCode(String cpCode) {
		this.cpCode = cpCode;
	}
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
	public void setCurrencyUnit(String currencyUnit) {
		this.currencyUnit = currencyUnit;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOperators(String operators) {
		this.operators = operators;
	}
	public void setPaygoods(HashMap<String, Paygoods> paygoods) {
		this.paygoods = paygoods;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setSoftcode(String softcode) {
		this.softcode = softcode;
	}
	public void setSoftkey(String softkey) {
		this.softkey = softkey;
	}
	/**
	 * Every String field is null until set, and setters store the given value without checks.
	 */
	private String id;
	private String name;
	private String province;
	private String operators;
	private String cpid;
	private String softkey;
	private String softcode;
	private String appId;
	private String appKey;
	private String cpCode;
	private String currencyUnit;
	/**
	 * Primitive int, so it reads 0 until setIndex is called.
	 */
	private int index;
	

	/**
	 * Created eagerly so a new object returns an empty map rather than null. getPaygoods hands out
	 * this same map and setPaygoods stores the given reference, so changes through either are seen
	 * by every holder of it.
	 */
	private HashMap<String,Paygoods> paygoods=new HashMap<String,Paygoods>();  
}
