/*
 * Bean with three string fields for a notice request: game id, channel id and IMEI, each null
 * until its setter is called.
 */
package com.qualatec.securitypay.bean;

/**
 * 公告请求：游戏编号、渠道号、IMEI
 */
public class NoticeRequestVo {
	private String gameId;
	private String channelId;
	private String imei;

	public String getGameId() {
		return gameId;
	}
	public String getChannelId() {
		return channelId;
	}
	public String getImei() {
		return imei;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
}
