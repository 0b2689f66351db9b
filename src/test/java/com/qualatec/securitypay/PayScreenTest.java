/*
 * Covers payments that go through SelectPayMethodActivity. The game calls MobilePayer.pay with no
 * channel, and the test builds the screen from the started intent. It then taps a pay method in
 * the grid and waits for the callback and for PaymentServer's record. One PayResult serves all
 * payments of a test, so a test that pays again clears code first. Billing.paid is static and is
 * reset after each test, along with stopping the server.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.qualatec.common.Resource;
import com.qualatec.securitypay.MobilePayerImpl.PayMethodType;
import com.qualatec.securitypay.TestHost.PayResult;
import com.qualatec.securitypay.ui.SelectOperatorActivity;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.Billing;
import standin.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {
	private PaymentServer server;
	/**
	 * Shared by all payments of a test; await waits until code is no longer null.
	 */
	private final PayResult result = new PayResult();

	@Before
	public void startServer() {
		server = PaymentServer.start();
	}

	@After
	public void stop() {
		Billing.paid = false;
		server.stop();
	}

	/** The game calls pay; the host opens the screen the SDK asked for. */
	private SelectPayMethodActivity payScreen(Activity game, String goodsId) {
		MobilePayer.pay(goodsId, game, result);
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(SelectPayMethodActivity.class, intent).setup().get();
	}

	/** The player taps a pay method in the grid. */
	private static void choose(Activity screen, PayMethodType type) {
		GridView grid = screen.findViewById(Resource.getId(screen, "lvPayMethods"));
		for (int i = 0; i < grid.getCount(); i++) {
			// Grid items are PayMethodType constants, so comparing by identity is enough.
			if (grid.getItemAtPosition(i) == type) {
				// The item's view comes from the adapter because performItemClick needs one;
				// position and id are both i.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		throw new AssertionError(type + " is not offered");
	}

	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(Resource.getId(screen, id))).getText().toString();
	}

	private void awaitRecord(String payStat) throws Exception {
		result.await();
		// The server's record arrives after the callback, so the test polls for its stat before
		// comparing.
		TestHost.waitFor(() -> server.payStat(result.orderNumber) != null);
		assertEquals(payStat, server.payStat(result.orderNumber));
	}

	@Test
	public void phonePayChargesTheSimsOperatorAndRecordsTheResult() throws Exception {
		SelectPayMethodActivity screen = payScreen(TestHost.initChinaMobile(), "001");
		assertTrue(text(screen, "tvGoods").contains("金币100"));
		// The screen shows goods 001's name and its price of 2 from the catalog.
		assertTrue(text(screen, "tvMoney").contains("2"));
		choose(screen, PayMethodType.PHONEPAY);
		awaitRecord("2000");
		assertEquals(2000, (int) result.code);
		// PHONEPAY on this SIM is recorded under pay type 100002, the same pay type the CMCC
		// channel records.
		assertEquals("100002", server.record(result.orderNumber).getString("payTypeId"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPaidChargeIsReportedAsZero() throws Exception {
		// Billing now answers paid, which the callback gives as 0 and the record as "0000".
		Billing.paid = true;
		choose(payScreen(TestHost.initChinaMobile(), "001"), PayMethodType.PHONEPAY);
		awaitRecord("0000");
		assertEquals(0, (int) result.code);
	}

	@Test
	public void alipayGoesThroughTheServersOrderToTheAlipayClient() throws Exception {
		choose(payScreen(TestHost.initChinaMobile(), "002"), PayMethodType.ALIPAY);
		awaitRecord("2000");
		// The client's cancel message reaches the game unchanged, and the record names pay type
		// 100000.
		assertEquals("用户取消", result.message);
		assertEquals("100000", server.record(result.orderNumber).getString("payTypeId"));
	}

	@Test
	public void refusalsReachTheGame() {
		Activity game = TestHost.initChinaMobile();
		// An unknown goods id is refused with 1001 and the invalid-goods resource string.
		payScreen(game, "999");
		result.await();
		assertEquals(1001, (int) result.code);
		assertEquals(Resource.getString(game, "tw_err_pay_invalidgood"), result.message);

		result.code = null;
		// onBack answers 2000 synchronously, so no await is needed before the check.
		payScreen(game, "001").onBack(null);
		assertEquals(2000, (int) result.code);

		result.code = null;
		SelectPayMethodActivity screen = payScreen(game, "001");
		// The SIM is removed after the screen has opened, so choosing PHONEPAY then gives 1027.
		TestHost.sim(null, "");
		choose(screen, PayMethodType.PHONEPAY);
		result.await();
		assertEquals(1027, (int) result.code);
	}

	@Test
	public void anUnknownOperatorIsTakenFromThePhoneNumber() throws Exception {
		TestHost.sim("89014103211118510720", "31000");
		SelectPayMethodActivity screen = payScreen(TestHost.initGame(), "001");
		choose(screen, PayMethodType.PHONEPAY);
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();

		// back returns to the pay screen
		SelectOperatorActivity operator = Robolectric.buildActivity(SelectOperatorActivity.class,
				asked.intent).setup().get();
		// Backing out of the operator screen only returns to the pay screen; the game gets no
		// result.
		operator.onBack(null);
		assertTrue(operator.isFinishing());
		TestHost.idle(100);
		assertNull(result.code);

		operator = Robolectric.buildActivity(SelectOperatorActivity.class, asked.intent).setup().get();
		EditText number = operator.findViewById(Resource.getId(operator, "txtPhoneNumber"));
		Button pay = operator.findViewById(Resource.getId(operator, "btnPay"));
		// A ten-digit number is rejected: the screen stays open and focus goes back to the number
		// field.
		number.setText("1301234567");
		pay.performClick();
		assertFalse(operator.isFinishing());
		assertTrue(number.hasFocus());

		number.setText("13012345678");
		pay.performClick();
		assertTrue(operator.isFinishing());
		// Passes the operator screen's result back to the pay screen, which charges through pay
		// type 100003 and takes province 31 from the number.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
				shadowOf(operator).getResultIntent());
		awaitRecord("2000");
		assertEquals("100003", server.record(result.orderNumber).getString("payTypeId"));
		assertEquals("31", PaySettings.getInstance().getProvince());
	}
}
