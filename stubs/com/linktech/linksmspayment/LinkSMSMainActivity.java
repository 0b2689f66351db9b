/* Stand-in for the China Unicom broadband SMS pay SDK (not available here): only the members this project
 * calls. It answers unpaid (result 1, "用户取消") unless a test sets standin.Billing.paid. */
package com.linktech.linksmspayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Sets its result at once (RESULT_OK, int extra "result": 0 paid, 1 not; String "errorstr") and finishes. */
public class LinkSMSMainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (standin.Billing.paid) {
			data.putExtra("result", 0);
		} else {
			data.putExtra("result", 1);
			data.putExtra("errorstr", "用户取消");
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
