/*
 * Reads device facts from Android system services: the device ID, the Wi-Fi MAC address, the
 * screen size, a carrier code, whether the SIM is ready and whether any network is connected.
 * Every method looks up its service from the given Context on each call, and the class keeps no
 * state.
 */
package com.qualatec.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class DeviceUtil {
	// IMEI, 空, MAC地址
	public static String[] getDeviceInfo(Context context) {
		// Index 1 is never filled here and always stays an empty string.
		String[] info = { "", "", "" };
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// IMEI
		info[0] = tm.getDeviceId();
		// MAC地址
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		info[2] = wifi.getConnectionInfo().getMacAddress();
		return info;
	}

	// 屏幕分辨率
	@SuppressWarnings("deprecation")
	public static String getDisplayMetrics(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// The result looks like "1080 * 1920", width first.
		return width + " * " + height;
	}

	// 运营商
	public static String getOperatorCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String providerCode = tm.getSimOperator();
		String res = getOperatorCode(providerCode);
		// When the SIM operator code matches no known carrier, the network operator code is tried
		// instead, and the result is "" if that matches none either.
		if (res == null || TextUtils.isEmpty(res)) {
			providerCode = tm.getNetworkOperator();
		}
		Log.i("DeviceUtil","OperatorCode:"+providerCode);
		return getOperatorCode(providerCode);
	}

	private static String getOperatorCode(String providerCode) {
		if (providerCode != null) {
			// Maps MCC-MNC codes to an ICCID.OPERATOR code, and null or any other code gives an
			// empty string, never null.
			if (providerCode.equals("46000") || providerCode.equals("46002")||providerCode.equals("46007")) {
				return ICCID.OPERATOR.CHINAMOBILE.getCode();

			} else if (providerCode.equals("46001") || providerCode.equals("46006")) {
				return ICCID.OPERATOR.CHINAUNICOM.getCode();

			} else if (providerCode.equals("46003") || providerCode.equals("46005")) {
				return ICCID.OPERATOR.CHINATELECOM.getCode();
			}
		}
		return "";
	}

	// 判断手机是否插SIM卡
	public static boolean getSimState(Context context) {
		TelephonyManager mgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// True only when the SIM is ready and the device has a phone radio.
		return mgr.getSimState() == TelephonyManager.SIM_STATE_READY
				&& mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// 判断手机网络是否可用
	public static boolean haveInternet(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		// With no active network the info is null, so the result is false.
		return info != null && info.isConnected();
	}

}
