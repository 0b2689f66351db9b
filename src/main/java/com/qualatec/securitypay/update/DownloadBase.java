/*
 * Holds the shared state of an APK update download (activity, source URL, listener and file names)
 * and the install step that follows it, while subclasses supply where the file lives and how the
 * download starts. The saved file path is always getApkPath() plus a name built from the package
 * name and Version's version code, so launchLastUpdate and installApk look at the same file a
 * subclass downloads to. installApk hands the file to the system installer only after
 * hasSameSignature accepts it, and deletes the file otherwise.
 */
package com.qualatec.securitypay.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

/** 
 * @ClassName DownloadBase 
 *
 */
public abstract class DownloadBase {

	protected Activity mActivity;
	protected DownloadListener mListener;
	protected String mUrl;
	
	
	public DownloadBase(Activity activity, String downloadUrl, DownloadListener listener) {
		mActivity = activity;
		mUrl = downloadUrl;
		mListener = listener;
		// Both names are computed once here, so mUrl and mActivity must already be assigned;
		// getDisplayApkName needs a non-null mUrl and getSavedApkName a non-null mActivity.
		mDisplayApkName = getDisplayApkName();
		mSavedApkName = getSavedApkName();
	}
	

	private int mAllowedNetworkTypes = 0;
	//完整的ApkName
	protected String mSavedApkName;
	//起始下载时将通知显示的ApkName，不一定是真正保存到本地虚拟机上的APK名字
	protected String mDisplayApkName;
		
	/**
	 * 
	 * @param allowedNetworkTypes
	 */
	public abstract void startDownload(int allowedNetworkTypes);	
	abstract public String getApkPath();
	
	/**
	 * Returns the last path segment of the URL when it contains ".apk", else null:
	 * ".../files/app-2.apk" gives "app-2.apk", while ".../download?id=3" gives null;
	 * File.separator is "/" on Android.
	 */
	private String getDisplayApkName() {
		String displayApkName = null;
		int index = mUrl.lastIndexOf(File.separator);
		if(-1 != index){
			String name = mUrl.substring(index+1, mUrl.length());
			if(-1 != name.lastIndexOf(".apk")){
				displayApkName = name;
			}
		}
		return displayApkName;
	}
	
		
	private String getSavedApkName(){
		return mActivity.getPackageName() + '.' + Version.getInstance().getVersionCode() + ".apk";		
	}
	
	/**
	 * Reuses a file left by an earlier download only when its size equals contentLength; a size
	 * mismatch deletes it and returns false so the caller downloads again.
	 */
	public boolean launchLastUpdate(long contentLength){
		boolean isLaunched = false;
		File file = new File(getApkPath() + getSavedApkName());
		if(file.exists()){
			if(file.length() != contentLength){
				file.delete();
			}
			else{
				isLaunched = installApk();
			}
		}
		return isLaunched;
	}
	
	public boolean installApk(){
		File file = new File(getApkPath() + getSavedApkName());
		if(!file.exists()){
			return false;
		}
		if(!hasSameSignature(file)){
			file.delete();
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		mActivity.startActivity(intent);
		return true;
	}
	
	/**
	 * Requires the archive to parse, to name this same package and to carry signatures equal
	 * element by element, in the same order, to those of the installed package; any missing piece
	 * gives false.
	 */
	private boolean hasSameSignature(File file){
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null
				|| !mActivity.getPackageName().equals(archive.packageName)){
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
}
