/*
 * Calls MobilePayer.pay with an explicit channel index, bypassing the pay-method screen. It checks
 * which pay type each channel records on PaymentServer, which outcome codes reach the game's
 * callback, and how queryPayResult answers for a stored order and for an unknown one. For channels
 * that need the player, payScreens builds each started activity by hand and passes results back
 * through Robolectric's shadows. A server runs for every test, and stopServer also resets
 * Billing.failure, which is static and would otherwise carry into later tests.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.qualatec.common.Resource;
import com.qualatec.securitypay.MobilePayerImpl.PayMethodType;
import com.qualatec.securitypay.TestHost.PayResult;
import com.qualatec.securitypay.ui.SelectOperatorActivity;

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
public class NoUiPayTest {
	private PaymentServer server;

	@Before
	public void startServer() {
		server = PaymentServer.start();
	}

	@After
	public void stopServer() {
		Billing.failure = 0;
		server.stop();
	}

	private static PayResult pay(Activity game, PayMethodType type) {
		// The channel argument is the enum's ordinal, so reordering PayMethodType changes which
		// channel each test reaches.
		return pay(game, type.ordinal());
	}

	private static PayResult pay(Activity game, int channelId) {
		PayResult result = new PayResult();
		MobilePayer.pay("001", game, result, channelId);
		// The callback arrives asynchronously; await idles the main looper for up to 20 s until
		// code is set.
		result.await();
		return result;
	}

	private String recordedPayType(PayResult result) throws Exception {
		// The record is uploaded after the callback, so the test polls for it before it reads
		// payTypeId.
		TestHost.waitFor(() -> server.record(result.orderNumber) != null);
		return server.record(result.orderNumber).getString("payTypeId");
	}

	/** The stand-in answered unpaid (2000), and the record names the pay type that was charged. */
	private void assertUnpaidThrough(String payTypeId, PayResult result) throws Exception {
		assertEquals(2000, (int) result.code);
		assertEquals(payTypeId, recordedPayType(result));
	}

	@Test
	public void eachChannelReachesItsBillingAndTheResultCanBeQueried() throws Exception {
		Activity game = TestHost.initChinaMobile();
		PayResult mm = pay(game, PayMethodType.MM);
		assertUnpaidThrough("100001", mm);
		PayResult miGame = pay(game, PayMethodType.MIGAME);
		assertUnpaidThrough("100007", miGame);
		PayResult cmcc = pay(game, PayMethodType.CMCC);
		assertUnpaidThrough("100002", cmcc);

		final String[] answer = new String[2];
		// A stored order answers code 0, with its stored stat 2000 as the result string.
		MobilePayer.queryPayResult(game, cmcc.orderNumber, (code, result) -> {
			answer[0] = String.valueOf(code);
			answer[1] = result;
		});
		TestHost.waitFor(() -> answer[0] != null);
		assertEquals("0", answer[0]);
		assertEquals("2000", answer[1]);

		answer[0] = null;
		// Order "1" was never placed, so the query answers 1000.
		MobilePayer.queryPayResult(game, "1", (code, result) -> answer[0] = String.valueOf(code));
		TestHost.waitFor(() -> answer[0] != null);
		assertEquals("1000", answer[0]);
	}

	/**
	 * The host opens the payer's screen, then the operator's screen, and hands its answer back; a
	 * player who backs out of the operator's screen leaves no answer.
	 */
	private static PayResult payThroughScreens(Activity game, PayMethodType type, boolean backOut)
			throws Exception {
		PayResult result = new PayResult();
		MobilePayer.pay("001", game, result, type.ordinal());
		// Lets the SDK start its payer screen before the test builds that screen from the started
		// intent.
		TestHost.idle(100);
		Activity payer = open(shadowOf(game).getNextStartedActivity());
		IntentForResult asked = shadowOf(payer).getNextStartedActivityForResult();
		// Backing out sends RESULT_CANCELED with no data; otherwise the operator screen is built
		// from the request and its result intent is passed back. In either case the payer screen
		// must finish.
		shadowOf(payer).receiveResult(asked.intent, backOut ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				backOut ? null : shadowOf(open(asked.intent)).getResultIntent());
		result.await();
		assertTrue(payer.isFinishing());
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		// Builds whatever activity class the intent names, so the test does not need to know the
		// payer's or the operator's classes; the cast is unchecked because the class comes from a
		// string.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName()), intent).setup().get();
	}

	@Test
	public void telecomAndBroadbandChannelsPayThroughTheirSdks() throws Exception {
		// A different SIM and a fresh init come before the CTCC and CTESTORE channels are tried.
		TestHost.sim("89860311111111111111", "46003");
		Activity game = TestHost.initGame();
		PayResult ctcc = pay(game, PayMethodType.CTCC);
		assertUnpaidThrough("100004", ctcc);
		// a failure code that the SDK's list does not name still ends the payment
		Billing.failure = -300;
		// With Billing.failure set to -300, the CTCC payment ends with 1000.
		assertEquals(1000, (int) pay(game, PayMethodType.CTCC).code);
		PayResult store = payThroughScreens(game, PayMethodType.CTESTORE, false);
		assertUnpaidThrough("100008", store);
		// Backing out of the store's screen reaches the game as 2000.
		assertEquals(2000, (int) payThroughScreens(game, PayMethodType.CTESTORE, true).code);

		TestHost.sim("89860111111111111111", "46001");
		// Init runs again so that the new SIM is read before the broadband channel is used.
		MobilePayer.init(game);
		PayResult broadband = payThroughScreens(game, PayMethodType.CUBROADBAND, false);
		assertUnpaidThrough("100005", broadband);
		assertEquals(2000, (int) payThroughScreens(game, PayMethodType.CUBROADBAND, true).code);
	}

	@Test
	public void aChannelThatCannotPayIsRefused() {
		Activity game = TestHost.initChinaMobile();
		// On this SIM, CUCC is refused with 1030 and an index one past the last channel with 1003;
		// with no SIM, CMCC gives 1027.
		assertEquals(1030, (int) pay(game, PayMethodType.CUCC).code);
		assertEquals(1003, (int) pay(game, PayMethodType.values().length).code);
		TestHost.sim(null, "");
		assertEquals(1027, (int) pay(game, PayMethodType.CMCC).code);
	}

	@Test
	public void phonePayAsksForTheNumberWhenTheOperatorIsUnknown() throws Exception {
		// This SIM's operator code leads PHONEPAY to start SelectOperatorActivity and ask for the
		// number.
		TestHost.sim("89014103211118510720", "31000");
		Activity game = TestHost.initGame();
		String province = PaySettings.getInstance().getProvince();
		PayResult result = new PayResult();
		MobilePayer.pay("001", game, result, PayMethodType.PHONEPAY.ordinal());
		TestHost.idle(100);
		Intent asked = shadowOf(game).getNextStartedActivity();
		// Backing out of the operator screen gives the game 2000, and nothing is recorded on the
		// server.
		Robolectric.buildActivity(SelectOperatorActivity.class, asked).setup().get().onBack(null);
		result.await();
		assertEquals(2000, (int) result.code);
		assertNull(server.record(result.orderNumber));

		// The same callback object is reused, so code is cleared for await to wait for the next
		// answer.
		result.code = null;
		SelectOperatorActivity operator = Robolectric.buildActivity(SelectOperatorActivity.class,
				asked).setup().get();
		// a number that the segment table does not hold gives no province
		((EditText) operator.findViewById(Resource.getId(operator, "txtPhoneNumber")))
				.setText("13000005678");
		operator.findViewById(Resource.getId(operator, "btnPay")).performClick();
		result.await();
		// The number is accepted even though it gives no province, and it is charged through pay
		// type 100003.
		assertUnpaidThrough("100003", result);
		assertEquals(province, PaySettings.getInstance().getProvince());
	}
}
