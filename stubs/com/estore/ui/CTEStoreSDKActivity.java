/* Stand-in for the China Telecom eSurfing store pay SDK (not available here): only the members this project
 * calls. It answers unpaid (resultCode 3, user cancel) unless a test sets standin.Billing.paid. */
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Sets its result at once (RESULT_OK, int extra "resultCode": 0 paid, 3 cancelled) and finishes. */
public class CTEStoreSDKActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("resultCode", standin.Billing.paid ? 0 : 3);
		setResult(RESULT_OK, data);
		finish();
	}
}
