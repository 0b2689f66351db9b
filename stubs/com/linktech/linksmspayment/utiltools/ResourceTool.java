/* Stand-in for the China Unicom broadband SMS pay SDK (not available here): only the members this project
 * calls. The SDK answers unpaid unless a test sets standin.Billing.paid. */
package com.linktech.linksmspayment.utiltools;

public class ResourceTool {
	/** Request code for starting LinkSMSMainActivity. */
	public static final int SDK_DATA_REQ = 4097;
}
