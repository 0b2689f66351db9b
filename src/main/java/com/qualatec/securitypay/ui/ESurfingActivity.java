/*
 * Passes a payment request to an external payment activity loaded by class name, then turns that
 * activity's result into one message on the static callback handler. onCreate copies the incoming
 * extras into a new Bundle, adds a fresh request id and starts the activity for a result.
 * onActivityResult maps the returned resultCode to a code and a localized text, then finishes. The
 * caller must set callback before launching, since every outcome, including a failed start, is
 * reported only through it.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;

import java.util.UUID;

public class ESurfingActivity extends Activity {
    public final static String TAG = "ESurfingActivity";

    // eSurfing SDK data item name
    public final static String APPCHARGEID = "appcode";
    public final static String CHANNELID = "channelId";
    public final static String SCREENHORIZONTAL = "ScreenHorizontal";
    public final static String CHARGENAME = "chargeName";
    public final static String PRICETYPE = "priceType";
    public final static String PRICE = "price";
    public final static String REQUESTID = "requestId";

    public static Handler callback = null;

    // CTEStore API for pay sending sms result type:
    // SEND_PAY_SUCCESS：付款短信发送成功
    public final static int CTESTORE_SENDSUCCESS = 0;
    // SEND_PAY_TIMEOUT：付款短信发送超时
    public final static int CTESTORE_SENDTIMEOUT = 1;
    // SEND_PAY_SMSFAIL：付款短信发送失败
    public final static int CTESTORE_SENDFAILED = 2;
    // SEND_PAY_USERCANCEL：用户终止付款
    public final static int CTESTORE_USERCANCEL = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户退出支付界面时没有返回数据，按取消处理
        Bundle bd = data == null ? null : data.getExtras();
        // Bundle.getInt gives 0 when resultCode is missing from a non-null Bundle, and 0 counts as
        // CTESTORE_SENDSUCCESS.
        int result = bd == null ? CTESTORE_USERCANCEL : bd.getInt("resultCode");
        // Each branch sends one code: 0 on success, 2000 on cancel, 1026 on timeout, 1000 on
        // failure; a resultCode outside 0 to 3 sends nothing and leaves the activity open.
        if (result == CTESTORE_SENDSUCCESS) {
            Log.d(TAG + ".onActivityResult", "pay successfuly");
            RequestHelper.sendMessage(callback, 0,
                    Resource.getString(this, "tw_paying_success"));
            finish();
        }
        else if (CTESTORE_USERCANCEL == result) {
            Log.d(TAG + ".onActivityResult", "pay canceled");
            RequestHelper.sendMessage(callback, 2000,
                    Resource.getString(this, "tw_paying_cancel"));
            finish();
        }
        else if (CTESTORE_SENDTIMEOUT == result) {
            // resultCode=1， 短信发送超时。
            Log.d(TAG + ".onActivityResult", "pay send sms timeout");
            RequestHelper.sendMessage(callback, 1026,
                    Resource.getString(this, "tw_paying_timeout"));
            finish();
        }
        else if (CTESTORE_SENDFAILED == result) {
            // resultCode = 2 短信发送失败。
            Log.d(TAG+".onActivityResult", "pay send sms failed.");
            RequestHelper.sendMessage(callback, 1000,
                    Resource.getString(this, "tw_paying_failed"));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bd = this.getIntent().getExtras();
        String appChargeId = bd.getString(APPCHARGEID);
        String channel = bd.getString(CHANNELID);
        boolean oritationHor = bd.getBoolean(SCREENHORIZONTAL);
        String requestid = bd.getString(REQUESTID);
        String chargeName = bd.getString(CHARGENAME);
        int priceType = bd.getInt(PRICETYPE);
        String price = bd.getString(PRICE);

        try {
            // The order id is the first 16 of the 32 hex digits of a random UUID, e.g.
            // 123e4567-e89b-12d3-... becomes 123e4567e89b12d3, and it is the value put under
            // REQUESTID.
            String requestId = UUID.randomUUID().toString().replace("-", "").substring(0,16);
            Log.d(TAG, "order number: " + requestId);

            Log.d(TAG + ".onCreate", "try to start ESurfing payment activity.");
            // Because the class is loaded by name, a missing payment library only shows up at run
            // time as ClassNotFoundException, reported with code 1034.
            Class<?> classType = Class
                    .forName("com.estore.ui.CTEStoreSDKActivity");
            Intent newintent = new Intent(this, classType);
            Bundle data = new Bundle();
            data.putString(APPCHARGEID, appChargeId);
            data.putString(CHANNELID, channel);
            data.putBoolean(SCREENHORIZONTAL, oritationHor);
            data.putString(CHARGENAME, chargeName);
            data.putInt(PRICETYPE, priceType);
            data.putString(PRICE, price);
            data.putString(REQUESTID, requestId);
            newintent.putExtras(data);
            startActivityForResult(newintent, 0);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            RequestHelper.sendMessage(callback, 1034, e.getMessage());
            finish();
        }
        catch (Exception e) {
            e.printStackTrace();
            RequestHelper.sendMessage(callback, 1034, e.getMessage());
            finish();
        }
    }
}
