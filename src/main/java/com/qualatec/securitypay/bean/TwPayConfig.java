/*
 * Holds merchant, application, channel and version settings together with a list of Goods and a
 * list of Paytype entries. Reading the goods through getGoodses also prices them: each Goods whose
 * id is a key in the first Paytype's Paygoods map gets that entry's money value as its price. Both
 * lists are handed out and stored by reference, so callers edit this object's state directly.
 */
package com.qualatec.securitypay.bean;

import com.qualatec.securitypay.PayConstant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TwPayConfig {

	private static TwPayConfig instance = null;

	public String getApplicationId() {
		return applicationId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getChannelsId() {
		return channelsId;
	}

	public List<Goods> getGoodses() {
		// With no payment types the goods come back untouched; e.g. if the first Paytype maps "g1"
		// to money "600" and the list holds g1 and g2, g1's price becomes "600" and g2 keeps
		// whatever it had.
		if(paytypes.size()!=0){
			
			// 使用第一个支付方式中的计费金额作为商品价格
			for(int i=0;i<goodses.size();i++){
				Goods temp=goodses.get(i);
				// Only index 0 is consulted, so later entries in paytypes never affect prices.
				Paytype curPaytype =paytypes.get(0);
				Paygoods curPaygoods=curPaytype.getPaygoods().get(temp.getGoodsId());
				if(curPaygoods!=null){
					// Overwrites on every call, so a price set on a matching Goods elsewhere is
					// replaced the next time getGoodses runs.
					temp.setPrice(curPaygoods.getMoney());
				}
			}
		}
		
		return goodses;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public List<Paytype> getPaytypes() {
		return paytypes;
	}

	public String getPortal() {
		return portal;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getUrl() {
		return url;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public Date getVersionTime() {
		return versionTime;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setChannelsId(String channelsId) {
		this.channelsId = channelsId;
	}

	public void setGoodses(List<Goods> goodses) {
		this.goodses = goodses;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setPaytypes(List<Paytype> paytypes) {
		this.paytypes = paytypes;
	}

	public void setPortal(String portal) {
		this.portal = portal;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionTime(Date versionTime) {
		this.versionTime = versionTime;
	}

	private String merchantId;
	private String merchantName;

	private String applicationId;
	private String applicationName;

	private String channelsId;
	private String portal = "";
	/**
	 * Default endpoint is a fixed base plus
	 * PayConstant.SERVER_METHOD.CHECK_PAY_PAYRECORDS_REQUEST, and setUrl can replace it.
	 */
	private String url = "http://payment.example/PayMobilePbs/servlet/"
			+ PayConstant.SERVER_METHOD.CHECK_PAY_PAYRECORDS_REQUEST;

	private String versionCode;
	private Date versionTime;
	private List<Goods> goodses = new ArrayList<Goods>();
	private List<Paytype> paytypes=new ArrayList<Paytype>();

	private String telephone;

	
}
