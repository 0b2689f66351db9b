package com.qualatec.securitypay;

/**
 * 支付结果回调
 */
public interface IPayCallback {
	/**
	 * @param resultCode
	 *            结果码，0为成功
	 * @param message
	 *            结果描述
	 * @param orderNumber
	 *            订单号，可用于queryPayResult
	 */
	void onResult(int resultCode, String message, String orderNumber);
}
