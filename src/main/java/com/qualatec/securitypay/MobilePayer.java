/*
 * Static entry point for the payment SDK, with no fields of its own. Every method except
 * getNotice, useActivity and checkUpdate passes its arguments unchanged to the same-named method
 * of MobilePayerImpl and returns its result. getNotice and useActivity go to NoticeT, and
 * checkUpdate goes to the UpdateManager singleton. Any state or required call order therefore
 * lives in those classes, not here.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualatec.common.NoticeT;
import com.qualatec.securitypay.update.UpdateManager;

/**
 * 手机支付渠道的主要接口类，该类的所有方法都是静态方法。
 */
public class MobilePayer {
	/**
	 * 获取该游戏对应的渠道号.
	 * 
	 * @return 返回一个String，为渠道号。
	 */
	public static String getChannelId() {
		return MobilePayerImpl.getChannelId();
	}

	/**
	 * 初始手机支付
	 * 
	 * @param activity
	 *            调用的activity，这里是指主activity。
	 */
	public static void init(Activity activity) {
		MobilePayerImpl.init(activity);
	}
	/**
	 * 获取相应价位代码的商品名。
	 * 
	 * @param goodsId
	 *            商品ID.
	 */
	public static String getGoodsFromGoodsId(String goodsId) {
		return MobilePayerImpl.getGoodsFromGoodsId(goodsId);
	}

	/**
	 * 付费扣费接口。
	 * 
	 * @param goodsId
	 *            要扣费的商品ID.
	 * @param context
	 *            调用该接口的activity.
	 * @param callback
	 *            返回回调结果.
	 */
	public static void pay(String goodsId, Activity context,
			IPayCallback callback) {
		// This overload lets MobilePayerImpl choose the channel itself, while the overload below
		// takes an explicit one.
		MobilePayerImpl.pay(goodsId, context, callback);
	}

	/**
	 * 付费扣费接口。
	 * 
	 * @param goodsId
	 *            要扣费的商品ID.
	 * @param context
	 *            调用该接口的activity.
	 * @param callback
	 *            返回回调结果.
	 */
	public static void pay(String goodsId, Activity context,
			IPayCallback callback, int channelId) {
		// The channel is passed as an int, whereas getChannelId returns a String, so callers must
		// convert between the two forms themselves.
		MobilePayerImpl.pay(goodsId, context, callback, channelId);
	}

	public static String loadCatalog() {
		return MobilePayerImpl.loadCatalog();
	}

	/**
	 * The lifecycle forwarders onStop, onRestart, onPause, onResume, onNewIntent and onDestroy
	 * take the activity or intent and add nothing before delegating.
	 */
	public static void onStop(Activity activity) {
		MobilePayerImpl.onStop(activity);
	}

	public static void onRestart(Activity activity) {
		MobilePayerImpl.onRestart(activity);
	}

	public static void onPause(Activity activity) {
		MobilePayerImpl.onPause(activity);
	}

	public static void onResume(Activity activity) {
		MobilePayerImpl.onResume(activity);
	}

	/**
	 * cmcc的退出方法
	 */
	public static void cmccExit(Activity activity) {
		MobilePayerImpl.cmccExit(activity);
	}

	/**
	 * cmcc的退出方法，带回调
	 */
	@Deprecated
	public static void cmccExit(Activity activity, IExitCallback callback) {
		// Deprecated, but it still delegates to the callback variant in MobilePayerImpl rather
		// than to the single-argument cmccExit.
		MobilePayerImpl.cmccExit(activity, callback);
	}

	/**
	 * cmcc更多游戏
	 */
	public static void cmccViewMoreGames(Context context) {
		MobilePayerImpl.cmccViewMoreGames(context);
	}

	public static String getNotice(Context activity) {

		// This calls the one-argument NoticeT.useActiveCode, which has the same name as the
		// two-argument call in useActivity but returns a String rather than a boolean.
		return NoticeT.useActiveCode(activity);
	}

	/**
	 * 使用激活码
	 */
	public static boolean useActivity(Context context, String activecode) {
		// The boolean from NoticeT is returned unchanged, so its meaning is set entirely by
		// NoticeT.
		return NoticeT.useActiveCode(context, activecode);
	}

	/**
	 * cmcc音乐是否开启。
	 */
	public static boolean isCmccMusicEnabled() {
		return MobilePayerImpl.isCmccMusicEnabled();
	}

	/**
	 * This method and twExitstate only report flags from MobilePayerImpl, without opening any
	 * screen.
	 */
	public static boolean viewMoreGameststate() {
		return MobilePayerImpl.viewMoreGameststate();
	}

	public static boolean twExitstate() {
		return MobilePayerImpl.twExitstate();
	}

	/**
	 * 更多游戏
	 */
	public static void viewMoreGames(Context activity) {

		MobilePayerImpl.viewMoreGames(activity);
	}

	/**
	 * 退出
	 */
	public static void twExit(Activity activity) {

		MobilePayerImpl.twExit(activity);
	}

	/**
	 * 退出，带回调
	 */
	public static void twExit(Activity activity,
			final IExitCallback iExitCallback) {
		MobilePayerImpl.twExit(activity, iExitCallback);
	}
	
	/**
	 * 停止悬浮框
	 */
	public static void stopSuspenstionService(Activity activity){
		MobilePayerImpl.stopSuspenstionService(activity);
	}

	/**
	 * 查询支付结果
	 */
	public static void queryPayResult(Activity context,
			String orderId, IPayResultCallback callback) {
		MobilePayerImpl.queryPayResult(context, orderId, callback);
	}


	/**
	 * 检查更新
	 */
	public static void checkUpdate(Activity activity, IUpdateCallback callback, int timeDelay) {
		// This bypasses MobilePayerImpl and uses the UpdateManager returned by getUpdateManager,
		// passing timeDelay and the IUpdateCallback through unchanged.
		UpdateManager.getUpdateManager().checkAppUpdate(activity, callback, timeDelay);
	}

	public static void onNewIntent(Intent intent) {
		MobilePayerImpl.onNewIntent(intent);
	}

	public static void onDestroy(Activity activity) {
		MobilePayerImpl.onDestroy(activity);
	}

}
