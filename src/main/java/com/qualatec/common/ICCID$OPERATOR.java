package com.qualatec.common;

/**
 * 运营商及其代码（配置中的"00"表示所有运营商）
 */
public enum ICCID$OPERATOR {
	CHINAMOBILE("01"), CHINAUNICOM("02"), CHINATELECOM("03");

	private final String code;

	ICCID$OPERATOR(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
