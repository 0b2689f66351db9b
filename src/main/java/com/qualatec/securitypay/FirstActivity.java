/*
 * Splash screen that picks the next screen from the channel id given by InitPayService. A listed
 * id sets the tw_firstactivity layout and opens SecondActivity after 2000 ms. Any other id loads
 * the class named by the tw_class_name string resource, sets the tw_secondactivity layout and
 * opens that class after the same delay.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.qualatec.common.Resource;

public class FirstActivity extends Activity {

	/**
	 * 是否为渠道.true,表示是渠道,要自己做处理.false,表示不是渠道,使用我们默认的
	 */
	private boolean ischannel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 用来初始化一些数据的
		 */
		InitPayService ips = new InitPayService();
		ips.setContext(this);
		// The id must be non-null, because equals is called on it in the check below.
		String channelid = ips.getchannelid();
		// 这些渠道号跳转到SecondActivity
		if (channelid.equals("11")
				|| channelid.equals("14")
				|| channelid.equals("25")
				|| channelid.equals("35")
				|| channelid.equals("89")
				|| channelid.equals("500")
				|| channelid.equals("29")
		) {
			ischannel = true;
		}
		
		String calssname = Resource.getString(this, "tw_class_name");
		Log.i("calssname", calssname);
		try {
			if (!ischannel) {
				// Only this path opens the named class. If it is missing, no layout is set and no
				// redirect is scheduled.
				final Class<?> c = Class.forName(calssname);
				setContentView(Resource.getLayout(this, "tw_secondactivity"));
				// Finishing right after startActivity takes this screen off the back stack, so
				// Back cannot return to it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent in = new Intent(FirstActivity.this, c);
						startActivity(in);
						finish();
					}
				}, 2000);
			} else {
				setContentView(Resource.getLayout(this, "tw_firstactivity"));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent in = new Intent(FirstActivity.this, SecondActivity.class);
						startActivity(in);
						finish();
					}
				}, 2000);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

}
