/*
 * Pays through the com.unicom.dcLoader.Utils library, which is reached only by reflection, so an
 * absent library surfaces at run time as ClassNotFoundException and is reported as 1032. pay first
 * parses the JSON order. It then looks up the library's methods and its three result constants,
 * and wraps payResult in a dynamic proxy of the library's listener interface. Finally it calls
 * getInstances, init, setBaseInfo and pay in that order. Outcomes return through payResult, which
 * maps them onto the caller's Handler. Parsing errors give 1014 or 1028, and any reflection or
 * library failure gives 1032 with the exception message.
 */
package com.qualatec.securitypay.cupay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CUPayer {

	private static final String Tag = "CUPayer";

	/**
	 * These codes are static, so every instance shares them, and they all start at -1. They hold
	 * the library's values only after some pay call reaches the reflective reads; until then a
	 * retcode of -1 matches the success branch first.
	 */
	private static int SUCCESS_SMS = -1;
	private static int FAILED = -1;
	private static int CANCEL = -1;

	/**
	 * handler and activity are replaced on each pay call, so payResult always reports to the
	 * Handler given most recently.
	 */
	Handler handler;

	/**
	 * Fourteen-digit timestamp from year down to second; the current time in this form is the last
	 * string passed to the library's pay method.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

	Activity activity;

	public void pay(String order, Activity activity, Handler handler) {

		if (order == null || activity == null || handler == null) {
			return;
		}

		this.activity = activity;
		this.handler = handler;

		String gameName = "";
		String companyName = "";
		String cpServiceTel = "";
		String cpId = "";
		String appId = "";
		String buyName = "";
		String cuccCode = "";
		String cpCode = "";
		int buyMoney = 0;

		try {
			JSONObject o = new JSONObject(order);

			gameName = o.getString("gameName");
			companyName = o.getString("companyName");
			cpServiceTel = o.getString("cpServiceTel");
			cpId = o.getString("Chinaunicon_cpId");
			appId = o.getString("Chinaunicon_appId");
			buyName = o.getString("buyName");
			String buyMoney_s = o.getString("buyMoney");
			cuccCode = o.getString("cuccCode");
			cpCode = o.getString("cpCode");
			// The price is parsed after every key has been read, so a missing key reports 1014
			// before a bad number can report 1028; "6.99" truncates to 6.
			buyMoney = (int)Float.parseFloat(buyMoney_s);

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(Tag, e.getStackTrace().toString());
			RequestHelper.sendMessage(handler, 1014,
					Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
			
		}catch (NumberFormatException e1) {	
			e1.printStackTrace();
			RequestHelper.sendMessage(handler, 1028,
					Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}

		try {
			
			Class<?> utilsClass = Class.forName("com.unicom.dcLoader.Utils");
			
			Class<?> listenerClass = Class.forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");

			// 获取单例
			Method getInstancesMethod = utilsClass.getMethod("getInstances");

			/**
			 * 初始化
			 * 
			 * @param context
			 * @param appid
			 * @param cpcode
			 * @param cpid
			 * @param companyname
			 *            客户(公司)的全称
			 * @param companyphone
			 *            客户(公司)的联系电话
			 * @param gamename
			 *            游戏名称
			 * @param payeaseappid
			 * @param listener
			 */
			Method initMethod = utilsClass.getMethod("init", Context.class,
					String.class, String.class, String.class, String.class,
					String.class, String.class, String.class, listenerClass);

			// 设置基本信息
			Method setBaseInfoMethod = utilsClass.getMethod("setBaseInfo",
					Context.class, boolean.class, boolean.class, String.class);

			// 支付
			Method payMethod = utilsClass.getMethod("pay", Context.class,
					String.class, String.class, String.class, String.class,
					String.class, listenerClass);
			
			// get(null) reads the static fields; if one is not an Integer the cast fails and the
			// exception ends in the final catch as 1032.
			SUCCESS_SMS = (Integer)utilsClass.getField("SUCCESS_SMS").get(null);
			FAILED = (Integer)utilsClass.getField("FAILED").get(null);
			CANCEL = (Integer)utilsClass.getField("CANCEL")
					.get(null);
			
			
			// The proxy implements the listener interface at run time. Only a method named
			// PayResult with parameters (String, int, String) is forwarded to payResult and
			// answered with 1; every other call on the proxy returns -1.
			Object listener = Proxy.newProxyInstance(listenerClass
					.getClassLoader(), new Class[] { listenerClass },
					new InvocationHandler() {
						
						public Object invoke(Object proxy, Method method, Object[] params) {
							
							String methodName = method.getName();
							
							Class<?>[] parameterTypes = method.getParameterTypes();
							
							if (("PayResult".equals(methodName)) && (3 == parameterTypes.length)) {
								if ((String.class == parameterTypes[0]) && (int.class == parameterTypes[1])
									&& (String.class == parameterTypes[2])) {
									// The int argument arrives boxed in params and is unboxed by
									// this cast.
									payResult((String)params[0], (Integer)params[1], (String)params[2]);
									return 1;
								}
							} 
							
							return -1;
						}
						
					});

			Object utilsInstance = getInstancesMethod.invoke(null);
			// The same proxy object is given to both init and pay, and the eighth string argument
			// is passed empty.
			initMethod.invoke(utilsInstance,
					activity,
					appId,
					cpCode,
					cpId,
					companyName,
					cpServiceTel,
					gameName,
					"",
					listener);
			
			setBaseInfoMethod.invoke(utilsInstance,
					activity,
					false,
					true,
					"");
			
			// The amount is sent as the decimal string of the truncated integer, so a parsed 6
			// becomes "6".
			payMethod.invoke(utilsInstance,
					activity,
					cuccCode,
					"",
					buyName,
					buyMoney+"",
					format.format(new Date()),
					listener);

		} catch (ClassNotFoundException e) {
			// Every failure in the reflective block ends in one of these branches with code 1032,
			// including exceptions thrown by the library itself, which arrive wrapped in
			// InvocationTargetException.
			e.printStackTrace();
			RequestHelper.sendMessage(handler, 1032, e.getMessage());
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			RequestHelper.sendMessage(handler, 1032, e.getMessage());
			return;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			RequestHelper.sendMessage(handler, 1032, e.getMessage());
			return;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			RequestHelper.sendMessage(handler, 1032, e.getMessage());
			return;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			RequestHelper.sendMessage(handler, 1032, e.getMessage());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			RequestHelper.sendMessage(handler, 1032, e.getMessage());
			return;
		}

	}
	public void payResult(String paycode, int orderPayRetcode,
			String transcationId) {

		// Codes are tested in the order success, failed, cancel; a retcode matching none of them
		// sends nothing. A failure passes the transaction id as the message text.
		if (SUCCESS_SMS == orderPayRetcode) {

			RequestHelper.sendMessage(handler, 0, "支付成功");

		} else if (FAILED == orderPayRetcode) {

			RequestHelper.sendMessage(handler, 1000, transcationId);

		} else if (CANCEL == orderPayRetcode) {

			RequestHelper.sendMessage(handler, 2000, "支付取消");

		}

	}

}
