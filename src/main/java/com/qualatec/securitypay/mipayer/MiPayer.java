/*
 * Pays through MiCommplatform in three stages. pay parses appId, appKey and productCode,
 * initializes the platform unless PaySettings reports it already done, and starts a login.
 * finishLoginProcess turns the login result into a message for the internal Handler. That Handler
 * starts the offline purchase on success or otherwise reports the login outcome. finishPayProcess
 * then maps the purchase result onto the caller's Handler. mActivity, mCallback and mProductCode
 * carry state between the stages, and each pay call overwrites them.
 */
package com.qualatec.securitypay.mipayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.PaySettings;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class MiPayer implements OnLoginProcessListener, OnPayProcessListener {
	private static final String TAG = "MiPayer";
	Activity mActivity = null;
	Handler mCallback = null;
	private String mOrder;
	String mProductCode = "";

	/**
	 * Login results become internal message codes: 0 maps to 30000, -104 to 50000, -103 to 60000,
	 * -18006 to 70000 and anything else to 40000. The work itself is left to the Handler.
	 */
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		switch (code) {
		case 0:// 登录成功
			handler.sendEmptyMessage(30000);
			break;
		case -104:
			handler.sendEmptyMessage(50000);
			break;
		case -103:
			handler.sendEmptyMessage(60000);
			break;
		case -18006:// 正在登陆
			handler.sendEmptyMessage(70000);
			break;
		default:
			handler.sendEmptyMessage(40000);
			break;

		}

	}

	/**
	 * new Handler() binds to the Looper of the thread that constructs this MiPayer, so the
	 * purchase and all login reports run on that thread. Constructing a MiPayer on a thread
	 * without a Looper throws.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30000:
				Log.i(TAG, "login MiGame success\r\nbegin to do in-app purchase");
				// 调用支付
				MiBuyInfoOffline miBuyInfoOffline = new MiBuyInfoOffline();
				// Each purchase gets a fresh random UUID as its order id, with the product code
				// stored by pay and a count of 1.
				miBuyInfoOffline.setCpOrderId(UUID.randomUUID().toString());
				miBuyInfoOffline.setProductCode(mProductCode);
				miBuyInfoOffline.setCount(1);
				// 开始支付
				MiCommplatform.getInstance().miUniPayOffline(mActivity,
						miBuyInfoOffline, MiPayer.this);

				break;
			case 40000:
				Log.e(TAG, "login MiGame failed");
				RequestHelper.sendMessage(mCallback, 1000,
						"login MiGame failed");
				break;
			// The two codes for logout outcomes only log them and report 1000, like every login
			// result other than success.
			case 50000:
				Log.e(TAG, "logout MiGame success");
				RequestHelper.sendMessage(mCallback, 1000,
						"logout MiGame success");
				break;
			case 60000:
				Log.e(TAG, "logout MiGame failed");
				RequestHelper.sendMessage(mCallback, 1000,
						"logout MiGame failed");
				break;
			case 70000:
				Log.e(TAG, "login is being processed");
				RequestHelper.sendMessage(mCallback, 1000,
						"login is being processed");
				break;

			default:
				Log.e(TAG, "login unkown error");
				RequestHelper.sendMessage(mCallback, 1000, "login unkown error");
				break;
			}
		}

	};

	/**
	 * 0 and -18005 both report 0, the latter with "repeated payment". -12 and -18004 report 2000.
	 * -18003, -18006, -102 and any unlisted code report 1000.
	 */
	public void finishPayProcess(int code) {
		if (code == 0) {
			// 支付成功
			RequestHelper.sendMessage(mCallback, 0, null);
		} else if(code == -12 || code == -18004) {
			RequestHelper.sendMessage(mCallback, 2000,
					"payment be canceled");
		} else if (code == -18003) {
			// 支付失败
			RequestHelper.sendMessage(mCallback, 1000,
					"payment failed");

		} else if (code == -18005) {
            //已经支付过了
			RequestHelper.sendMessage(mCallback, 0,
					"repeated payment");
		} else if (-18006 == code) {
			RequestHelper.sendMessage(mCallback, 1000,
                    "payment is being processed");
		} else if (code == -102) {
			RequestHelper.sendMessage(mCallback, 1000,
                    "login failed");
		} 
		else {
			// 未知错误
			RequestHelper.sendMessage(mCallback, 1000,
                    "unkown error");
			
		}

	}

	/**
	 * 支付
	 */
	public void pay(String order, Activity activity, Handler callback) {
		if(order == null || activity == null || callback == null){
			// The 1022 report goes through RequestHelper with the callback exactly as passed,
			// which in this branch may itself be null.
			RequestHelper.sendMessage(callback, 1022, "invalid input params, can not be null.");
			return;
		}
		
		this.mActivity = activity;
		this.mOrder = order;
		this.mCallback = callback;

		// 支付参数的配置
		String appId;
		String appKey;

		try {

			JSONObject o = new JSONObject(mOrder);

			appId = o.getString("appId");
			appKey = o.getString("appKey");
			// appId and appKey are required even when initialization is skipped, so a missing one
			// gives 1014 on every call.
			mProductCode = o.getString("productCode");

		} catch (JSONException e) {
			RequestHelper.sendMessage(callback, 1014,
					Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}

		try {
			// 初始化游戏
			if (!PaySettings.getInstance().isMiGameInit()) {
				Log.i(TAG, "begin to init MiGame...");
				MiAppInfo appInfo = new MiAppInfo();
				appInfo.setAppId(appId);
				appInfo.setAppKey(appKey);
				appInfo.setAppType(MiGameType.offline);
				// An orientation that is neither landscape nor portrait leaves the app info's
				// orientation unset.
				if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					appInfo.setOrientation(ScreenOrientation.horizontal);
				} else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					appInfo.setOrientation(ScreenOrientation.vertical);
				}

				MiCommplatform.Init(mActivity, appInfo);
				// The flag is set only after Init returns, so an Init that throws leaves it false,
				// reports 1033 and is retried on the next pay.
				PaySettings.getInstance().setMiGameInit(true);
			}

			// This object is the login listener, so the outcome arrives in finishLoginProcess and
			// the purchase starts only from the Handler's 30000 case.
			Log.i(TAG, "begin to login MiGame");

			// 登陆小米游戏
			MiCommplatform.getInstance().miLogin(mActivity, MiPayer.this);

		} catch (Exception e) {
			e.printStackTrace();
			RequestHelper.sendMessage(callback, 1033, e.getMessage());
		}

	}

}
