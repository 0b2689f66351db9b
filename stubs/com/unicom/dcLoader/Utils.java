/* Stand-in for the China Unicom pay SDK (not available here): only the members this project calls.
 * It answers unpaid (CANCEL) unless a test sets standin.Billing.paid. */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	/** Result codes given to UnipayPayResultListener.PayResult. */
	public static final int SUCCESS_SMS = 1;
	public static final int FAILED = 2;
	public static final int CANCEL = 3;

	private static final Utils instance = new Utils();

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int result, String transactionId);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void init(Context context, String appId, String cpCode, String cpId, String companyName,
			String companyTel, String gameName, String otherAppId, UnipayPayResultListener listener) {
	}

	public void setBaseInfo(Context context, boolean flag1, boolean flag2, String url) {
	}

	/** Answers at once; the transaction id given back is orderId. */
	public void pay(Context context, String paycode, String custom, String goodsName, String money,
			String orderId, UnipayPayResultListener listener) {
		listener.PayResult(paycode, standin.Billing.paid ? SUCCESS_SMS : CANCEL, orderId);
	}
}
