/*
 * Pays through the Alipay client in two steps. It checks that payInfo is JSON, encrypts it and
 * posts it to the configured server URL. The server's answer is then passed as the order string to
 * PayTask on a worker thread. The client's resultStatus becomes a code that
 * RequestHelper.sendMessage delivers to the caller's handler.
 */
package com.qualatec.securitypay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.Des;
import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.PaySettings;

import org.json.JSONObject;

/**
 * 支付宝支付：向服务器申请订单串(op 200001)，再交给支付宝客户端
 */
public class AliPayer {

	/**
	 * @param payInfo
	 *            支付信息json
	 * @param activity
	 *            调用支付的Activity
	 * @param handler
	 *            结果：0成功，2000取消，1000失败，1014支付信息无效
	 */
	public void pay(String payInfo, final Activity activity, final Handler handler) {
		String params;
		try {
			// Parsed only to reject text that is not a JSON object; the parsed object is discarded
			// and the original string is encrypted. An encryption failure also reports 1014.
			new JSONObject(payInfo);
			params = Des.encryption(payInfo);
		} catch (Exception e) {
			RequestHelper.sendMessage(handler, 1014,
					Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}
		RequestHelper.sendRequest(activity, params, PaySettings.getInstance()
				.getTwPayConfig().getUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String orderInfo) {
				// 支付宝客户端的调用是同步的，需在子线程中进行
				new Thread() {
					@Override
					public void run() {
						String result = new PayTask(activity).pay(orderInfo, true);
						// Status "9000" maps to 0 and "6001" maps to 2000. Any other status,
						// including a missing one read as "", gives 1000 with the memo text.
						String status = getValue(result, "resultStatus");
						if ("9000".equals(status)) {
							RequestHelper.sendMessage(handler, 0, null);
						} else if ("6001".equals(status)) {
							RequestHelper.sendMessage(handler, 2000, getValue(result, "memo"));
						} else {
							RequestHelper.sendMessage(handler, 1000, getValue(result, "memo"));
						}
					}
				}.start();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed server request reports 1000 with the error's message, and the client is
				// never called.
				RequestHelper.sendMessage(handler, 1000, error.getMessage());
			}
		});
	}

	/** 取结果串中 key={value} 的value */
	private static String getValue(String result, String key) {
		// Example: for resultStatus={9000};memo={} and key "memo", start lands just after "memo={"
		// and the value is "", up to the next "}". A key that is absent also gives "".
		String prefix = key + "={";
		int start = result.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		return result.substring(start, result.indexOf("}", start));
	}
}
