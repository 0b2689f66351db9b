/*
 * Turns GameInterface billing results into Handler messages on the owning CMPayer's callHandler: 1
 * becomes code 0, 2 becomes code 1000 with a text naming the item, and any other code becomes
 * 2000.
 */
package com.qualatec.securitypay.cmpay;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.RequestHelper;

class CMPayerPayCallback implements GameInterface.IPayCallback {
	final CMPayer cmPayer;

	CMPayerPayCallback(CMPayer payer) {
		this.cmPayer = payer;
	}
	
	@Override
	public void onResult(int resultCode, String billingIndex, Object arg2) {
		// The text is built in every branch, but only the failure branch sends it; success and
		// cancel send null.
		String result = "";
		switch (resultCode) {
		case 1:
			result = "购买道具：[" + billingIndex + "] 成功！";
			RequestHelper.sendMessage(cmPayer.callHandler, 0, null);
			break;

		case 2:
			result = "购买道具：[" + billingIndex + "] 失败！";
			RequestHelper.sendMessage(cmPayer.callHandler, 1000, result);
			break;
		default:
			result = "购买道具：[" + billingIndex + "] 取消！";
			RequestHelper.sendMessage(cmPayer.callHandler, 2000, null);
			break;
		}
	}
}
