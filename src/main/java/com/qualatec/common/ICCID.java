/*
 * Reads the SIM serial number once, at construction, and derives from it two-digit operator and
 * province codes for the payment configuration. The operator comes from the first six characters.
 * The province comes from characters 9 and 10, and only for CHINAMOBILE cards; every other case
 * falls back to UNKNOWN's "00".
 */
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
		// A serial shorter than six characters has no prefix to compare.
		if (iccid == null || iccid.length() < 6) {
			return null;
		}
		String prefix = iccid.substring(0, 6);
		if (prefix.equals("898600") || prefix.equals("898602")
				|| prefix.equals("898607")) {
			return OPERATOR.CHINAMOBILE.getCode();
		} else if (prefix.equals("898601") || prefix.equals("898606")) {
			return OPERATOR.CHINAUNICOM.getCode();
		} else if (prefix.equals("898603") || prefix.equals("898611")) {
			return OPERATOR.CHINATELECOM.getCode();
		}
		return null;
	}

	/**
	 * @return 省份代码，不能确定时为UNKNOWN的代码
	 */
	public String getArea() {
		// Example: a CHINAMOBILE serial whose substring(8, 10) is "01" yields BEIJING's code "11".
		// A pair such as "99" matches no cmccIndex and yields "00".
		if (iccid != null && iccid.length() >= 10
				&& OPERATOR.CHINAMOBILE.getCode().equals(getOperator())) {
			return AREA.fromCmccIndex(iccid.substring(8, 10)).getCode();
		}
		return AREA.UNKNOWN.getCode();
	}

	/**
	 * 运营商及其代码（配置中的"00"表示所有运营商）
	 */
	public enum OPERATOR {
		CHINAMOBILE("01"), CHINAUNICOM("02"), CHINATELECOM("03");

		private final String code;

		OPERATOR(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * 省份：代码为两位省级行政区划代码（配置中的"00"表示所有省份），
	 * cmccIndex为中国移动ICCID第9、10位的省份编号
	 */
	public enum AREA {
		/**
		 * UNKNOWN's null cmccIndex never equals a lookup string, so fromCmccIndex returns it only
		 * through its fallback.
		 */
		UNKNOWN("00", null),
		BEIJING("11", "01"), TIANJIN("12", "02"), HEBEI("13", "03"), SHANXI("14", "04"),
		NEIMENGGU("15", "05"), LIAONING("21", "06"), JILIN("22", "07"), HEILONGJIANG("23", "08"),
		SHANGHAI("31", "09"), JIANGSU("32", "10"), ZHEJIANG("33", "11"), ANHUI("34", "12"),
		FUJIAN("35", "13"), JIANGXI("36", "14"), SHANDONG("37", "15"), HENAN("41", "16"),
		HUBEI("42", "17"), HUNAN("43", "18"), GUANGDONG("44", "19"), GUANGXI("45", "20"),
		HAINAN("46", "21"), SICHUAN("51", "22"), GUIZHOU("52", "23"), YUNNAN("53", "24"),
		XIZANG("54", "25"), SHAANXI("61", "26"), GANSU("62", "27"), QINGHAI("63", "28"),
		NINGXIA("64", "29"), XINJIANG("65", "30"), CHONGQING("50", "31");

		private final String code;
		private final String cmccIndex;

		AREA(String code, String cmccIndex) {
			this.code = code;
			this.cmccIndex = cmccIndex;
		}

		public String getCode() {
			return code;
		}

		/** 按中国移动ICCID中的省份编号查找，找不到时为UNKNOWN */
		static AREA fromCmccIndex(String index) {
			for (AREA area : values()) {
				if (index.equals(area.cmccIndex)) {
					return area;
				}
			}
			return UNKNOWN;
		}
	}
}
