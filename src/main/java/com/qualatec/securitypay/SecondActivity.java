/*
 * Splash screen that reads a class name from the string resource tw_class_name and shows the
 * tw_secondactivity layout. Two seconds later it starts that class and finishes itself.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qualatec.common.Resource;

/**
 * 渠道的第二个闪屏：2000毫秒后打开"tw_class_name"指定的类
 */
public class SecondActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String calssname = Resource.getString(this, "tw_class_name");
		// If the named class cannot be loaded, the exception is printed and neither the layout nor
		// the hand-off is set up.
		try {
			final Class<?> c = Class.forName(calssname);
			setContentView(Resource.getLayout(this, "tw_secondactivity"));
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent in = new Intent(SecondActivity.this, c);
					startActivity(in);
					// finish removes the splash from the back stack, so Back does not return to
					// it.
					finish();
				}
			}, 2000);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
