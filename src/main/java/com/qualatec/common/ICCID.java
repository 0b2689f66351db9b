package com.qualatec.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡的ICCID及由其得到的运营商和省份
 */
public class ICCID {
	private String iccid;

	public ICCID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			iccid = tm.getSimSerialNumber();
		} catch (SecurityException e) {
			iccid = null;
		}
	}

	public String getIccid() {
		return iccid;
	}

	/**
	 * @return 运营商代码，ICCID不能说明时为null
	 */
	public String getOperator() {
		if (iccid == null || iccid.length() < 6) {
			return null;
		}
		String prefix = iccid.substring(0, 6);
		if (prefix.equals("898600") || prefix.equals("898602")
				|| prefix.equals("898607")) {
			return ICCID$OPERATOR.CHINAMOBILE.getCode();
		} else if (prefix.equals("898601") || prefix.equals("898606")) {
			return ICCID$OPERATOR.CHINAUNICOM.getCode();
		} else if (prefix.equals("898603") || prefix.equals("898611")) {
			return ICCID$OPERATOR.CHINATELECOM.getCode();
		}
		return null;
	}

	/**
	 * @return 省份代码，不能确定时为UNKNOWN的代码
	 */
	public String getArea() {
		if (iccid != null && iccid.length() >= 10
				&& ICCID$OPERATOR.CHINAMOBILE.getCode().equals(getOperator())) {
			return ICCID$AREA.fromCmccIndex(iccid.substring(8, 10)).getCode();
		}
		return ICCID$AREA.UNKNOWN.getCode();
	}
}
