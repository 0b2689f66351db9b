/*
 * Starts a payment through an external pay SDK reached only by reflection, and reports the outcome
 * to an Android Handler as a numeric code plus text via RequestHelper.sendMessage. pay reads
 * feeCode from the JSON request, stores the handler, reads two key-name constants from the SDK
 * class, builds a dynamic proxy for the SDK's listener interface and invokes the SDK's static pay
 * method. The proxy routes the listener's success, cancel and failure calls back into this
 * instance, so those methods depend on the handler and description key that pay stored, and pay
 * must run first. Static helpers initialise the SDK, run its exit flow and open its more-games
 * page.
 */
package com.qualatec.securitypay.ctpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.IExitCallback;
import com.qualatec.securitypay.PaySettings;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CTPayer {
	private static final String TAG = "CTPayer";
	/**
	 * Set by each pay call and read by the three result methods, so one instance follows only the
	 * most recent payment.
	 */
	private Handler callback;
	/**
	 * Filled from static fields of the SDK class during pay; until then they are null.
	 */
	String PAY_PARAMS_KEY_TOOLS_ALIAS = null;
	String PAY_PARAMS_KEY_TOOLS_DESC = null;

	public void pay(final String data, final Activity activity,
			final Handler handler) {
		// Missing input returns silently, and no message reaches the handler.
		if (null == data || null == activity || null == handler) {
			return;
		}

		callback = handler;

		String feeCode;
		// Malformed JSON or a missing feeCode is reported as code 1014 with a localized message,
		// and the SDK is never called.
		try {
			JSONObject jsonData = new JSONObject(data);
			feeCode = jsonData.getString("feeCode");
		} catch (JSONException e) {
			RequestHelper.sendMessage(handler, 1014,
					Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}

		try {
			// When the request comes from SelectPayMethodActivity, that screen is closed first;
			// otherwise the caller's activity is kept in PaySettings.
			if (activity instanceof SelectPayMethodActivity) {
				activity.finish();
			} else {
				PaySettings.getInstance().setContext(activity); // 保存Activity引用
			}

			// From here on, any reflection or SDK exception falls to the catch below and is
			// reported as code 1029.
			Class<?> egamePayClass = Class.forName("cn.egame.terminal.paysdk.EgamePay");
			PAY_PARAMS_KEY_TOOLS_DESC = (String) egamePayClass.getField(
					"PAY_PARAMS_KEY_TOOLS_DESC").get(null);

			Class<?> listenerClass = Class.forName("cn.egame.terminal.paysdk.EgamePayListener");
			// 通过动态代理实现 EgamePayListener，将回调转发给本对象
			Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
					new Class[] { listenerClass }, new InvocationHandler() {
						// Dispatches on both the method name and the exact parameter types, so
						// only paySuccess(Map), payCancel(Map) and payFailed(Map, int) are
						// forwarded. They return 1, and every other call returns -1. For a void
						// interface method, the proxy discards that value.
						@Override
						public Object invoke(Object proxy, Method method,
								Object[] args) throws Throwable {
							String methodName = method.getName();
							Class<?>[] paramTypes = method.getParameterTypes();
							if ("paySuccess".equals(methodName) && 1 == paramTypes.length) {
								Class<?> cls = paramTypes[0];
								if (Map.class == cls) {
									CTPayer.this.paySuccess((Map<String, String>) args[0]);
									return 1;
								}
							}
							if ("payCancel".equals(methodName) && 1 == paramTypes.length) {
								Class<?> cls = paramTypes[0];
								if (Map.class == cls) {
									CTPayer.this.payCancel((Map<String, String>) args[0]);
									return 1;
								}
							}
							if ("payFailed".equals(methodName) && 2 == paramTypes.length) {
								Class<?> cls = paramTypes[0];
								// The int argument arrives boxed as an Integer, and the cast
								// unboxes it for payFailed.
								if (Map.class == cls && int.class == paramTypes[1]) {
									CTPayer.this.payFailed((Map<String, String>) args[0],
											(Integer) args[1]);
									return 1;
								}
							}
							return -1;
						}
					});

			if (null != egamePayClass) {
				PAY_PARAMS_KEY_TOOLS_ALIAS = (String) egamePayClass.getField(
						"PAY_PARAMS_KEY_TOOLS_ALIAS").get(null);
				Map<String, String> payMap = new HashMap<String, String>();
				// The SDK receives a one-entry map keyed by its own alias constant, for example
				// {aliasKey: feeCode}.
				payMap.put(PAY_PARAMS_KEY_TOOLS_ALIAS, feeCode);
				// The SDK pay method is static, so the egamePayClass target passed to invoke is
				// ignored.
				egamePayClass.getMethod("pay", Context.class, Map.class, listenerClass).invoke(egamePayClass,
						activity, payMap, listener);
			} else {
				throw new Exception(
						"relection failed for: cn.egame.terminal.paysdk.EgamePay");
			}
		} catch (Exception e) {
			// The exception's own message becomes the text sent with code 1029.
			e.printStackTrace();
			RequestHelper.sendMessage(handler, 1029, e.getMessage());
		}
	}

	/**
	 * 计费取消回调
	 * 
	 * @param params
	 *            Map：计费回调中的参数，其中包含 PAY_PARAMS_KEY_TOOLS_DESC（计费结果描述）
	 */
	public void payCancel(Map<String, String> params) {
		// Code 2000 signals cancellation, and the text is the SDK-supplied description looked up
		// by the key read during pay.
		RequestHelper.sendMessage(callback, 2000,
				params.get(PAY_PARAMS_KEY_TOOLS_DESC));
	}

	/**
	 * 计费失败回调
	 * 
	 * @param params
	 *            Map：计费回调中的参数
	 * @param resultCode
	 *            int：计费结果返回码
	 */
	public void payFailed(Map<String, String> params, int resultCode) {
		// Maps SDK codes to this library's codes, several of them to the generic 1000, as is an
		// unlisted code. params is not read.
		switch (resultCode) {
			// For example, resultCode -203 is sent as 1019, -104 as the generic 1000, and an
			// unlisted -999 falls to default as 1000 with the text "计费失败：-999".
			case -100:
				Log.e("CTPayer.payFailed", "Activity对象为空");
				RequestHelper.sendMessage(callback, 1000,
						"Activity对象为空");
				break;
			case -101:
				Log.e("CTPayer.payFailed", "feeInfo.dat计费文件未找到或者数据读取异常");
				RequestHelper.sendMessage(callback,
						1015,
						"feeInfo.dat计费文件未找到或者数据读取异常");
				break;
			case -102:
				Log.e("CTPayer.payFailed", "无法读取当前应用信息");
				RequestHelper.sendMessage(callback,
						1016, "无法读取当前应用信息");
				break;
			case -103:
				Log.e("CTPayer.payFailed", "应用校验失败，申报信息和当前产品不一致");
				RequestHelper.sendMessage(callback,
						1017,
						"应用校验失败，申报信息和当前产品不一致");
				break;
			case -104:
				Log.e("CTPayer.payFailed", "非电信用户");
				RequestHelper.sendMessage(callback, 1000,
						"非电信用户");
				break;
			case -105:
				Log.e("CTPayer.payFailed", "道具别名错误");
				RequestHelper.sendMessage(callback, 1000,
						"道具别名错误");
				break;
			case -200:
				Log.e("CTPayer.payFailed", "初始化失败，无法进行计费");
				RequestHelper.sendMessage(callback, 1020,
						"初始化失败，无法进行计费");
				break;
			case -201:
				Log.e("CTPayer.payFailed", "计费回调对象为空");
				RequestHelper.sendMessage(callback, 1000,
						"计费回调对象为空");
				break;
			case -202:
				Log.e("CTPayer.payFailed", "计费道具别名错误");
				RequestHelper.sendMessage(callback,
						1018, "计费道具别名错误");
				break;
			case -203:
				Log.e("CTPayer.payFailed", "渠道ID数据异常");
				RequestHelper.sendMessage(callback,
						1019, "渠道ID数据异常");
				break;
			case -204:
				Log.e("CTPayer.payFailed", "SERVICE_CODE数据异常");
				RequestHelper
						.sendMessage(callback, 1021,
								"SERVICE_CODE数据异常");
				break;
			case -205:
				Log.e("CTPayer.payFailed", "自定义参数格式异常");
				RequestHelper.sendMessage(callback,
						1022, "自定义参数格式异常");
				break;
			case -206:
				Log.e("CTPayer.payFailed", "计费方法调用过快");
				RequestHelper.sendMessage(callback,
						1023, "计费方法调用过快");
				break;
			case -207:
				Log.e("CTPayer.payFailed", "计费短信发送失败");
				RequestHelper.sendMessage(callback,
						1024, "计费短信发送失败");
				break;
			default:
				Log.e("CTPayer.payFailed", "计费失败：" + resultCode);
				RequestHelper.sendMessage(callback, 1000, "计费失败：" + resultCode);
				break;
		}
	}

	/**
	 * 计费成功回调
	 * 
	 * @param params
	 *            Map：计费回调中的参数，其中包含 PAY_PARAMS_KEY_TOOLS_DESC（计费结果描述）
	 */
	public void paySuccess(Map<String, String> params) {
		// Code 0 signals success, and the SDK description is passed through as the message.
		RequestHelper.sendMessage(callback, 0,
				params.get(PAY_PARAMS_KEY_TOOLS_DESC));
	}

	/**
	 * Hands the decision to CheckTool.exit. Its exit callback finishes the given activity, and its
	 * cancel callback leaves it running.
	 */
	public static void ctccExit(final Activity activity) {
		CheckTool.exit(activity, new ExitCallBack() {
			public void exit() {
				activity.finish();
			}

			public void cancel() {
			}
		});
	}

	/**
	 * Forwards both outcomes to the caller's IExitCallback, so callback must be non-null by the
	 * time either one fires.
	 */
	public static void ctccExit(Activity activity, final IExitCallback callback) {
		CheckTool.exit(activity, new ExitCallBack() {
			public void exit() {
				callback.onConfirmExit();
			}

			public void cancel() {
				callback.onCancelExit();
			}
		});
	}

    /**
     * Calls the static CheckTool.more(Context) reflectively. A failure is only printed, and the
     * caller is not told.
     */
    public static void ctccViewMoreGames(Context context) {
        try {
            Class<?> checkToolClass = Class.forName("cn.play.dserv.CheckTool");
            if (null != checkToolClass) {
                checkToolClass.getMethod("more", Context.class).invoke(checkToolClass, context);
                Log.e("MobilePayer", "calling CT more");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the class lookup or the SDK init call throws; otherwise it returns
     * true.
     */
    public static boolean init(Activity activity) {
	boolean bRet = true;
	try {
	    Class<?> egamePayClass = Class.forName("cn.egame.terminal.paysdk.EgamePay");
	    if (null != egamePayClass) {
		egamePayClass.getMethod("init", Context.class).invoke(egamePayClass, activity);
		Log.e("MobilePayer", "calling CT init");
	    }
	} catch (Exception e) {
	    bRet = false;
	    e.printStackTrace();
	}
	return bRet;
    }
}
