/*
 * Turns a JSON payment request into a Bundle and starts ESurfingActivity with it, passing the
 * result Handler through a static field of that activity. The constants are the Bundle keys that
 * pay writes under. Any parse or launch failure is reported to the handler as code 1000 with a
 * localized message.
 */
package com.qualatec.securitypay.ctpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.ui.ESurfingActivity;

import org.json.JSONObject;

public class ESurfingPayer {
	private static final String TAG = "ESurfingPayer";
	private Handler callback;

	public final static String SCREENHORIZONTAL = "ScreenHorizontal";
	public final static String CHANNELID="channelId";
	public final static String REQUESTID ="requestId";
	public final static String APPCHARGEID ="appcode";
	public final static String CHARGENAME="chargeName";
	public final static String PRICETYPE="priceType";
	public final static String PRICE="price";
	/**
	 * 支付
	 * 
	 * @param data
	 * @param activity
	 * @param handler
	 */
	public void pay(final String data, final Activity activity,
			final Handler handler) {
		// Missing input returns silently, and the handler gets no message.
		if (null == data || null == activity || null == handler) {
			return;
		}

		callback = handler;

		try {
			JSONObject jsonData = new JSONObject(data);
			// Every getString here must succeed; a missing key or bad JSON throws and ends in the
			// code 1000 message. The JSON key appCharageId is stored under the Bundle key appcode.
			String channelIdKey = jsonData.getString("channelId");
			// 仅校验字段存在，实际请求使用固定值
			jsonData.getString("requestId");
			String appCharageId = jsonData.getString("appCharageId");
			String chargeName = jsonData.getString("chargeName");
			String price = jsonData.getString("price");
			boolean screenHorizontal = false; // 是否横屏
			// Landscape gives true. Portrait, or any other orientation value, leaves the default
			// false.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenHorizontal = true;
			} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenHorizontal = false;
			}

			Bundle bundle = new Bundle();
			bundle.putString(ESurfingPayer.APPCHARGEID, appCharageId);
			bundle.putString(ESurfingPayer.CHANNELID, channelIdKey);
			bundle.putBoolean(ESurfingPayer.SCREENHORIZONTAL, screenHorizontal);
			bundle.putString(ESurfingPayer.CHARGENAME, chargeName);
			// The price type is always 0, whatever the request contains.
			bundle.putInt(ESurfingPayer.PRICETYPE, 0);
			bundle.putString(ESurfingPayer.PRICE, price);
			bundle.putString(ESurfingPayer.REQUESTID, "9999999999999999");

			// Assigned before startActivity so the new activity can report through the same
			// handler; a later pay call replaces it.
			ESurfingActivity.callback = callback;
			Intent intent = new Intent();
			intent.setClass(activity, ESurfingActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			RequestHelper.sendMessage(handler, 1000,
					Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
		}
	}
}
