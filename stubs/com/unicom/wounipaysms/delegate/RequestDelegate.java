/* Stand-in for the China Unicom reading-base SMS pay SDK (not available here): only the members this
 * project calls. The SDK answers unpaid (requestFailed 9991) unless a test sets standin.Billing.paid. */
package com.unicom.wounipaysms.delegate;

public interface RequestDelegate {
	void requestSuccessed(Object result);

	void requestFailed(int code, String message);
}
