/*
 * Runs the update download through the system DownloadManager, which writes the APK into the
 * public Downloads directory under mSavedApkName. The constructor registers a
 * DownloadCompleteReceiver, startDownload enqueues the request and keeps its id, and each
 * completion broadcast calls queryStatus. queryStatus reads that id's row, reports the status to
 * the listener and, on success, calls installApk from DownloadBase. Because getApkPath and the
 * request destination both point at the Downloads directory, installApk finds the file the manager
 * wrote.
 */
package com.qualatec.securitypay.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/** 
 * @ClassName NotificationDownload 
 *
 */
public class NotificationDownload extends DownloadBase {

	private DownloadManager mMgr = null;
	/**
	 * Stays -1 until startDownload stores the id returned by enqueue; queryStatus filters on it.
	 */
	private long mLastDownload = -1L;
	private boolean mInProcess = false;
	
	
	public NotificationDownload(Activity activity, String downloadUrl, DownloadListener listener) {
		super(activity, downloadUrl, listener);
		mMgr = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Registered before any download starts, so no completion is missed; queryStatus
		// unregisters it only on a successful or failed status.
		mActivity.registerReceiver(mOnComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/* (non-Javadoc)
	 * @see com.qualatec.securitypay.update.DownloadBase#getApkPath()
	 */
	@Override
	public String getApkPath() {
		return Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
	}

	/**
	 * Field initializers run before the constructor body, so mOnComplete is already set when the
	 * constructor passes it to registerReceiver.
	 */
	BroadcastReceiver mOnComplete =
			new DownloadCompleteReceiver(this);

	/**
	 * Reports the state of the last enqueued download to the listener and installs the APK on success.
	 */
	public void queryStatus() {
		Cursor c = mMgr.query(new DownloadManager.Query().setFilterById(mLastDownload));
		// 下载尚未开始或记录已被删除时没有结果行
		if (null != c && !c.moveToFirst()) {
			c.close();
			return;
		}
		// A null cursor skips both the early return and this block, so nothing is reported to the
		// listener.
		if (null != c) {

			Log.d(getClass().getName(), "COLUMN_ID: "
					+ c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
			Log.d(getClass().getName(), "COLUMN_BYTES_DOWNLOADED_SO_FAR: "
					+ c.getLong(c.getColumnIndex(
							DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
			Log.d(getClass().getName(), "COLUMN_LAST_MODIFIED_TIMESTAMP: "
					+ c.getLong(c.getColumnIndex(
							DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
			Log.d(getClass().getName(), "COLUMN_LOCAL_URI: "
					+ c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
			Log.d(getClass().getName(), "COLUMN_STATUS: "
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
			Log.d(getClass().getName(), "COLUMN_REASON: "
					+ c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

			// Paused, pending and running all reach the listener through onFailed; only
			// STATUS_SUCCESSFUL leads to onSuccessful and installation.
			switch(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
				case DownloadManager.STATUS_PAUSED:
					mListener.onFailed("download paused.");
					break;
				case DownloadManager.STATUS_PENDING:
					mListener.onFailed("download pending");
					break;
				case DownloadManager.STATUS_RUNNING:
					mListener.onFailed("download still running");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					mActivity.unregisterReceiver(mOnComplete);
					mListener.onSuccessful("download successful.");
					installApk();
					break;
				case DownloadManager.STATUS_FAILED:
					mActivity.unregisterReceiver(mOnComplete);
					mListener.onFailed("download failed.");
					break;
				default:
					mListener.onFailed("download status unknown.");
			}
			c.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.qualatec.securitypay.update.DownloadBase#startDownload(int)
	 */
	@Override
	public void startDownload(int networkTypes) {
		Uri uri = Uri.parse(mUrl);
		Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		// networkTypes is a bitmask of DownloadManager.Request.NETWORK_* flags, for example
		// NETWORK_MOBILE | NETWORK_WIFI allows both; the notification title uses mDisplayApkName,
		// which is null when the URL has no .apk name.
		mLastDownload = mMgr
							.enqueue(new DownloadManager.Request(uri)
							.setAllowedNetworkTypes(
									networkTypes)
							.setAllowedOverRoaming(true)
							.setTitle(mDisplayApkName)
							.setDestinationInExternalPublicDir(
									Environment.DIRECTORY_DOWNLOADS,
									mSavedApkName));
	}

}
