package com.qualatec.securitypay;

/**
 * 退出回调
 */
public interface IExitCallback {
	/** 确认退出 */
	void onConfirmExit();

	/** 取消退出 */
	void onCancelExit();
}
