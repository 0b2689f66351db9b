/* Stand-in for the China Unicom reading-base SMS pay SDK (not available here): only the members this
 * project calls. It answers unpaid (requestFailed 9991) unless a test sets standin.Billing.paid. */
package com.unicom.wounipaysms;

import android.content.Context;
import android.os.Bundle;

import com.unicom.wounipaysms.delegate.RequestDelegate;

public class WoUniPay {
	private static final WoUniPay instance = new WoUniPay();

	public static WoUniPay getInstance(Context context) {
		return instance;
	}

	/** Answers at once; on success the order's bundle is given back. */
	public void payAsDuanDai(Bundle order, RequestDelegate delegate) {
		if (standin.Billing.paid) {
			delegate.requestSuccessed(order);
		} else {
			delegate.requestFailed(9991, "支付取消");
		}
	}
}
