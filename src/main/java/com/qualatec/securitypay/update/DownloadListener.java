/*
 * Three outcome callbacks for a download, each given a message string.
 */
package com.qualatec.securitypay.update;

/**
 * 下载结果监听
 */
public interface DownloadListener {
	void onCanceled(String message);

	void onFailed(String message);

	void onSuccessful(String message);
}
