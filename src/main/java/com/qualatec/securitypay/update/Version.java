/*
 * Keeps one shared set of update details. setValue decrypts a payload with Des, parses it as JSON
 * and copies nine fields; the setters fill the same fields one at a time. Every string starts as
 * "-1" and the length as -1, so unset values can be told apart.
 */
package com.qualatec.securitypay.update;

import android.util.Log;

import com.qualatec.common.Des;

import org.json.JSONException;
import org.json.JSONObject;

class Version {
	
	private static final String TAG = "Version";
	/**
	 * Created on the first getInstance call and returned to every later caller, so all setters and
	 * getters share these values.
	 */
	private static Version mInstance;
	
	/**
	 * Set only by setValue after all nine keys were read; the single setters never change it.
	 */
	private boolean mIsSuccess = false;
	private String mChannelId = "-1";
	private String mApplicationId = "-1";
	
	private String mVersionCode = "-1";
	private String mVersionName = "-1";
	private String mForceUpdate = "-1";
	
	private String mDownloadType = "-1";
	private String mDownloadUrl = "-1";
	private String mDescription = "-1";
	private String mWindowType = "-1";
	
	private long mContentLength = -1;
	
	public static Version getInstance() {
		if (mInstance == null) {
			mInstance = new Version();
		}
		return mInstance;
	}
	
	private Version() {
		
	}
	
	public boolean isForceUpdate() {
		// Only the exact string "true" counts, so the default "-1", "TRUE" or "1" all give false.
		return "true".equals(mForceUpdate);
	}
	
	public boolean isSuccess() {
		return mIsSuccess;
	}
	
	public long getContentLength() {
		return mContentLength;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getDownloadType() {
		return mDownloadType;
	}
	
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	
	public String getChannelId() {
		return mChannelId;
	}
	
	public String getApplicationId() {
		return mApplicationId;
	}
	
	public String getWindowType() {
		return mWindowType;
	}
	
	public int getVersionCode() {
		// Parses the text on every call: the default "-1" gives -1, and a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(mVersionCode);
	}
	
	public String getVersionName() {
		return mVersionName;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}

	public void setDownloadType(String downloadType) {
		mDownloadType = downloadType;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public void setContentLength(long length) {
		mContentLength = length;
	}
	
	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}
	
	public void setApplicationId(String applicationId) {
		mApplicationId = applicationId;
	}
	
	public void setForceUpdate(String forceUpdate) {
		mForceUpdate = forceUpdate;
	}
	
	public void setWindowType(String winType) {
		mWindowType = winType;
	}
	
	public void setVersionCode(String versionCode) {
		mVersionCode = versionCode;
	}
	
	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}
	
	/**
	 * getString throws JSONException on a missing key, and the fields are assigned in order. A
	 * failure part way through leaves the earlier fields updated and mIsSuccess false. Other
	 * failures, such as one from decryption, are only printed.
	 */
	public void setValue(String desKey, String encryptString) {
		try {
			String versionInfo = Des.decrypt(desKey, encryptString);
			Log.i(TAG, "version:" + versionInfo);
			JSONObject version = new JSONObject(versionInfo);

			mChannelId = version.getString("channelId");
			mApplicationId = version.getString("applicationId");
			
			mVersionCode = version.getString("versionCode");
			mVersionName = version.getString("versionName");
			mForceUpdate = version.getString("forcedUpdate");
			
			mDownloadType = version.getString("downloadType");
			mDownloadUrl = version.getString("downloadUrl");
			mDescription = version.getString("description");
			mWindowType = version.getString("windowType");
			
			mIsSuccess = true;
		} catch (JSONException ex) {
			Log.e(TAG, "parse version info error.");
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
}
