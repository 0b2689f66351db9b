/*
 * Holds the registration answer's code; this class offers only a getter for it.
 */
package com.qualatec.securitypay.bean;

/**
 * 活动报名应答："00"为报名成功
 */
public class ActivityRegistrationResponseVo {
	private String code;

	public String getCode() {
		return code;
	}
}
