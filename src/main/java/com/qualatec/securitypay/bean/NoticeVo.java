/*
 * One notice, made of an id and its text; NoticeTest reads the same two keys, noticeId and
 * noticeInfo.
 */
package com.qualatec.securitypay.bean;

/**
 * 一条公告
 */
public class NoticeVo {
	private String noticeId;
	private String noticeInfo;

	public String getNoticeId() {
		return noticeId;
	}
	public String getNoticeInfo() {
		return noticeInfo;
	}
}
