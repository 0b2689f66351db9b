/* Stand-in for the MM SMS purchase SDK (not available here): only the members this project calls.
 * The SDK answers unpaid (cancel) unless a test sets standin.Billing.paid. */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg);
}
