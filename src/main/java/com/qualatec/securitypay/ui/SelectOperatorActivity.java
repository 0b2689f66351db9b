/*
 * Asks the user for a phone number and returns it to the caller as the phoneNumber extra, or, when
 * started with isNoUi, also starts the payment itself. onCreate reads orientation, order, type and
 * isNoUi from the intent and picks the matching layout. The pay button listener checks the number.
 * Back, by key or by the onBack view handler, goes through onCancel. In the isNoUi case a new
 * PayHelper built from order reports through its own callback.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.MobilePayerImpl.PayMethodType;
import com.qualatec.securitypay.PayHelper;
import com.qualatec.securitypay.PaySettings;

public class SelectOperatorActivity extends Activity {

	EditText txtPhoneNumber;
	Button btnPay;
	PayHelper payHelper;
	boolean isNoUi;
	String order;
	int payType;

	public void onBack(View v) {
		onCancel();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		boolean isVertical = intent.getBooleanExtra("isVertical", true);
		isNoUi = intent.getBooleanExtra("isNoUi", false);
		order = intent.getStringExtra("order");
		// With payType 0 no payment is started after a number is entered; of the nonzero values
		// only 2000 is acted on.
		payType = intent.getIntExtra("type", 0);
		if (!isVertical) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.setContentView(Resource.getLayout(this,
					"tw_selectoperator_hor"));
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.setContentView(Resource.getLayout(this,
					"tw_selectoperator_ver"));
		}

		btnPay = (Button) this.findViewById(Resource.getId(this, "btnPay"));
		btnPay.setOnClickListener(onClickListener);

		txtPhoneNumber = (EditText) this.findViewById(Resource.getId(this,
				"txtPhoneNumber"));
	}

	private OnClickListener onClickListener = new PayButtonClickListener(this);

	/**
	 * Static nested class that keeps an explicit activity reference and reads the activity's
	 * package-private fields directly.
	 */
	static class PayButtonClickListener implements OnClickListener {

		final SelectOperatorActivity activity;

		PayButtonClickListener(SelectOperatorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {

			if (activity.btnPay == v) {
				String phoneNumber = activity.txtPhoneNumber.getText()
						.toString().trim();
				// Fewer than 11 characters after trimming, e.g. a 10-digit entry, only moves focus
				// back to the field; nothing is returned.
				if (phoneNumber.length() < 11) {
					activity.txtPhoneNumber.requestFocus();
				} else {
					Intent data = new Intent();
					data.putExtra("phoneNumber", phoneNumber);
					activity.setResult(Activity.RESULT_OK, data);
					// finish only schedules teardown, so the payment steps below still run on this
					// instance after the result is set.
					activity.finish();
					if (activity.isNoUi) {
						activity.payHelper = new PayHelper(activity.order,
								PaySettings.getInstance().getContext(), true);
						// If init fails, the payment is dropped without any message.
						if(!activity.payHelper.init()){
							return;
						}
						activity.payHelper.setOperatorAndProvince(phoneNumber);
						if (activity.payType != 0) {
							switch (activity.payType) {
							case 2000:
								activity.payHelper.pay(PayMethodType.PHONEPAY);
								break;
							}
						}
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onCancel();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Without isNoUi the activity finishes with no result set, so the caller sees RESULT_CANCELED
	 * and does not pay.
	 */
	private void onCancel() {
		if (!isNoUi) {
			return; // 由支付方式界面打开时，返回该界面
		}
		payHelper = new PayHelper(order,
				PaySettings.getInstance().getContext(), true);
		if(!payHelper.init()){
			return;
		}
		RequestHelper
				.sendMessage(payHelper.getCallback(),
						2000,
						Resource.getString(this, "tw_paying_canceled"));
	}

}
