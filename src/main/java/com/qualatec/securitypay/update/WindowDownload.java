/*
 * Downloads the update APK from mUrl on a background thread while a dialog that cannot be
 * dismissed shows progress. A Handler carries progress and the result back to the UI.
 * startDownload creates the Handler on the calling thread, builds the dialog and then starts the
 * worker. The worker writes to a ".tmp" file and renames it to mSavedApkName only when the stream
 * ends. The worker and the UI share the progress fields and mInterceptFlag, and the Cancel button
 * sets that flag to stop the read loop.
 */
package com.qualatec.securitypay.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.common.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class WindowDownload extends DownloadBase {

	private static final int DOWN_NOSDCARD = 0; //无SD卡
	private static final int DOWN_UPDATE = 1; //更新进度
	private static final int DOWN_OVER = 2; //下载完成
	private static final int DOWN_FAILED = 3; //下载失败
	private static final int DOWN_CANCELED = 4; //取消了下载
	
	private static final String TAG = "WindowDownload";

	private Runnable mApkRunnable = new Runnable() {

		@Override
		public void run() {
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				if (mSavedApkName == null) {
					Log.e(TAG, "invalid download url for update.");
					return;
				}

				// Writing to a ".tmp" file keeps a partial download from ever having the final
				// name; the rename at the end of the stream gives it that name.
				String tmpFileName = mSavedApkName + ".tmp";
				String apkSavePath = getApkPath();
				File dir = new File(apkSavePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String saveFileName = apkSavePath + mSavedApkName;
				String tmpSaveFileName = apkSavePath + tmpFileName;
				File apkFile = new File(saveFileName);
				File tmpFile = new File(tmpSaveFileName);
				fos = new FileOutputStream(tmpFile);
				conn = (HttpURLConnection) new URL(mUrl)
						.openConnection();
				conn.connect(); // connect without send any data.
				// If the server sends no length this is -1, so the size text and the percentage
				// below come out negative.
				int length = conn.getContentLength();
				is = conn.getInputStream();

				DecimalFormat df = new DecimalFormat("0.00");
				
				// Bytes to megabytes with two decimals: 2,097,152 bytes gives "2.00MB".
				mApkFileSize = df.format((float) length / 1024 / 1024) + "MB";
				
				int count = 0;
				byte buf[] = new byte[1024];
				
				do {
					int numread = is.read(buf);
					// read returns -1 at the end of the stream, and max keeps that last pass from
					// lowering the count.
					count += Math.max(numread, 0);
					mTmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
					// For example, 1,048,576 of 2,097,152 bytes gives (int)(0.5 * 100) = 50.
					mCurProgress = (int) (((float) count / length) * 100);
					
					// The fields are written just before this message is sent, and handleMessage
					// reads them on the Handler's thread.
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// A read of zero or less counts as the end. The final count has already been
					// posted, and the rename's result picks DOWN_OVER or DOWN_FAILED.
					if (numread <= 0) {
						if (tmpFile.renameTo(apkFile)) {
							mHandler.sendEmptyMessage(DOWN_OVER);
						} else {
							mHandler.sendEmptyMessage(DOWN_FAILED);
						}
						break;
					}
					// The flag is checked after each write, so a cancel stops the loop on the next
					// pass and leaves the partial ".tmp" file without renaming it.
					fos.write(buf, 0, numread);
				} while (!mInterceptFlag);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_FAILED);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(DOWN_FAILED);
			} finally {
				// 成功、取消或出错都关闭文件与网络连接
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	private String mApkFilePath = "";
	private String mTmpFilePath = "";
	/**
	 * Built by initHandler on the thread that calls startDownload, so handleMessage runs there and
	 * not on the worker.
	 */
	Handler mHandler;
	Dialog mDownloadDialog;
	ProgressBar mProgress;
	TextView mProgressText;
	int mCurProgress;
	String mApkFileSize;
	String mTmpFileSize;
	/**
	 * Set by the Cancel button and polled by the worker loop.
	 */
	boolean mInterceptFlag;
	
	WindowDownload(Activity activity, String url, DownloadListener listener) {
		super(activity, url, listener);
	}

	private void downloadApk() {
		new Thread(mApkRunnable).start();
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_NOSDCARD:
					mDownloadDialog.dismiss();
					Toast.makeText(mActivity, "无法下载安装文件，请检查SD卡是否挂载", 3000).show();
					mListener.onFailed("download can not proceed without sdcard.");
					break;

				case DOWN_UPDATE:
					mProgress.setProgress(mCurProgress);
					mProgressText.setText(mTmpFileSize + "/" + mApkFileSize);
					break;

				case DOWN_OVER:
					mDownloadDialog.dismiss();
					mListener.onSuccessful("download successful");
					// The listener hears of success before installApk runs.
					installApk();
					break;

				case DOWN_FAILED:
					mDownloadDialog.dismiss();
					mListener.onFailed("download failed.");
					break;
				case DOWN_CANCELED:
					mDownloadDialog.dismiss();
					mListener.onCanceled("download is being canceled.");
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public String getApkPath() {
		String apkSavePath = "";
		// When external storage is not mounted, the app's internal files directory is used
		// instead. Both paths end with the package name and a separator, so a file name can be
		// appended directly.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			apkSavePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + mActivity.getPackageName() + File.separator;
		} else {
			apkSavePath = mActivity.getFilesDir().toString() + File.separator + mActivity.getPackageName() + File.separator;
		}
		return apkSavePath;
	}

	@Override
	public void startDownload(int mode) {
		// The Handler must exist before downloadApk starts the worker, because the worker posts to
		// it right away.
		initHandler();
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("正在下载新版本");
		View view = LayoutInflater.from(mActivity).inflate(Resource.getLayout(mActivity, "tw_version_update_progress"), null);
		mProgress = (ProgressBar) view.findViewById(Resource.getId(mActivity, "update_progress"));
		mProgressText = (TextView) view.findViewById(Resource.getId(mActivity, "update_progress_text"));
		builder.setView(view);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag only stops the loop, and the worker posts nothing when it stops this
				// way, so DOWN_CANCELED is sent from here.
				mInterceptFlag = true;
				mHandler.sendEmptyMessage(DOWN_CANCELED);
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.setCanceledOnTouchOutside(false);
		// Together with setCanceledOnTouchOutside(false), this leaves the Cancel button as the
		// only way to close the dialog before the download ends.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		downloadApk();
	}
}
