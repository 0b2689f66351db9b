/* Stand-in for the MM SMS purchase SDK (not available here): only the members this project calls.
 * The SDK answers unpaid (cancel) unless a test sets standin.Billing.paid. */
package mm.sms.purchasesdk;

/** Result codes of this stand-in; its own values, all distinct and none -1. */
public class PurchaseCode {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 101;
	public static final int ORDER_OK_TIMEOUT = 102;
	public static final int BILL_CANCEL_FAIL = 201;
	public static final int BILL_NOORDER = 202;
	public static final int BILL_PAYCODE_ERR = 203;
	public static final int BILL_PAYCODE_NULL = 204;
	public static final int BILL_INVALID_SIGN = 205;
	public static final int BILL_SMS_ERR = 206;
}
