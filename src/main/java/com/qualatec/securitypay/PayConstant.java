/*
 * String constants naming two server servlets, one for uploading pay records and one for the
 * signed settings request.
 */
package com.qualatec.securitypay;

public class PayConstant {

	/**
	 * 服务器的servlet名
	 */
	public static final class SERVER_METHOD {
		/** 支付记录上传 */
		public static final String CHECK_PAY_PAYRECORDS_REQUEST = "PayRecordsRequest";
		/** 签名的配置请求 */
		public static final String CHECK_PAY_SETTING_REQUEST_SIGN = "PaySettingRequestSign";
	}
}
