/*
 * Static entry points of the payment SDK. init loads the configuration and starts the operator
 * payers. pay creates an order and either opens SelectPayMethodActivity or pays directly through
 * PayHelper; the outcome returns through onPayCallback to the game's IPayCallback. State lives in
 * static fields and in the PaySettings singleton: its operator code picks the exit, more-games and
 * init paths, and its stored activity serves the no-UI flows. queryPayResult is separate: it sends
 * an encrypted query to the configured URL and reports the recorded pay status.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.Des;
import com.qualatec.common.ICCID;
import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.bean.TwPayConfig;
import com.qualatec.securitypay.cmpay.CMPayer;
import com.qualatec.securitypay.ctpay.CTPayer;
import com.qualatec.securitypay.mmpay.MMPayer;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobilePayer的实现
 */
public class MobilePayerImpl {

	/**
	 * 支付方式类型；无UI支付的channelId为其序号
	 */
	public enum PayMethodType {
		/**
		 * Declaration order matters because the no-UI pay looks a type up by ordinal; reordering
		 * or inserting constants changes what each channelId selects.
		 */
		ALIPAY, PHONEPAY, CMCC, MM, CUCC, CTCC, CMCARTOON, CUBROADBAND, MIGAME, CTESTORE, CUREADING;

		/** 显示名称，取自字符串资源 tw_paymethod_(小写名) */
		public String toString(Context context) {
			// Example: PHONEPAY reads the string resource tw_paymethod_phonepay, so every constant
			// needs a matching resource.
			return Resource.getString(context, "tw_paymethod_" + name().toLowerCase());
		}
	}

	/**
	 * 支付方式，对应配置中的paytype id
	 */
	public enum PayMethod {
		ALIPAY("100000"), MMPAY("100001"), CMPAY("100002"), CUPAY("100003"), CTPAY("100004"),
		CUPHONEPAY("100005"), CMCARTOONPAY("100006"), MIGAME("100007"), CTESTORE("100008"),
		CUREADING("100009");

		private final String id;

		PayMethod(String id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return id;
		}

		/** @return id对应的支付方式，未知id为null */
		public static PayMethod getEnum(String id) {
			// Matching is exact. An unknown id returns null, and a null id never matches because
			// equals is called on the constant's own id.
			for (PayMethod method : values()) {
				if (method.id.equals(id)) {
					return method;
				}
			}
			return null;
		}
	}

	/**
	 * Only one order is tracked at a time. Each newOrder replaces the callback and the number, so
	 * a result always goes to the most recent pay call and carries that call's number.
	 */
	private static IPayCallback payCallback;
	private static String orderNumber;
	private static final AtomicInteger orderSeq = new AtomicInteger();

	public static void init(Activity activity) {
		PaySettings settings = PaySettings.getInstance();
		settings.setContext(activity);
		// 先加载配置：PayHelper在类加载时读取一次配置
		InitPayService ips = new InitPayService();
		ips.setContext(activity);
		ips.initConfig();
		// The operator code held by PaySettings after the configuration loads decides which
		// operator SDKs start. Any other operator, or none, starts nothing here.
		if (isOperator(ICCID.OPERATOR.CHINAMOBILE)) {
			CMPayer.init(activity);
			MMPayer.init(activity);
		} else if (isOperator(ICCID.OPERATOR.CHINATELECOM)) {
			CTPayer.init(activity);
		}
	}

	private static boolean isOperator(ICCID.OPERATOR operator) {
		// Exact string comparison, so a null code, or "00" meaning all operators, matches no
		// single operator.
		return operator.getCode().equals(PaySettings.getInstance().getOperators());
	}

	public static String getChannelId() {
		TwPayConfig config = PaySettings.getInstance().getTwPayConfig();
		// Null until a configuration has been stored in PaySettings.
		return config == null ? null : config.getChannelsId();
	}

	public static String getGoodsFromGoodsId(String goodsId) {
		Goods goods = PayHelper.getGood(goodsId);
		return goods == null ? null : goods.getGoodsName();
	}

	/**
	 * @return 商品目录：goodsId、goodsName、price的json数组
	 */
	public static String loadCatalog() {
		// Always returns a JSON array string. With no configuration the result is "[]". A
		// JSONException ends the loop early and returns the items added so far.
		JSONArray catalog = new JSONArray();
		TwPayConfig config = PaySettings.getInstance().getTwPayConfig();
		if (config != null) {
			try {
				for (Goods goods : config.getGoodses()) {
					JSONObject item = new JSONObject();
					item.put("goodsId", goods.getGoodsId());
					item.put("goodsName", goods.getGoodsName());
					item.put("price", goods.getPrice());
					catalog.put(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return catalog.toString();
	}

	/** 新订单：payCode为商品ID，orderNumber为新的唯一订单号 */
	private static String newOrder(String goodsId, IPayCallback callback) {
		payCallback = callback;
		// Milliseconds followed by a three-digit sequence. Example: at time T the 1001st call
		// gives T followed by "001", since 1001 % 1000 = 1 and %03d pads it to three digits.
		orderNumber = System.currentTimeMillis()
				+ String.format("%03d", orderSeq.incrementAndGet() % 1000);
		JSONObject order = new JSONObject();
		try {
			order.put("payCode", goodsId);
			order.put("orderNumber", orderNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the JSON lacks that field but a string is still returned.
		return order.toString();
	}

	public static void pay(String goodsId, Activity activity, IPayCallback callback) {
		Intent intent = new Intent(activity, SelectPayMethodActivity.class);
		intent.putExtra("order", newOrder(goodsId, callback));
		// True only for portrait. Landscape or an undefined orientation gives false.
		intent.putExtra("isVertical", activity.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT);
		activity.startActivity(intent);
	}

	/**
	 * 无UI支付
	 * 
	 * @param channelId
	 *            PayMethodType的序号
	 */
	public static void pay(String goodsId, Activity activity, IPayCallback callback,
			int channelId) {
		PaySettings.getInstance().setContext(activity);
		PayHelper payHelper = new PayHelper(newOrder(goodsId, callback), activity, true);
		// When PayHelper.init returns false this method just returns; it sends no result itself.
		if (!payHelper.init()) {
			return;
		}
		PayMethodType[] types = PayMethodType.values();
		// channelId is a PayMethodType ordinal. Example: 1 is PHONEPAY, while -1 or 11 falls
		// outside the 11 types and reports 1003 with the not-supported text through PayHelper's
		// handler.
		if (channelId < 0 || channelId >= types.length) {
			RequestHelper.sendMessage(payHelper.getCallback(), 1003,
					Resource.getString(activity, "tw_err_paymethod_notsupport"));
			return;
		}
		payHelper.pay(types[channelId]);
	}

	/**
	 * 支付结果交给游戏的回调
	 */
	public static void onPayCallback(int code, String message) {
		// Before any pay call there is no callback, and the result is dropped.
		if (payCallback != null) {
			payCallback.onResult(code, message, orderNumber);
		}
	}

	/**
	 * 向服务器查询订单的支付结果(op 200302)
	 */
	public static void queryPayResult(Activity activity, String orderId,
			final IPayResultCallback callback) {
		// A missing configuration makes the first getter throw inside the try. The caller then
		// gets 1000 with the exception's message, and no request is sent.
		TwPayConfig config = PaySettings.getInstance().getTwPayConfig();
		String params;
		try {
			JSONObject query = new JSONObject();
			query.put("op", "200302");
			query.put("merchantId", config.getMerchantId());
			query.put("applicationId", config.getApplicationId());
			query.put("orderNumber", orderId);
			// The whole query JSON is encrypted with Des before sending, while the answer is
			// parsed as plain JSON.
			params = Des.encryption(query.toString());
		} catch (Exception e) {
			callback.onResult(1000, e.getMessage());
			return;
		}
		RequestHelper.sendRequest(activity, params, config.getUrl(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject result = new JSONObject(response);
							// Only resultCode "0000" counts as success and passes payStat on with
							// 0. Any other code, a body that is not JSON, or a missing key gives
							// 1000 with the raw response.
							if ("0000".equals(result.getString("resultCode"))) {
								callback.onResult(0, result.getString("payStat"));
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callback.onResult(1000, response);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						callback.onResult(1000, error.getMessage());
					}
				});
	}

	public static boolean twExitstate() {
		// Only CHINAMOBILE and CHINATELECOM have exit and more-games screens; ExitTest checks that
		// a CHINAUNICOM SIM gets false from both methods.
		return isOperator(ICCID.OPERATOR.CHINAMOBILE) || isOperator(ICCID.OPERATOR.CHINATELECOM);
	}

	public static boolean viewMoreGameststate() {
		return twExitstate();
	}

	public static void twExit(Activity activity) {
		// Dispatches by operator code. With no operator dialog, the activity finishes at once.
		if (isOperator(ICCID.OPERATOR.CHINAMOBILE)) {
			CMPayer.cmccExit(activity);
		} else if (isOperator(ICCID.OPERATOR.CHINATELECOM)) {
			CTPayer.ctccExit(activity);
		} else {
			activity.finish();
		}
	}

	public static void twExit(Activity activity, IExitCallback callback) {
		if (isOperator(ICCID.OPERATOR.CHINAMOBILE)) {
			CMPayer.cmccExit(activity, callback);
		} else if (isOperator(ICCID.OPERATOR.CHINATELECOM)) {
			CTPayer.ctccExit(activity, callback);
		} else {
			// With no operator dialog, the game is told at once that exit is confirmed, and no
			// dialog appears.
			callback.onConfirmExit();
		}
	}

	/**
	 * Goes to CMPayer whatever the configured operator is. ExitTest uses it on a plain activity
	 * after a CHINAMOBILE init.
	 */
	public static void cmccExit(Activity activity) {
		CMPayer.cmccExit(activity);
	}

	public static void cmccExit(Activity activity, IExitCallback callback) {
		CMPayer.cmccExit(activity, callback);
	}

	/**
	 * For any other operator nothing happens and no screen is started.
	 */
	public static void viewMoreGames(Context context) {
		if (isOperator(ICCID.OPERATOR.CHINAMOBILE)) {
			CMPayer.cmccViewMoreGames(context);
		} else if (isOperator(ICCID.OPERATOR.CHINATELECOM)) {
			CTPayer.ctccViewMoreGames(context);
		}
	}

	public static void cmccViewMoreGames(Context context) {
		CMPayer.cmccViewMoreGames(context);
	}

	public static boolean isCmccMusicEnabled() {
		return CMPayer.isCmccMusicEnabled();
	}

	/** 当前Activity供无UI界面使用 */
	public static void onResume(Activity activity) {
		// The latest resumed activity replaces any earlier one; onRestart below does the same.
		PaySettings.getInstance().setContext(activity);
	}

	public static void onRestart(Activity activity) {
		PaySettings.getInstance().setContext(activity);
	}

	public static void onDestroy(Activity activity) {
		// Cleared only when the destroyed activity is the stored one, so destroying an older
		// activity keeps a newer resumed one in place.
		if (PaySettings.getInstance().getContext() == activity) {
			PaySettings.getInstance().setContext(null);
		}
		// Runs for every destroyed activity, whether or not it was the stored one.
		stopSuspenstionService(activity);
	}

	public static void stopSuspenstionService(Activity activity) {
		activity.stopService(new Intent(activity, InitPayService.class));
	}

	// onPause、onStop、onNewIntent：本版本中没有需要转交的计费SDK
	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onNewIntent(Intent intent) {
	}
}
