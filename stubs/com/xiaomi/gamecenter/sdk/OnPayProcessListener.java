/* Stand-in for the Xiaomi game center SDK (not available here): only the members this project calls.
 * The SDK answers unpaid (cancel) unless a test sets standin.Billing.paid. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
