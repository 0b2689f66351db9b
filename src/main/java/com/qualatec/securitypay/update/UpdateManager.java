/*
 * Drives the app's self-update. checkAppUpdate checks the network and SDK state and asks the
 * update server for the latest version; a newer version shows a dialog, the download URL is
 * resolved on a worker thread, and then a downloader is started. Every outcome is posted as a
 * Message to mHandler, which runs on the main looper, closes the progress dialog and reports to
 * the IUpdateCallback. The state lives in the singleton and in Version.getInstance(), which holds
 * the parsed server reply. checkAppUpdate must run first, because it sets the context, callback
 * and handler that every other method uses.
 */
package com.qualatec.securitypay.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.Des;
import com.qualatec.common.DeviceUtil;
import com.qualatec.common.HttpClientURLRedirect;
import com.qualatec.common.RequestHelper;
import com.qualatec.securitypay.IUpdateCallback;
import com.qualatec.securitypay.PaySettings;

import java.io.File;

import org.json.JSONObject;

public class UpdateManager {
	/**
	 * Message codes handled in initHandler; only their distinctness matters.
	 */
	private static final int VERSION_SUCCESS = 4;
	private static final int VERSION_FAILURE = 3;
	private static final int SDK_NOT_INITIALIZED = 2;
	private static final int DOWNLOAD_MANAGER_IS_NOT_SUPPORTED = 12;
	private static final int DOWNLOAD_CANCELED = 8;
	private static final int DOWNLOAD_FAILED = 9;
	private static final int DOWNLOAD_SUCCESSFUL = 10;
	private static final int RETRIEVE_REDIRECT_URL_FAILURE = 6;
	private static final int RETRIEVE_REDIRECT_URL_SUCCESS = 7;
	private static final String TAG = "UpdateManager";
	private static final String VERSION_UPDATE_URL = "http://payment.example/PayMobilePbs/servlet/game/update";
	private static final int VERSION_IS_THE_LATEST = 5;
	private static final int INSTALLATION_IN_PROCESS = 11;
	private static final int NOT_ALLOWED_NETWORK_TYPE = 13;
	private static final int NETWORK_NOT_AVAILABLE = 14;
	
	private ProgressDialog mProDialog;
	private Dialog mNoticeDialog;
	private String mCurVersionName = "";
	private Activity mContext;
	/**
	 * Bitmask of DownloadManager.Request.NETWORK_* flags given to checkAppUpdate; it gates
	 * isNetworkConnected and is passed on to the downloader's startDownload.
	 */
	private int mAllowedNetworkTypes = 0;
	
	private PaySettings mSettings = PaySettings.getInstance();
	
	/**
	 * Created lazily on the first getUpdateManager call and reused afterwards.
	 */
	private static UpdateManager mUpdateManager;
	
	/**
	 * Used both to encrypt the request in getLatestVersion and as the key handed to
	 * Version.setValue with the reply.
	 */
	private static final String desKey = "UPDT_KEY";
	private Handler mHandler;
	IUpdateCallback mCallback;
	/**
	 * Set by getCurrentVersion; it stays 0 if the package lookup has never succeeded.
	 */
	int mCurVersionCode;
	
	private UpdateManager(){
	}
	
	/**
	 * Dismisses and clears the dialog only while it is showing; it is called at the top of every
	 * handled message and before the notice dialog appears.
	 */
	final void destroyProDialog(){
		if(mProDialog != null){
			 if(mProDialog.isShowing() ){
				mProDialog.dismiss();
				mProDialog = null;
			}
		}
	}
	/*
	 * 得到下载链接方文件名
	 */
	final String getApkName(String urlStr){
		// Same rule as DownloadBase.getDisplayApkName; a null result tells showNoticeDialog that
		// the URL has to be resolved through its redirect.
		String displayApkName = null;
		int index = urlStr.lastIndexOf(File.separator);
		if(-1 != index){
			String name = urlStr.substring(index+1, urlStr.length());
			if(-1 != name.lastIndexOf(".apk")){
				displayApkName = name;
			}
		}
		return displayApkName;
	}
	
	/**
	 * Fills the current name and code from the installed package; if the lookup fails, both keep
	 * their previous values.
	 */
	private void getCurrentVersion() {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
			try {
			 pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			 mCurVersionName = pi.versionName;
			 mCurVersionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace(System.err);
			}
	}
	
	
	/**
	 * Builds a JSON request holding the first device-info entry as imei, the channel and
	 * application ids, the current version code and sdktype "1", encrypts it with desKey and sends
	 * it; the reply arrives in onSuccess or onFailure.
	 */
	private void getLatestVersion(){
		try {
			String[] dis = DeviceUtil.getDeviceInfo(mContext);
			// Substitutes empty strings when DeviceUtil returns null, so dds[0] still exists.
			String[] dds = dis == null ?  new String[]{"","",""}:dis;
			String imei = dds[0];
			String channelId = mSettings.getTwPayConfig().getChannelsId();
			String applicationId = mSettings.getTwPayConfig().getApplicationId();
			String versionCode = Integer.valueOf(mCurVersionCode).toString();
			
			JSONObject jasonObject = new JSONObject();
			jasonObject.put("imei", imei);
			jasonObject.put("channelId", channelId);
			jasonObject.put("applicationId", applicationId);
			jasonObject.put("versionCode", versionCode);
			jasonObject.put("sdktype", "1");
			String content = jasonObject.toString()	    ;

			String pw = Des.encryption(desKey, content);
			
			RequestHelper.sendRequest(mContext, pw, VERSION_UPDATE_URL, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable e, String content) {
					e.printStackTrace();
					// A request failure becomes VERSION_FAILURE carrying the exception message.
					UpdateManager.this.sendMessage(VERSION_FAILURE, e.getMessage());
				}

				@Override
				public void onSuccess(String content) {
					Log.i(TAG,"get latest version info success.");
					// Parsing and the comparison with the current version happen in
					// onGetVersionSuccess.
					onGetVersionSuccess(content);
				}
				
				@Override
				public void onFinish(){
				}
			});
		} catch (Exception e) {
		}
		
	}
	
	
	public static UpdateManager getUpdateManager(){
		if(mUpdateManager == null){
			mUpdateManager = new UpdateManager();
		}
		return mUpdateManager;
	}
	
	/**
	 * The handler is bound to the main looper, so messages sent from the HTTP callback or from the
	 * worker thread in showNoticeDialog are handled on the UI thread, where dialogs may be
	 * touched.
	 */
	private void initHandler(){

		// Define the Handler that receives messages from the worker threads and reports the results
		  mHandler = new Handler(mContext.getMainLooper()) {
		    public void handleMessage(Message msg) {
		    	// Every message first closes the progress dialog that checkAppUpdate opened.
		    	destroyProDialog();
		    	Version EverSoft = Version.getInstance();
		    	boolean isForcedUpdate = false;
		    	
		    	switch(msg.what){
		    	case VERSION_SUCCESS:
		    		Log.i(TAG,"succeed to retrieve latest version info.");
		    		destroyProDialog();
		    		showNoticeDialog();
		    		break;
		    	case VERSION_IS_THE_LATEST:
		    		// The latest-version, SDK and server-failure cases report false as the force
		    		// flag; the network, redirect and download cases pass Version's force flag.
		    		mCallback.onUpdateResult(false, IUpdateCallback.StatusCode.CURRENT_IS_THE_LATEST, 
		    				mCurVersionCode, EverSoft.getVersionCode(),
		    				"current version is the latest.");
		    		break;
		    	case NOT_ALLOWED_NETWORK_TYPE:
		    		Log.i(TAG, "current connected network is not allowed network type.");
		    		isForcedUpdate = EverSoft.isForceUpdate();
		    		mCallback.onUpdateResult(isForcedUpdate, IUpdateCallback.StatusCode.NOT_ALLOWED_NETWORK_TYPE, 
		    				mCurVersionCode, EverSoft.getVersionCode(),
		    				"current connected network is not allowed network type.");
		    		break;
		    	case NETWORK_NOT_AVAILABLE:
		    		Log.i(TAG, "network is not available.");
		    		isForcedUpdate = EverSoft.isForceUpdate();
		    		mCallback.onUpdateResult(isForcedUpdate, IUpdateCallback.StatusCode.NETWORK_NOT_AVAILABLE, 
		    				mCurVersionCode, EverSoft.getVersionCode(),
		    				"network is not available.");
		    		break;
		    	case SDK_NOT_INITIALIZED:
		    		Log.i(TAG, "Acme SDK's initialization is still in process.");
		    		// The latest code is reported as -1 because no server version has been read on
		    		// this path.
		    		mCallback.onUpdateResult(false, IUpdateCallback.StatusCode.SDK_NOT_INITIALIZED, 
		    				mCurVersionCode, -1,
		    				"fail to retrieve the version info from server.");
		    		break;
		    	case VERSION_FAILURE:
		    		Log.i(TAG, "fail to retrieve the version info from server.");
		    		destroyProDialog();
		    		mCallback.onUpdateResult(false, IUpdateCallback.StatusCode.GET_LATEST_VERSION_FAILED, 
		    				mCurVersionCode, -1,
		    				"fail to retrieve the version info from server.");
		    		break;
		    	case RETRIEVE_REDIRECT_URL_SUCCESS:
		    		Log.i(TAG, "retrieve redirect url succeeded.");
		    		destroyProDialog();
		    		// URL resolution finished on the worker thread, so the downloader is created
		    		// here on the main thread.
		    		startDownload();
		    		break;
		    	case RETRIEVE_REDIRECT_URL_FAILURE:
		    		Log.i(TAG, "retrieve redirect url failed.");
		    		destroyProDialog();
		    		mCallback.onUpdateResult(EverSoft.isForceUpdate(), IUpdateCallback.StatusCode.RETRIEVE_REDIRECT_URL_FAILURE, 
		    				mCurVersionCode, EverSoft.getVersionCode(),
		    				"retrieve redirect url failed.");
		    		break;
		    	case DOWNLOAD_SUCCESSFUL:
		    		Log.i(TAG, "download latest apk sucessfully.");
		    		mCallback.onUpdateResult(EverSoft.isForceUpdate(), IUpdateCallback.StatusCode.INSTALLATION_IN_PROCESS, 
		    				mCurVersionCode, EverSoft.getVersionCode(),
		    				"download latest apk sucessfully.");
		    		break;
		    	case DOWNLOAD_MANAGER_IS_NOT_SUPPORTED:
		    		Log.i(TAG,
		    				"download manager requires android os api level 9 and above.");
		    		mCallback.onUpdateResult(EverSoft.isForceUpdate(), IUpdateCallback.StatusCode.DOWNLOAD_MANAGER_IS_NOT_SUPPORTED, 
		    				mCurVersionCode, EverSoft.getVersionCode(),
		    				"download manager requires android os api level 9 and above.");
		    		break;
		    	case DOWNLOAD_FAILED:
		    		// msg.obj carries the listener's text, for example "download paused." from
		    		// NotificationDownload.
		    		String error = (String)msg.obj;
		    		Log.i(TAG, error);
		    		mCallback.onUpdateResult(EverSoft.isForceUpdate(), IUpdateCallback.StatusCode.DOWNLOAD_FAILED, 
		    				mCurVersionCode, EverSoft.getVersionCode(), error);
		    		break;
		    	case DOWNLOAD_CANCELED:
		    		Log.i(TAG, "download is being canceled by user.");
		    		mCallback.onUpdateResult(EverSoft.isForceUpdate(),
		    				IUpdateCallback.StatusCode.DOWNLOAD_CANCELED, 
		    				mCurVersionCode, EverSoft.getVersionCode(), 
		    				"download is being canceled by user.");
		    		break;
		    	case INSTALLATION_IN_PROCESS:
		    		Log.i(TAG, "installation is in process.");
		    		mCallback.onUpdateResult(EverSoft.isForceUpdate(),
		    				IUpdateCallback.StatusCode.INSTALLATION_IN_PROCESS, 
		    				mCurVersionCode, EverSoft.getVersionCode(), 
		    				"installation is in process.");
		    		break;
		    	}
		    	
		    }

		};
	}
	
	/**
	 * Only says that some active network exists; isNetworkConnected then checks that a connected
	 * network is of an allowed type.
	 */
	private boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        //检测网络是否可用，还有其他检测方法，有兴趣的可以搜索查阅
        if ( info == null ){
          return false;
        }else{
          return info.isAvailable();
        }
	}
	
	/**
	 * Example: with mAllowedNetworkTypes = NETWORK_WIFI and only mobile connected, isMobileAllowed
	 * is false and isWifiConnected is false, so the result is false and checkAppUpdate reports
	 * NOT_ALLOWED_NETWORK_TYPE; a zero mask always gives false.
	 */
	private boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null for a network type the device lacks; a null state never
		// equals CONNECTED.
		NetworkInfo.State mobile = mobileNet == null ? null : mobileNet.getState();
		NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiNet == null ? null : wifiNet.getState();
		boolean isMobileAllowed = (mAllowedNetworkTypes&DownloadManager.Request.NETWORK_MOBILE) != 0;
		boolean isWifiAllowed = (mAllowedNetworkTypes&DownloadManager.Request.NETWORK_WIFI) != 0;
		boolean isMobileConnected = isMobileAllowed && mobile == NetworkInfo.State.CONNECTED;
		boolean isWifiConnected = isWifiAllowed && wifi == NetworkInfo.State.CONNECTED;
		return isMobileConnected || isWifiConnected;
	}
	
	/**
	 * Version parses the raw reply with desKey. When the parsed code is greater than
	 * mCurVersionCode (12 against 11, say) the update dialog appears; an equal or lower code
	 * reports the current version as the latest.
	 */
	final void onGetVersionSuccess(String strVersion){
		Version ever = Version.getInstance();
		ever.setValue(desKey, strVersion);
		if (ever.isSuccess()) {
			int newVersionCode = ever.getVersionCode();
			if (newVersionCode > mCurVersionCode) {
				showNoticeDialog();
			} else {
				Log.i(TAG, "current version is the latest.");
				sendMessage(VERSION_IS_THE_LATEST, "current version is the latest");
			}
		} else {
			String errMsg = "get version info error. ";
			sendMessage(VERSION_FAILURE, errMsg);
		}
	}
	
	/**
	 * Needs initHandler to have run, because mHandler is null before the first checkAppUpdate.
	 */
	final void sendMessage(int message, String obj){
		  //Send the complete message to the UI Handler
		Message msg = mHandler.obtainMessage();
		msg.what = message;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The dialog is not cancelable, so the user has to pick either update or later.
	 */
	final void showNoticeDialog(){
		destroyProDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(Version.getInstance().getDescription());
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Redirect resolution and the content-length request are network calls, so they
				// run off the main thread and report back only through sendMessage.
				Thread t = new Thread(new Runnable(){

					@Override
					public void run() {
						String downloadUrl = Version.getInstance().getDownloadUrl();
						// A URL without an .apk file name is replaced by its redirect target and
						// stored back in Version, so the later getDownloadUrl calls see the
						// resolved URL.
						if(getApkName(downloadUrl) == null){
							downloadUrl = HttpClientURLRedirect.retrieveRedirectUrl(
									downloadUrl);
							if(downloadUrl == null){
								sendMessage(RETRIEVE_REDIRECT_URL_FAILURE, 
										"retrieve redirect url failed.");
								return;
							}
							else{
								Version.getInstance().setDownloadUrl(downloadUrl);
							}
						}
						long contentLength = HttpClientURLRedirect.
								getContentLength(Version.getInstance().getDownloadUrl());
						// A length of -1 leaves Version's stored length unchanged, and the
						// download still goes ahead.
						if(-1 == contentLength){
							Log.i(TAG, "get apk file size failed.");
						}
						else{
							Version.getInstance().setContentLength(contentLength);
						}
						sendMessage(RETRIEVE_REDIRECT_URL_SUCCESS, "retrive redirect url success." );
					}
					
				});
				t.start();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			//点击取消按钮，取消对话框
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Choosing later is reported as DOWNLOAD_CANCELED.
				sendMessage(DOWNLOAD_CANCELED, 
						"download is being canceled.");
			}
		});
		mNoticeDialog = builder.create();
		mNoticeDialog.setCancelable(false);
		mNoticeDialog.show();
	}
	
	/**
	 * Any existing dialog is dismissed before a new one is shown, so at most one is on screen; it
	 * is indeterminate and not cancelable.
	 */
	private void showProDialog(){
		if(mProDialog == null){
			mProDialog = ProgressDialog.show(mContext, null, "正在检测，请稍后...",true,false);
		}
		else{
			mProDialog.dismiss();
			mProDialog = ProgressDialog.show(mContext, null, "正在检测，请稍后...",true,false);
		}
	}
	
	final void startDownload(){
		// Each listener result is posted back through mHandler; onSuccessful maps to
		// INSTALLATION_IN_PROCESS.
		DownloadListener listener = new DownloadListener(){
			final boolean isForcedUpdate = Version.getInstance().isForceUpdate();
			final int latestCode = Version.getInstance().getVersionCode();
			@Override
			public void onCanceled(String message) {
				sendMessage(DOWNLOAD_CANCELED, message);
			}

			@Override
			public void onFailed(String message) {
				sendMessage(DOWNLOAD_FAILED, message);
			}

			@Override
			public void onSuccessful(String message) {
				sendMessage(INSTALLATION_IN_PROCESS, message);
			}
		};
		DownloadBase downloader = null;
		// The window type held by Version selects NotificationDownload or WindowDownload; any
		// other value leaves downloader null, and nothing more happens.
		if("notification".equals(Version.getInstance().getWindowType())){
			// DownloadManager needs API level 9 (GINGERBREAD) or higher.
			if (Build.VERSION.SDK_INT< Build.VERSION_CODES.GINGERBREAD) {
				sendMessage(DOWNLOAD_MANAGER_IS_NOT_SUPPORTED, 
						"DownloadManager is only supported by GINGERBREAD and above!!!");
				return;
			}
			else{
			    // Unmounted external storage also ends with DOWNLOAD_MANAGER_IS_NOT_SUPPORTED,
			    // since the file is written to the public Downloads directory.
			    if (!Environment.getExternalStorageState().equals(
			            Environment.MEDIA_MOUNTED))
			    {
			    	sendMessage(DOWNLOAD_MANAGER_IS_NOT_SUPPORTED, 
			    			"DownloadManager is only supported by GINGERBREAD and above!!!");
			    	return;
			    }
			    downloader = new NotificationDownload(
						mContext, 
						Version.getInstance().getDownloadUrl(), 
						listener);
			}
		}else if("window".equals(Version.getInstance().getWindowType())){
			downloader = new WindowDownload(
					mContext, 
					Version.getInstance().getDownloadUrl(),
					listener);
		}
		if (null != downloader) {
			// A complete earlier file of the expected length is installed without downloading
			// again; otherwise the download starts with the same network mask that
			// isNetworkConnected checked.
			if(downloader.launchLastUpdate(Version.getInstance().getContentLength())){
				sendMessage(INSTALLATION_IN_PROCESS, "installation is in progress");
			}
			else{
				downloader.startDownload(mAllowedNetworkTypes);
			}
		}
	}
	/**
	 * 接口方法
	 * @param contxt 当前Activity
	 * @param cb 升级结果回调函数
	 */
	public void checkAppUpdate(Activity contxt, IUpdateCallback cb, int allowedNetworkTypes){
		// These fields and the handler must be in place before any sendMessage call below.
		mContext = contxt;
		mCallback = cb;
		mAllowedNetworkTypes = allowedNetworkTypes;
		initHandler();
		getCurrentVersion();
		// The checks run in this order: any network, then an allowed network type, then SDK
		// initialization; only when all pass is the server queried, behind a progress dialog that
		// the reply's message closes.
		if(!isNetworkAvailable()){
			sendMessage(NETWORK_NOT_AVAILABLE, "");
		}
		else if(!isNetworkConnected()){
			sendMessage(NOT_ALLOWED_NETWORK_TYPE, "");
		}
		else if(!PaySettings.getInstance().isEndInit()){
			sendMessage(SDK_NOT_INITIALIZED, "" );
		}else{
			showProDialog();
			getLatestVersion();
		}
		
	}
}
