package com.qualatec.securitypay;

/**
 * 支付结果查询回调
 */
public interface IPayResultCallback {
	/**
	 * @param resultCode
	 *            0为查询成功，result为记录的支付状态；否则为错误码
	 * @param result
	 *            服务器的应答
	 */
	void onResult(int resultCode, String result);
}
