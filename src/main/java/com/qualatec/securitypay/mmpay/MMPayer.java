/*
 * Bridges a payment request to an SMS purchase SDK that is reached only through reflection, and
 * reports each outcome to a caller's Handler as a numeric message. init registers the app and
 * starts the SDK with a proxy listener that marks the SDK as initialized. pay parses appid, appkey
 * and paycode from JSON, then either orders at once or initializes first and orders from the
 * onInitFinish callback. The SDK's billing result reaches onBillingFinish, which maps it to a
 * message code. Both paths share static state: the app keys, the purchase instance, the current
 * listener and the cached result codes.
 */
package com.qualatec.securitypay.mmpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.InitPayService;
import com.qualatec.securitypay.PaySettings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MMPayer {
    /**
     * appid and appkey are set by init from InitPayService and overwritten by every pay call from
     * its JSON.
     */
    static String appid = null;
    static String appkey = null;
    static String paycode = null;
    /**
     * SDK purchase instance from the last pay call; onBillingFinish calls getReason on it.
     */
    static Object mPurchase = null;
    private static Object mInitPurchase = null;
    /**
     * Current listener proxy; init and pay each replace it, so the SDK gets whichever listener was
     * passed to it last.
     */
    static Object mListener = null;
    /**
     * Result codes start at -1, meaning not yet read; pay copies each one once from the
     * PurchaseCode class's public static field of the same name.
     */
    private static int ORDER_OK = -1;
	private static int ORDER_OK_TIMEOUT = -1;
	private static int BILL_CANCEL_FAIL = -1;
	private static int BILL_NOORDER = -1;
	private static int BILL_PAYCODE_ERR = -1;
	private static int BILL_PAYCODE_NULL = -1;
	private static int BILL_INVALID_SIGN = -1;
	private static int BILL_SMS_ERR = -1;
	
    /**
     * Returns false if any class, method or invocation fails, and true otherwise; init completion
     * is signalled later, through the listener, not by this return value.
     */
    public static boolean init(Activity activity) {
        try {
            final Class<?> SMSPurchaseClass = Class.forName("mm.sms.purchasesdk.SMSPurchase");
            final Class<?> listenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
            // The proxy only acts on onInitFinish(int), where it sets the shared init flag so that
            // a later pay can skip initialization.
            mListener = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class[] {listenerClass},
                    new InvocationHandler(){
						@Override
						public Object invoke(Object proxy, Method method,
								Object[] args) {
							String methodName = method.getName();
							Class<?>[] paramTypes = method.getParameterTypes();
							if ("onInitFinish".equals(methodName)) {
								if (1 == paramTypes.length && int.class == paramTypes[0]) {
									try {
										PaySettings.getInstance().setMmInit(true);
										return 1;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// Any other method, or a failed flag update, returns -1.
							return -1;
						}
                    });
        	if (SMSPurchaseClass != null) {
        		InitPayService payService =new InitPayService();
        		payService.setContext(activity);
        		payService.initConfig();
    			appid = payService.getAppId();
    			appkey = payService.getAppKey();
    			Log.e("MM-APPID", appid);
    			Method getInstance = SMSPurchaseClass.getMethod("getInstance");
                Method setAppInfo = SMSPurchaseClass.getMethod("setAppInfo", new Class[] {String.class, String.class, int.class});
        		mInitPurchase = getInstance.invoke(null);
        		// App info is set before smsInit, on the same instance returned by getInstance;
        		// the final argument passed is 1.
        		setAppInfo.invoke(mInitPurchase, appid, appkey, 1);
                Method smsInit = SMSPurchaseClass.getMethod("smsInit", new Class[] {Context.class, listenerClass});
        		smsInit.invoke(mInitPurchase, activity, mListener);
        		Log.e("MobilePayer", "calling mmInit.");
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	return false;
        }
        return true;
    }
    
    /**
     * Maps an SDK billing code to a Handler message: success or timeout sends 0, cancel sends
     * 2000, and known errors send 1009 to 1013 along with the SDK's reason text.
     */
    public void onBillingFinish(Handler handler, Method getReason, int code, HashMap arg2) {
    	try {
    		// The comparison uses the cached codes from pay; before they are read, all are -1, so
    		// a code of -1 would match ORDER_OK.
    		if (ORDER_OK == code || ORDER_OK_TIMEOUT == code) {
            	RequestHelper.sendMessage(handler, 0, null);
            } else {
            	if (BILL_CANCEL_FAIL == code) {
            		RequestHelper.sendMessage(handler, 2000, null);
            	} else if (BILL_NOORDER == code) {
            		RequestHelper.sendMessage(handler, 1009, (String)getReason.invoke(mPurchase, code));
            	} else if (BILL_PAYCODE_ERR == code) {
            		RequestHelper.sendMessage(handler, 1010, (String)getReason.invoke(mPurchase, code));
            	} else if (BILL_PAYCODE_NULL == code) {
            		RequestHelper.sendMessage(handler, 1011, (String)getReason.invoke(mPurchase, code));
            	} else if (BILL_INVALID_SIGN == code) {
            		RequestHelper.sendMessage(handler, 1012, (String)getReason.invoke(mPurchase, code));
            	} else if (BILL_SMS_ERR == code) {
            		RequestHelper.sendMessage(handler, 1013, (String)getReason.invoke(mPurchase, code));
            	} else {
            		// Any unlisted code falls back to 1000 with the reason text; for example, a
            		// code that matches none of the eight cached values ends up here.
            		RequestHelper.sendMessage(handler, 1000, (String)getReason.invoke(mPurchase, code));
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
			// A failing getReason call, or a reason that is not a String, is also reported as
			// 1000, with the exception message.
			RequestHelper.sendMessage(handler, 1000, e.getMessage());
		}
    }
    
    /**
     * With a null argument nothing is sent to the handler; otherwise every outcome is reported
     * through it as a message code.
     */
    public void pay(String payInfo, final Activity activity, final Handler handler) {
    	if (null == payInfo || null == activity || null == handler) {
    		return;
    	}
    	try {
    		// All three keys are required; a missing key or bad JSON sends 1014 with a localized
    		// text and stops before the SDK is touched.
    		JSONObject json = new JSONObject(payInfo);
    		appid = json.getString("appid");
    		appkey = json.getString("appkey");
    		paycode = json.getString("paycode");
    	} catch (JSONException e) {
    		RequestHelper.sendMessage(handler, 1014, Resource.getString(activity, "tw_err_pay_invalidpayinfo"));
    		return;
    	}
        try {
        	final Class<?> SMSPurchaseClass = Class.forName("mm.sms.purchasesdk.SMSPurchase");
        	final Class<?> listenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
        	final Class<?> purchaseCodeClass = Class.forName("mm.sms.purchasesdk.PurchaseCode");
        	
        	final Method getInstance = SMSPurchaseClass.getMethod("getInstance");
        	final Method smsOrder = SMSPurchaseClass.getMethod("smsOrder", new Class[] {Context.class, String.class, listenerClass});
        	final Method setAppInfo = SMSPurchaseClass.getMethod("setAppInfo", new Class[]{String.class, String.class, int.class});
        	final Method smsInit = SMSPurchaseClass.getMethod("smsInit", new Class[] {Context.class, listenerClass});
        	// Looked up here and passed into onBillingFinish through the listener, so that method
        	// never resolves it on its own.
        	final Method getReason = SMSPurchaseClass.getMethod("getReason", new Class[] {int.class});

        	// Each code is fetched only while it still holds the -1 sentinel, so the reflective
        	// field reads happen on the first successful pay.
        	if (-1 == ORDER_OK) {
        		Field fieldORDER_OK = purchaseCodeClass.getField("ORDER_OK");
    			ORDER_OK = (Integer) fieldORDER_OK.get(null);
    		}
        	if (-1 == ORDER_OK_TIMEOUT) {
        		Field fieldORDER_OK_TIMEOUT = purchaseCodeClass.getField("ORDER_OK_TIMEOUT");
        		ORDER_OK_TIMEOUT = (Integer) fieldORDER_OK_TIMEOUT.get(null);
    		}
        	if (-1 == BILL_CANCEL_FAIL) {
        		Field fieldBILL_CANCEL_FAIL = purchaseCodeClass.getField("BILL_CANCEL_FAIL");
        		BILL_CANCEL_FAIL = (Integer) fieldBILL_CANCEL_FAIL.get(null);
    		}
        	if (-1 == BILL_NOORDER) {
        		Field fieldBILL_NOORDER = purchaseCodeClass.getField("BILL_NOORDER");
        		BILL_NOORDER = (Integer) fieldBILL_NOORDER.get(null);
    		}
        	if (-1 == BILL_PAYCODE_ERR) {
        		Field fieldBILL_PAYCODE_ERR = purchaseCodeClass.getField("BILL_PAYCODE_ERR");
        		BILL_PAYCODE_ERR = (Integer) fieldBILL_PAYCODE_ERR.get(null);
    		}
        	if (-1 == BILL_PAYCODE_NULL) {
        		Field fieldBILL_PAYCODE_NULL = purchaseCodeClass.getField("BILL_PAYCODE_NULL");
        		BILL_PAYCODE_NULL = (Integer) fieldBILL_PAYCODE_NULL.get(null);
    		}
        	if (-1 == BILL_INVALID_SIGN) {
        		Field fieldBILL_INVALID_SIGN = purchaseCodeClass.getField("BILL_INVALID_SIGN");
        		BILL_INVALID_SIGN = (Integer) fieldBILL_INVALID_SIGN.get(null);
    		}
        	if (-1 == BILL_SMS_ERR) {
        		Field fieldBILL_SMS_ERR = purchaseCodeClass.getField("BILL_SMS_ERR");
        		BILL_SMS_ERR = (Integer) fieldBILL_SMS_ERR.get(null);
    		}

            // This listener routes onBillingFinish(int, HashMap) to the code mapping, and on
            // onInitFinish(int) it places the pending order before setting the init flag.
            mListener = Proxy.newProxyInstance(
            		listenerClass.getClassLoader(),
                    new Class[] {listenerClass},
                    new InvocationHandler(){
						@Override
						public Object invoke(Object proxy, Method method,
								Object[] args) {
							String methodName = method.getName();
							Class<?>[] paramTypes = method.getParameterTypes();
							if ("onBillingFinish".equals(methodName)) {
								if (2 == paramTypes.length && int.class == paramTypes[0] && HashMap.class == paramTypes[1]) {
									onBillingFinish(handler, getReason, (Integer)args[0], (HashMap)args[1]);
									return 1;
								}
							} else if ("onInitFinish".equals(methodName)) {
								if (1 == paramTypes.length && int.class == paramTypes[0]) {
									try {
										// The order is placed from inside the init callback,
										// because without an initialized SDK the order path in pay
										// is not taken.
										smsOrder.invoke(mPurchase, activity, paycode, mListener);
										PaySettings.getInstance().setMmInit(true);
										return 1;
									} catch (Exception e) {
										e.printStackTrace();
										// A failed order after init is reported as 1000 and leaves
										// the init flag unset.
										RequestHelper.sendMessage(handler, 1000, e.getMessage());
									}
								}
							}
							return -1;
						}
                    });
            mPurchase = getInstance.invoke(null);
            // Once init has completed, whether from init() or from an earlier pay, the order goes
            // out directly; otherwise it waits for onInitFinish.
            if (PaySettings.getInstance().isMmInit()) {
            	smsOrder.invoke(mPurchase, activity, paycode, mListener);
            } else {
            	try {
					setAppInfo.invoke(mPurchase, appid, appkey, 1);
					smsInit.invoke(mPurchase, activity, mListener);
				} catch (Exception e) {
					e.printStackTrace();
					// Only setup failures on this branch are reported as 1000; the order itself is
					// not attempted here.
					RequestHelper.sendMessage(handler, 1000, "初始化失败");
				}
            }
        } catch (ClassNotFoundException e) {
            // Every reflection or invocation failure in the main block, whatever its type, is
            // reported to the handler as 1033 with the exception message.
            e.printStackTrace();
            RequestHelper.sendMessage(handler, 1033, e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            RequestHelper.sendMessage(handler, 1033, e.getMessage());
        } catch (NoSuchFieldException e) {
			e.printStackTrace();
			RequestHelper.sendMessage(handler, 1033, e.getMessage());
		} catch (IllegalArgumentException e) {
            e.printStackTrace();
            RequestHelper.sendMessage(handler, 1033, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            RequestHelper.sendMessage(handler, 1033, e.getMessage());
        }
    }
}
