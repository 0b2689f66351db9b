/*
 * Wraps the GameInterface billing SDK. The static helpers reach GameInterface through reflection
 * by class and method name and report failure as false or a printed stack trace instead of
 * throwing, and the exit helpers call initializeApp(Activity) before exit. The instance method pay
 * calls GameInterface directly: it stores the caller's Activity and Handler in fields and starts
 * billing with payCallback. CMPayerPayCallback later reads callHandler from this object to send
 * the outcome, so results go to whichever handler the latest pay call stored.
 */
package com.qualatec.securitypay.cmpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.IExitCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动游戏基地计费SDK的支付封装
 */
public class CMPayer {
	Activity activity;
	Handler callHandler;

	/**
	 * Bound to this instance, so it reports through the callHandler field as it stands when a
	 * result arrives.
	 */
	final GameInterface.IPayCallback payCallback = new CMPayerPayCallback(this);
	
	
		
	/**
	 * 通过反射调用计费SDK提供的退出界面
	 * 
	 * <ul>
	 * <li>调用失败时直接结束activity</li>
	 * </ul>
	 * 
	 * @param activity
	 *            activity
	 * 
	 * 注意：该方法仅限于移动MM反射调用；
	 */
	public static boolean cmccExit(final Activity activity) {
		boolean result = false;
		try {
			Class<?> gameInterface = Class
					.forName("cn.cmgame.billing.api.GameInterface");
			Method initializeApp = gameInterface.getMethod("initializeApp",
					new Class[] { Activity.class });// activity必须是真正的Activity，不能是ApplicationContext
			// Method.invoke ignores its first argument for static methods, so passing the Class
			// object works.
			initializeApp.invoke(gameInterface, new Object[] { activity });

			Method exit = gameInterface.getMethod("exit",
					new Class[] { Context.class });

			exit.invoke(gameInterface, new Object[] { activity });
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing SDK class or an exception thrown inside the SDK,
			// closes the activity so the exit request still takes effect.
			activity.finish();
			result = false;
		}
		return result;
	}
	
	
	/**
	 * 初始化SDK
	 * 
	 * <ul>
	 * <li>只需初始化一次</li>
	 * <ul>
	 * 
	 * @param activity
	 * 
	 * @return
	 */
	public static boolean init(Activity activity) {
		boolean result = false;
		try {
			Class<?> gameInterface = Class.forName("cn.cmgame.billing.api.GameInterface");
			if (gameInterface != null) {
				Method initializeApp = gameInterface.getMethod("initializeApp",
						new Class[] { Activity.class, String.class, String.class ,String.class});
				initializeApp.invoke(gameInterface, new Object[] { activity,null,
						"示例科技公司", "4000000000" });
				Log.e("MobilePayer","calling GameIterface.initializeApp.");
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	private static final String TAG = "CMPayer";

	/**
	 * 在点击退出按钮的时候调用该方法，注意：参数c必须是Activity
	 * 
	 * @return
	 */
	public static boolean cmccExit(Activity c,
			final IExitCallback callback) {
		boolean result = false;
		try {
			Class<?> gameInterface = Class
					.forName("cn.cmgame.billing.api.GameInterface");
			Class<?> callbackClass = Class
					.forName("cn.cmgame.billing.api.GameInterface$GameExitCallback");

			Method initializeApp = gameInterface.getMethod("initializeApp",
					new Class[] { Activity.class });// activity必须是真正的Activity，不能是ApplicationContext
			initializeApp.invoke(gameInterface, new Object[] { c });

			Method exit = gameInterface.getMethod("exit",
					new Class[] { Context.class, callbackClass });
		 
			// A dynamic Proxy stands in for the SDK's GameExitCallback and forwards onConfirmExit
			// and onCancelExit to the caller's IExitCallback.
			exit
					.invoke(gameInterface,
							new Object[] {
									c,
									Proxy.newProxyInstance(
											callbackClass.getClassLoader(),
											new Class[] { callbackClass },
											new InvocationHandler() {
												public Object invoke(Object proxy,
														Method method,
														Object[] args)
														throws Throwable {
													int result = -1;
													String methodname = method
															.getName();
													Class<?>[] paramTypes = method
															.getParameterTypes();

													// Matching needs both the name and zero parameters;
													// any other method called on the proxy returns -1
													// and never reaches the callback.
													if ("onConfirmExit"
															.equals(methodname)
															&& (paramTypes.length == 0)) {
														// 确认退出
														callback.onConfirmExit();
														result = 1;
													} else if ("onCancelExit"
															.equals(methodname)
															&& (paramTypes.length == 0)) {
														// 取消退出
														callback.onCancelExit();
														result = 1;
													}
													return result;
												}

											}) });
			// true only means exit was invoked, and the user's choice is reported through the
			// callback. Unlike the one-argument overload, a failure here leaves the activity
			// running.
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 计费SDK提供了游戏的“更多游戏”功能，游戏开发商可以在游戏菜单里实现“更多游戏” 的选项，用来调用计费SDK提供的更多游戏界面。
	 * 注意：该方法仅限于移动MM反射调用；
	 */
	public static void cmccViewMoreGames(Context c) {
		try {
			Class<?> gameInterface = Class
					.forName("cn.cmgame.billing.api.GameInterface");
			if (gameInterface != null) {
				Method viewMoreGames = gameInterface.getMethod("viewMoreGames",
						new Class[] { Context.class });
				viewMoreGames.invoke(gameInterface, new Object[] { c });
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 游戏的音乐是否打开了,此方法由SDK确定音乐播放状态；
	public static boolean isCmccMusicEnabled() {
		boolean result = false;
		try {
			Class<?> gameInterface = Class
					.forName("cn.cmgame.billing.api.GameInterface");
			if (gameInterface != null) {
				Method isMusicEnabled = gameInterface.getMethod("isMusicEnabled",
						new Class[] {});
				// A null from the SDK makes the unboxing throw, which is caught and becomes false,
				// as does any lookup failure.
				result = (Boolean) isMusicEnabled.invoke(gameInterface,
						new Object[] {});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 
	 * @param jsonString 支付内容的json表述
	 * @param activity 调用支付的Activity
	 * @param callHandler 传递消息的Handler,由本方法调用者提供
	 */
	public void pay(String jsonString, Activity activity, final Handler callHandler){
		// If any argument is null the method returns at once without sending anything to the
		// handler.
		if(jsonString==null|activity==null|callHandler==null){
			return;
		}
		this.activity=activity;
		// Must be set before doBilling, since CMPayerPayCallback reads callHandler from this
		// object when the result comes back.
		this.callHandler=callHandler;
		
		// 1. 分析信息
		String cmccCode = null;
		String isRepeat = null;
		try {
			JSONObject cmccInfo = new JSONObject(jsonString);
			cmccCode = cmccInfo.getString("cmccCode");
			isRepeat = cmccInfo.getString("isRepeat");
			
		} catch (JSONException e) {
			// Both cmccCode and isRepeat are required; a missing key lands here and sends code
			// 1014 with a localized text from Resource.
			RequestHelper.sendMessage(callHandler, 1014, Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}

		// 2.判断是否重复购买
		try {
			boolean isRun = false;
			// Only the exact text "false" marks a one-time item; for it getActivateFlag is
			// checked, and a true answer is reported as success with code 0 without billing again.
			// Any other text, such as "true" or "False", is treated as repeatable and sets isRun
			// to true.
			if (isRepeat.equals("false")) {
				isRun = GameInterface.getActivateFlag(cmccCode);
				if (isRun) {
					Log.d(TAG, "重复购买道具：["+cmccCode+"]");
					RequestHelper.sendMessage(callHandler, 0, null);
					return;
				} else {
					Log.d(TAG, "硬计费点："+cmccCode);
				}
			} else {
				// 可重复购买的道具
				isRun = true;
			}
			Log.d("CMPayer.pay", "cmccCode: " + cmccCode);
			// isRun is the third argument: false for a one-time item not yet activated, true for a
			// repeatable one. The outcome is delivered to payCallback.
			GameInterface.doBilling(activity, true, isRun, cmccCode, null,
					payCallback);
		} catch (Exception e) {
			e.printStackTrace();
			// Code 1000, with the exception's cause and message in the text.
			RequestHelper.sendMessage(callHandler, 1000, "调用移动游戏基地SDK异常, cause:" + e.getCause() + " message:" + e.getMessage());     
		}
	}
}
