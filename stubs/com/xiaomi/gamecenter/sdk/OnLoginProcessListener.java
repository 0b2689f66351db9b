/* Stand-in for the Xiaomi game center SDK (not available here): only the members this project calls.
 * The SDK answers unpaid (cancel) unless a test sets standin.Billing.paid. */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
	void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
