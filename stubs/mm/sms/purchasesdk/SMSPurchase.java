/* Stand-in for the MM SMS purchase SDK (not available here): only the members this project calls.
 * It answers unpaid (BILL_CANCEL_FAIL) unless a test sets standin.Billing.paid. */
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class SMSPurchase {
	private static final SMSPurchase instance = new SMSPurchase();

	public static SMSPurchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int mode) {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(PurchaseCode.INIT_OK);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("paycode", paycode);
		listener.onBillingFinish(standin.Billing.paid ? PurchaseCode.ORDER_OK : PurchaseCode.BILL_CANCEL_FAIL, result);
	}

	public String getReason(int code) {
		if (code == PurchaseCode.ORDER_OK || code == PurchaseCode.ORDER_OK_TIMEOUT) {
			return "订购成功";
		}
		if (code == PurchaseCode.BILL_CANCEL_FAIL) {
			return "用户取消";
		}
		return "订购失败";
	}
}
