/*
 * Plain bean for one registration request: activity id, activity type, phone number and IMEI as
 * strings, each null until its setter runs. NoticeTest sends the same field names as a map through
 * HttpAsyncTask.
 */
package com.qualatec.securitypay.bean;

/**
 * 活动报名请求：活动编号、活动类型、手机号、IMEI
 */
public class ActivityRegistrationRequestVo {
	private String activityid;
	private String activitytype;
	private String phone;
	private String imei;

	public String getActivityid() {
		return activityid;
	}
	public String getActivitytype() {
		return activitytype;
	}
	public String getPhone() {
		return phone;
	}
	public String getImei() {
		return imei;
	}
	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}
	public void setActivitytype(String activitytype) {
		this.activitytype = activitytype;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
}
