/*
 * Sets up the simulated device for the SDK tests: a SIM through ShadowTelephonyManager, a plain
 * activity passed through MobilePayer.init, and a state with no network. Its helpers advance the
 * main looper in real time until a condition holds. PayResult is the game callback that the tests
 * hand to MobilePayer.pay and then wait on.
 */
package com.qualatec.securitypay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The device's part in tests and the example: SIM card, network, waiting for the main looper.
 */
public final class TestHost {
	public static final String CHINA_MOBILE_ICCID = "89860000011234567890";

	private TestHost() {
	}

	/** A ready SIM card; a null iccid means no SIM card. */
	public static void sim(String iccid, String operator) {
		Context app = RuntimeEnvironment.getApplication();
		// READ_PHONE_STATE is granted so that the SIM's values can be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		tm.setDeviceId("860000000000001");
		tm.setSimSerialNumber(iccid);
		tm.setSimOperator(operator);
		tm.setNetworkOperator(operator);
		tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// A null iccid also marks the SIM absent, which the tests see refused with 1027.
		tm.setSimState(iccid == null ? TelephonyManager.SIM_STATE_ABSENT
				: TelephonyManager.SIM_STATE_READY);
	}

	/** China Mobile SIM (ICCID 898600…, Beijing), a game activity and MobilePayer.init. */
	public static Activity initChinaMobile() {
		sim(CHINA_MOBILE_ICCID, "46000");
		return initGame();
	}

	public static Activity initGame() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MobilePayer.init(game);
		return game;
	}

	public static void offline() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(
				ConnectivityManager.class);
		shadowOf(cm).clearAllNetworks();
		// Both the network list and the active network info are cleared, so no connection is
		// found.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until done, for 20 s at most. */
	public static void waitFor(BooleanSupplier done) {
		// A wall-clock deadline checked between idles, so a condition is seen at most about one
		// idle pass after it becomes true.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(10);
		}
	}

	/** Runs the main looper for ms milliseconds. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while runs the looper at least once even for ms 0; each pass idles the looper,
		// then sleeps 10 ms.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The game's pay callback: keeps the last result. */
	public static class PayResult implements IPayCallback {
		/**
		 * Null until the first answer; tests set it back to null to wait for the next one.
		 */
		public Integer code;
		public String message;
		public String orderNumber;

		@Override
		public void onResult(int resultCode, String message, String orderNumber) {
			this.code = resultCode;
			this.message = message;
			this.orderNumber = orderNumber;
		}

		public void await() {
			waitFor(() -> code != null);
		}
	}
}
