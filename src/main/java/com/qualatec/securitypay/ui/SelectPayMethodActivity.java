/*
 * Shows the goods name, amount and available pay methods of an order, and starts the chosen
 * payment through PayHelper. onCreate builds the PayHelper from the order extra, then fills the
 * labels and the grid from it. A grid click either pays at once or, for PHONEPAY with no operators
 * configured, first opens SelectOperatorActivity and pays in onActivityResult once a phone number
 * comes back. Leaving by back reports cancel code 2000 through MobilePayerImpl.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.common.DeviceUtil;
import com.qualatec.common.RequestHelper;
import com.qualatec.common.Resource;
import com.qualatec.securitypay.MobilePayerImpl;
import com.qualatec.securitypay.MobilePayerImpl.PayMethodType;
import com.qualatec.securitypay.PayHelper;
import com.qualatec.securitypay.PaySettings;

public class SelectPayMethodActivity extends Activity {

	PayGridView lvPayMethods;
	boolean isVertical;
	PayHelper payHelper;

	private String phoneNumber = null;
	public final static int REQUEST_SELECT_OPERATOR_AND_PROVINCE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SELECT_OPERATOR_AND_PROVINCE:
			if (RESULT_OK == resultCode) {

				// Only a RESULT_OK return carries the number; backing out of the operator screen
				// ends here with no payment and no message.
				phoneNumber = data.getStringExtra("phoneNumber");

				payHelper.setOperatorAndProvince(phoneNumber);
				payHelper.pay(PayMethodType.PHONEPAY);
			}

			break;
		}

	}

	public void onBack(View v) {

		MobilePayerImpl.onPayCallback(2000, null );
		finish();
	}

	@Override
	public void onBackPressed() {

		// super finishes the activity first, and the cancel callback is sent after that.
		super.onBackPressed();
		MobilePayerImpl.onPayCallback(2000, null );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		isVertical = intent.getBooleanExtra("isVertical", true);

		// Rotation follows the sensor, but the layout variant is fixed by the isVertical extra.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (!isVertical) {
			this.setContentView(Resource.getLayout(this,
							"tw_selectpaymethod_hor"));
		} else {
			this.setContentView(Resource.getLayout(this,
							"tw_selectpaymethod_ver"));
		}

		String order = intent.getStringExtra("order");

		payHelper = new PayHelper(order, this, false);
		// If init fails, the screen stays up with the bare layout and has no pay methods or
		// listeners.
		if(!payHelper.init()){
			return;
		}
		
		TextView tvGoods = (TextView) this.findViewById(Resource.getId(
				this, "tvGoods"));
		String goodsName = payHelper.getGoodsName();
		if(goodsName == null) goodsName = "";
		tvGoods.setText(	
				Resource.getString(this, "tw_label_goodsname") + goodsName);

		TextView tvMoney = (TextView) this.findViewById(Resource.getId(
				this, "tvMoney"));
		String money = payHelper.getMoney();
		if(money==null) money = "";
		tvMoney.setText(	
				String.format(Resource.getString(this, "tw_label_money"), money));

		lvPayMethods = (PayGridView) this
				.findViewById(Resource.getId(this,
						"lvPayMethods"));
		PayMethodAdapter payMethodAdapter = new PayMethodAdapter(this,
				Resource.getLayout(this, "tw_paymethod_item"),
				payHelper.getPayMethodTypeList());
		lvPayMethods.setAdapter(payMethodAdapter);

		lvPayMethods.setOnItemClickListener(new PayMethodItemClickListener(this));
	}

	static class PayMethodItemClickListener implements OnItemClickListener {

		final SelectPayMethodActivity activity;

		PayMethodItemClickListener(SelectPayMethodActivity activity) {

			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PayMethodType payMethodType = (PayMethodType) activity.lvPayMethods
					.getItemAtPosition(position);
			switch (payMethodType) {
			case PHONEPAY:				
				try{
					String codes = PaySettings.getInstance().getOperators();
				
					// The SIM check comes before the operator check, so without a usable SIM code
					// 1027 is sent and no screen opens.
					if(!DeviceUtil.getSimState(activity)){
						RequestHelper.sendMessage(activity.payHelper.getCallback(), 1027, Resource.getString(activity, "tw_err_simcard"));
						break;
					}
				
					// An empty operator setting means the number must be asked for; the answer
					// arrives in onActivityResult under REQUEST_SELECT_OPERATOR_AND_PROVINCE.
					if(codes == null || codes.length() == 0){
						final Intent it = new Intent(activity,SelectOperatorActivity.class);
						it.putExtra("isVertical", activity.isVertical);
						activity.startActivityForResult(it,REQUEST_SELECT_OPERATOR_AND_PROVINCE);			
						
						
					}else{			
						activity.payHelper.pay(PayMethodType.PHONEPAY);
					}
				}catch(Exception ex){
					System.out.println(ex.toString());
					Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			case ALIPAY:
				activity.payHelper.pay(payMethodType);
				break;
				
			}
		}

	}

}
