package com.qualatec.common;

/**
 * 省份：代码为两位省级行政区划代码（配置中的"00"表示所有省份），
 * cmccIndex为中国移动ICCID第9、10位的省份编号
 */
public enum ICCID$AREA {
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

	ICCID$AREA(String code, String cmccIndex) {
		this.code = code;
		this.cmccIndex = cmccIndex;
	}

	public String getCode() {
		return code;
	}

	/** 按中国移动ICCID中的省份编号查找，找不到时为UNKNOWN */
	static ICCID$AREA fromCmccIndex(String index) {
		for (ICCID$AREA area : values()) {
			if (index.equals(area.cmccIndex)) {
				return area;
			}
		}
		return UNKNOWN;
	}
}
