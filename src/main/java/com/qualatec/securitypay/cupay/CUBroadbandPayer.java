/*
 * Parses a JSON order into the values the broadband payment screen needs and starts
 * UnicomBroadbandActivity with them as Intent extras. The caller's Handler reaches that activity
 * through the activity's static callback field. Malformed JSON is reported on the Handler as 1014
 * and a non-numeric cost as 1028. Null arguments return at once and send no message.
 */
package com.qualatec.securitypay.cupay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.ui.UnicomBroadbandActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CUBroadbandPayer {
	/**
	 * Each field is overwritten on every pay call, so an instance shared between calls holds only
	 * the latest order's values.
	 */
	private String softcode = null;
	private String goodname = null;
	private String company = null;
	private String costmoney = null;
	private String goodsubid = null;
	private String gamename = null;
	private String softkey = null;
	private String servicephone = null;

	/**
	 * 
	 * @param callback
	 *            接入方的回调，，接收消息
	 */
	public void pay(String order, Activity activity, Handler callback) {
		if (order == null || activity == null || callback == null) {
			return;
		}
		try {
			Log.d("CUBroadbandPayer.pay",
					"China Unicom Broadband payment being called.");

			JSONObject o = new JSONObject(order);
			softcode = o.getString("softcode");
			softkey = o.getString("softkey");
			servicephone = o.getString("servicephone");
			costmoney = o.getString("costmoney");
			
			// The cost is parsed as a float and truncated toward zero, so "12.9" becomes 12 and
			// "0.5" becomes 0; only this integer form goes into the bundle.
			int costmoney_int = (int)Float.parseFloat(costmoney);

			company = o.getString("company");
			goodname = o.getString("goodname");
			gamename = o.getString("gamename");
			goodsubid = o.getString("goodsubid");

			// The static field is set before startActivity, and a second pay call replaces the
			// Handler stored by an earlier one.
			UnicomBroadbandActivity.callback = callback;
			Intent intent = new Intent(activity, UnicomBroadbandActivity.class);
			Bundle bundle = new Bundle();
			bundle.putCharSequence("softcode", softcode);
			bundle.putCharSequence("goodname", goodname);
			bundle.putCharSequence("goodsubid", goodsubid);
			bundle.putCharSequence("company", company);
			bundle.putCharSequence("costmoney", costmoney_int+"");
			bundle.putCharSequence("gamename", gamename);
			bundle.putCharSequence("softkey", softkey);
			bundle.putCharSequence("servicephone", servicephone);

			intent.putExtras(bundle);
			activity.startActivity(intent);

		} catch (JSONException e) {
			e.printStackTrace();
			RequestHelper.sendMessage(callback, 1014,
					Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}catch (NumberFormatException e1) {	
			e1.printStackTrace();
			RequestHelper.sendMessage(callback, 1028,
					Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}
	}

}
