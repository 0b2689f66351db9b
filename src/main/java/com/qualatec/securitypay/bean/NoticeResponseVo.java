/*
 * Bean for a notice answer: a code string and a list of NoticeVo, both readable only, with no
 * setters.
 */
package com.qualatec.securitypay.bean;

import java.util.List;

/**
 * 公告应答：结果码和公告列表
 */
public class NoticeResponseVo {
	private String code;
	private List<NoticeVo> notices;

	public String getCode() {
		return code;
	}
	public List<NoticeVo> getNotices() {
		return notices;
	}
}
