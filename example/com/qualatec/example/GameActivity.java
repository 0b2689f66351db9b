/*
 * Drives the payment SDK from a sample game screen through MobilePayer's static calls. onCreate
 * initialises it and prints the channel id and the catalog, and onResume and onDestroy pass the
 * activity along. buy starts a payment whose callback stores the order number, and query asks for
 * the pay status of a given order.
 */
package com.qualatec.example;

import android.app.Activity;
import android.os.Bundle;

import com.qualatec.securitypay.IPayCallback;
import com.qualatec.securitypay.IPayResultCallback;
import com.qualatec.securitypay.MobilePayer;

/**
 * 示例游戏：初始化SDK，购买商品，查询订单（string tw_class_name 指向本类）
 */
public class GameActivity extends Activity {

	/** 最近一次支付的订单号 */
	public String lastOrderNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobilePayer.init(this);
		System.out.println("[game] channel id: " + MobilePayer.getChannelId());
		System.out.println("[game] catalog: " + MobilePayer.loadCatalog());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobilePayer.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// MobilePayer is told before super.onDestroy, while the activity is still valid. ExitTest
		// shows that this clears the stored activity only if it is this one, and always stops
		// InitPayService.
		MobilePayer.onDestroy(this);
		super.onDestroy();
	}

	/** 购买商品，支付结果打印出来 */
	public void buy(String goodsId) {
		System.out.println("[game] buy " + goodsId + " ("
				+ MobilePayer.getGoodsFromGoodsId(goodsId) + ")");
		MobilePayer.pay(goodsId, this, new IPayCallback() {
			@Override
			public void onResult(int resultCode, String message, String orderNumber) {
				// Stored so that query can use it later; GameRun's wait condition reads this field
				// to learn that the payment result has come back.
				lastOrderNumber = orderNumber;
				System.out.println("[game] pay result: code=" + resultCode + " message="
						+ message + " orderNumber=" + orderNumber);
			}
		});
	}

	/** 向服务器查询订单的支付结果 */
	public void query(String orderNumber) {
		MobilePayer.queryPayResult(this, orderNumber, new IPayResultCallback() {
			@Override
			public void onResult(int resultCode, String result) {
				System.out.println("[game] query " + orderNumber + ": code=" + resultCode
						+ " payStat=" + result);
			}
		});
	}
}
