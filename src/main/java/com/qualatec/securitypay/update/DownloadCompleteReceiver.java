/*
 * Forwards every download-complete broadcast to its NotificationDownload; queryStatus ignores the
 * intent and looks up only that object's last enqueued download.
 */
package com.qualatec.securitypay.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * @ClassName DownloadCompleteReceiver 
 *
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
	final NotificationDownload notificationDownload;
	DownloadCompleteReceiver(NotificationDownload nd){
		notificationDownload = nd;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		notificationDownload.queryStatus();
	}
}
