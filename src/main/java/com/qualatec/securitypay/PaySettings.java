/*
 * One shared holder that the SDK's classes read and write. It keeps the loaded TwPayConfig, the
 * operator and province codes, the ICCID, flags for finished init and sync steps, app details, and
 * the activity currently serving payments. getInstance creates it lazily under the class lock.
 * Every field starts null or false until a setter runs, and nothing is persisted beyond the
 * process.
 */
package com.qualatec.securitypay;

import android.app.Activity;

import com.qualatec.securitypay.bean.TwPayConfig;

/**
 * 支付设置缓存（单例）：业务配置、运营商、省份及初始化、同步状态
 */
public class PaySettings {

	/**
	 * Created by the first getInstance call and never reset by this class, so values persist for
	 * the life of the process.
	 */
	private static PaySettings instance = null;

	/**
	 * Null until a configuration is set; MobilePayerImpl then reports no channel id and an empty
	 * catalog.
	 */
	private TwPayConfig twPayConfig;
	/**
	 * Compared exactly with an ICCID.OPERATOR code such as "01" to choose the operator-specific
	 * init, exit and more-games paths.
	 */
	private String operators;
	private String province;
	private String iccid;
	private boolean endInit = false;
	private boolean endSync = false;
	private boolean endPaySync = false;
	private String distributionChannels;
	private String updateTime;
	private String appName;
	private String appDeveloperName;
	private String serviceCall;
	private String channelsId;
	/**
	 * Holds an Activity, not just a Context. MobilePayerImpl sets it on init, resume, restart and
	 * no-UI pay, and clears it only when that same activity is destroyed.
	 */
	private Activity context;
	private boolean miGameInit = false;
	private boolean mmInit = false;

	private PaySettings() {
	}

	/**
	 * synchronized so that two threads making the first call cannot create two instances.
	 */
	public static synchronized PaySettings getInstance() {
		if (instance == null) {
			instance = new PaySettings();
		}
		return instance;
	}

	public TwPayConfig getTwPayConfig() {
		return twPayConfig;
	}

	public void setTwPayConfig(TwPayConfig twPayConfig) {
		this.twPayConfig = twPayConfig;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public boolean isEndInit() {
		return endInit;
	}

	public void setEndInit(boolean endInit) {
		this.endInit = endInit;
	}

	public void setEndSync(boolean endSync) {
		this.endSync = endSync;
	}

	public void setEndPaySync(boolean endPaySync) {
		this.endPaySync = endPaySync;
	}

	public String getDistributionChannels() {
		return distributionChannels;
	}

	public void setDistributionChannels(String distributionChannels) {
		this.distributionChannels = distributionChannels;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppDeveloperName(String appDeveloperName) {
		this.appDeveloperName = appDeveloperName;
	}

	public void setServiceCall(String serviceCall) {
		this.serviceCall = serviceCall;
	}

	public void setChannelsId(String channelsId) {
		this.channelsId = channelsId;
	}

	/**
	 * @return 当前的Activity，无界面支付使用
	 */
	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public boolean isMiGameInit() {
		return miGameInit;
	}

	public void setMiGameInit(boolean miGameInit) {
		this.miGameInit = miGameInit;
	}

	public boolean isMmInit() {
		return mmInit;
	}

	public void setMmInit(boolean mmInit) {
		this.mmInit = mmInit;
	}
}
