/* Stand-in for the China Telecom Egame pay SDK (not available here): only the members this project calls.
 * It answers unpaid (payCancel) unless a test sets standin.Billing.paid, or fails with a test's
 * standin.Billing.failure code. */
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EgamePay {
	/** Key of the fee code in pay's map. */
	public static final String PAY_PARAMS_KEY_TOOLS_ALIAS = "toolsAlias";
	/** Key of the result description in the map given back to the listener. */
	public static final String PAY_PARAMS_KEY_TOOLS_DESC = "toolsDesc";

	public static void init(Context context) {
	}

	public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
		Map<String, String> result = new HashMap<String, String>(params);
		if (standin.Billing.failure != 0) {
			listener.payFailed(result, standin.Billing.failure);
		} else if (standin.Billing.paid) {
			result.put(PAY_PARAMS_KEY_TOOLS_DESC, "支付成功");
			listener.paySuccess(result);
		} else {
			result.put(PAY_PARAMS_KEY_TOOLS_DESC, "支付取消");
			listener.payCancel(result);
		}
	}
}
