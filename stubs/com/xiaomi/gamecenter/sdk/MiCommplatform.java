/* Stand-in for the Xiaomi game center SDK (not available here): only the members this project calls.
 * Sign-in always succeeds; payment answers unpaid (-18004, cancel) unless a test sets standin.Billing.paid. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

public class MiCommplatform {
	private static final MiCommplatform instance = new MiCommplatform();

	public static void Init(Context context, MiAppInfo appInfo) {
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		// Xiaomi's miLogin shows its sign-in screen and answers later; this one calls back before
		// returning, with a blank account.
		listener.finishLoginProcess(0, new MiAccountInfo());
	}

	public void miUniPayOffline(Activity activity, MiBuyInfoOffline buyInfo, OnPayProcessListener listener) {
		listener.finishPayProcess(standin.Billing.paid ? 0 : -18004);
	}
}
