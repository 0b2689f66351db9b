/*
 * Pays through the WoUniPay SDK. It reads the device IMSI, copies eleven order fields from JSON
 * into a Bundle under the same keys, and calls payAsDuanDai with a delegate. The delegate reports
 * success as 0, failure code 9991 as 2000 and any other failure as 1000 with the SDK's message. A
 * JSON error gives 1014 and any other exception gives 1000. Null arguments return without a
 * message.
 */
package com.qualatec.securitypay.cupay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.unicom.wounipaysms.WoUniPay;
import com.unicom.wounipaysms.delegate.RequestDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通阅读基地
 * */
public class CUReadingPayer {
	/**
	 * These names serve as both the JSON keys read from the order and the Bundle keys sent to the
	 * SDK; IMSI is the one value taken from the device instead of the order.
	 */
	public static final String APP_ID = "appId";
	public static final String CHANNEL_ID = "channelid";
	public static final String CONSUME_CODE = "consumeCode";
	public static final String CONSUME_PRICE = "consumePrice";
	public static final String CP_ID = "cpId";
	public static final String CP_ORDER_ID = "cpOrderId";
	public static final String MY_ID = "myId";
	public static final String PRODUCT_ID = "productid";
	public static final String PROVIDER = "provider";
	public static final String PROVIDER_TEL = "providerTel";
	public static final String SUBJECT = "subject";
	public static final String IMSI = "imsi";
	private static final String TAG = "CUReadingPayer";

	Activity mActivity;
	Handler mHandler;

	public void pay(String order, Activity activity, Handler handler) {

		if (order == null || activity == null || handler == null) {
			return;
		}

		this.mActivity = activity;
		
		this.mHandler = handler;

		try {
			TelephonyManager phoneMgr = (TelephonyManager) mActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			// This runs before parsing, so a failure here, such as a SecurityException without the
			// phone-state permission, lands in the generic branch as 1000 rather than 1014. A null
			// IMSI is put into the bundle unchanged.
			String imsi = phoneMgr.getSubscriberId();

			JSONObject o = new JSONObject(order);
			String cpId = o.getString(CP_ID);
			String appId = o.getString(APP_ID);
			String myId = o.getString(MY_ID);
			String cpOrderId = o.getString(CP_ORDER_ID);
			String consumeCode = o.getString(CONSUME_CODE);
			String subject = o.getString(SUBJECT);
			String productid = o.getString(PRODUCT_ID);
			String consumePrice = o.getString(CONSUME_PRICE);
			String provider = o.getString(PROVIDER);
			String providerTel = o.getString(PROVIDER_TEL);
			String channelId = o.getString(CHANNEL_ID);
													 
			WoUniPay woUniPay = WoUniPay.getInstance(mActivity);
			
			Bundle bundle = new Bundle();
			bundle.putString(CP_ID, cpId);

			bundle.putString(IMSI, imsi);

			bundle.putString(APP_ID, appId);

			bundle.putString(MY_ID, myId);

			bundle.putString(CP_ORDER_ID, cpOrderId);

			bundle.putString(CONSUME_CODE, consumeCode);

			bundle.putString(SUBJECT, subject);

			bundle.putString(PRODUCT_ID, productid);
			// The price goes to the SDK as the original string, without the float-to-int
			// truncation the other payers in this package apply.
			bundle.putString(CONSUME_PRICE, consumePrice);

			bundle.putString(PROVIDER, provider);

			bundle.putString(PROVIDER_TEL, providerTel);

			bundle.putString(CHANNEL_ID, channelId);
			// The delegate reads the mHandler field when a result arrives, so a later pay call on
			// the same instance redirects the result of a payment still pending.
			woUniPay.payAsDuanDai(bundle, new RequestDelegate() {

				// 请在此处处理成功数据，并提示用户
				@Override
				public void requestSuccessed(Object obj) {

					RequestHelper
							.sendMessage(mHandler, 0, "支付成功");

				}
				
				@Override
				public void requestFailed(int code, String message) {
					
					switch(code) {
					
					// 9991 is the only failure code treated as a cancellation; every other code,
					// with its message, reports 1000.
					case 9991:
						
						RequestHelper
							.sendMessage(
								mHandler,
								2000,
								"支付取消");
						break;
					default:
						RequestHelper
							.sendMessage(
								mHandler,
								1000,
								message);
						break;
				
					}
				}

			});

		
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.e(TAG, e1.getStackTrace().toString());
			RequestHelper.sendMessage(handler, 1014,
					Resource.getString(mActivity, "tw_err_pay_invalidpayinfo"));
		
		}catch (Exception e2) {	
			// Catches everything but JSON errors, including a failure from the telephony lookup or
			// from the SDK calls.
			e2.printStackTrace();
			RequestHelper.sendMessage(handler, 1000,
					Resource.getString(mActivity, "tw_err_unkown"));
		}
	}
}
