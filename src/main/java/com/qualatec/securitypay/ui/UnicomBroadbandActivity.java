/*
 * Launches an external payment activity found by class name and reports its outcome on the static
 * callback handler. onCreate copies eight string extras into a new intent, reads the request code
 * from a static field of another class in the same library, and starts the activity once.
 * onActivityResult matches that code, sends code 0 on success or 2000 with an error text
 * otherwise, and clears the in-process flag. Every start failure is reported as code 1031.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;

public class UnicomBroadbandActivity extends Activity {
    /**
     * Starts at -1 and is filled by reflection in onCreate; startActivityForResult with a negative
     * code returns no result, so the lookup must succeed before the start. Being static, it keeps
     * its value for later instances in the same process.
     */
    private static int SDK_DATA_REQ = -1;
    private String softcode = null;
    private String goodname = null;
    private String company = null;
    private String costmoney = null;
    private String goodsubid = null;
    private String gamename = null;
    private String softkey = null;
    private String servicephone = null;

    // keeps the payment activity from being started twice
    private static boolean isInProcess = false;

    /**
     * Must be set before launching; a null handler at result time makes onActivityResult return
     * without sending anything.
     */
    public static Handler callback = null;

    private final static String TAG = "UnicomBroadbandActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG + ".onActivityResult", "enter");

        if (requestCode == SDK_DATA_REQ) {
            Log.d(TAG + ".onActivityResult", "requestCode is:" + SDK_DATA_REQ);
            if (callback == null) {
                Log.d(TAG + ".onActivityResult", "callback handler is null.");
                return;
            }
            //返回结果为0则表示成功，为1则表示失败
            // 用户退出支付界面时没有返回数据，按失败处理
            int result = data == null ? 1 : data.getIntExtra("result", 1);
            if (result == 0) {
                // 支付成功
                Log.d(TAG+".onActivityResult", "pay successfuly");
                RequestHelper.sendMessage(callback, 0, Resource.getString(this, "tw_paying_success"));
                finish();
            }
            else{
                // With data, the error text is whatever errorstr holds and may be null; without
                // data the localized cancel text is used.
                String error = data == null ? Resource.getString(this, "tw_paying_cancel")
                        : data.getStringExtra("errorstr");
                Log.d(TAG + ".onActivityResult", "pay failed with error:" + error);
                RequestHelper.sendMessage(callback, 2000, error);
                finish();
            }
        }

        // Cleared for any request code, so the next launch can start a payment again.
        isInProcess = false;
        Log.d(TAG + ".onActivityResult", "return.");
        return;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is set back to portrait after every configuration change this activity
        // handles itself.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle data = this.getIntent().getExtras();
        softcode = data.getString("softcode");
        goodname = data.getString("goodname");
        company = data.getString("company");
        costmoney = data.getString("costmoney");
        goodsubid = data.getString("goodsubid");
        gamename = data.getString("gamename");
        softkey = data.getString("softkey");
        servicephone = data.getString("servicephone");
        try {
            Log.d("TAG.onCreate", "try to start China Unicom Broadband payment activity.");
            Class<?> classType = Class.forName("com.linktech.linksmspayment.LinkSMSMainActivity");
            Class<?> conClassType = Class.forName("com.linktech.linksmspayment.utiltools.ResourceTool");
            // get(null) reads a static field; a value that is not an Integer fails the cast and
            // lands in the final catch.
            SDK_DATA_REQ = (Integer) conClassType.getField("SDK_DATA_REQ").get(null);
            Intent newintent = new Intent(this, classType);
            Bundle extras = new Bundle();
            extras.putCharSequence("softcode", softcode);
            extras.putCharSequence("goodname", goodname);
            extras.putCharSequence("goodsubid", goodsubid);
            extras.putCharSequence("company", company);
            extras.putCharSequence("costmoney", costmoney);
            extras.putCharSequence("gamename", gamename);
            extras.putCharSequence("softkey", softkey);
            extras.putCharSequence("servicephone", servicephone);
            newintent.putExtras(extras);

            // Because the flag is static, a second launch while a payment is open finishes at
            // once, without starting another payment or sending a message.
            if(!isInProcess){
                isInProcess = true;
                Log.d(TAG + ".onCreate", "China Unicom Broadbadn payment is in process.");
                startActivityForResult(newintent, SDK_DATA_REQ);
            } else {
                finish();
            }

        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            RequestHelper.sendMessage(callback, 1031, e.getMessage());
            finish();
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
            RequestHelper.sendMessage(callback, 1031, e.getMessage());
            finish();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            RequestHelper.sendMessage(callback, 1031, e.getMessage());
            finish();
        }
        catch (Exception e) {
            e.printStackTrace();
            RequestHelper.sendMessage(callback, 1031, e.getMessage());
            finish();
        }
    }
}
