/* Stand-in for the Alipay client SDK (not available here): only the members this project calls.
 * It answers unpaid (resultStatus 6001, user cancel) unless a test sets standin.Billing.paid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Answers at once, on the caller's thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// The real Alipay PayTask opens Alipay's checkout and blocks until the user finishes.
		if (standin.Billing.paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
