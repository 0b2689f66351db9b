/* Stand-in for the China Telecom Egame pay SDK (not available here): only the members this project calls.
 * The SDK answers unpaid (payCancel) unless a test sets standin.Billing.paid. */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void paySuccess(Map<String, String> params);

	void payCancel(Map<String, String> params);

	void payFailed(Map<String, String> params, int resultCode);
}
