/*
 * Plays the host side of one full purchase under Robolectric against a local PaymentServer. It
 * fakes a SIM, lets the first splash hand over to GameActivity, buys goods "001" and picks phone
 * pay on the SDK's selection screen. It then waits until the server has recorded the order and
 * queries it. The server is stopped in finally, so a failing step still shuts it down.
 */
package com.qualatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.qualatec.common.Resource;
import com.qualatec.securitypay.FirstActivity;
import com.qualatec.securitypay.MobilePayerImpl.PayMethodType;
import com.qualatec.securitypay.TestHost;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.PaymentServer;

/**
 * The README's start: the host's part (launcher, device, player) around the example game.
 * Run with: mvn -q test -Dtest=GameRun
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

	@Test
	public void run() {
		PaymentServer server = PaymentServer.start();
		try {
			// a China Mobile SIM card in the device
			TestHost.sim(TestHost.CHINA_MOBILE_ICCID, "46000");

			// the launcher opens FirstActivity; its splash shows for 2 s
			Activity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
			System.out.println("[host] FirstActivity shown");
			// Once the looper's clock moves past the delay, the splash has started its next
			// activity. Robolectric only records that intent, so the test builds GameActivity from
			// it itself.
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("[host] FirstActivity finished: " + splash.isFinishing()
					+ ", asks for " + next.getComponent().getClassName());

			// Building from the recorded intent runs GameActivity.onCreate, which initialises the
			// SDK before anything is bought.
			GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
			TestHost.idle(500);

			// the player buys the first goods and chooses phone pay on the SDK's screen
			game.buy("001");
			// pay only starts SelectPayMethodActivity with an intent carrying the order JSON and
			// the orientation flag, so the test builds that screen from the recorded intent.
			Activity screen = Robolectric.buildActivity(SelectPayMethodActivity.class,
					shadowOf(game).getNextStartedActivity()).setup().get();
			System.out.println("[host] pay screen: " + text(screen, "tvGoods") + " "
					+ text(screen, "tvMoney"));
			GridView methods = screen.findViewById(Resource.getId(screen, "lvPayMethods"));
			// The grid's items are PayMethodType values. The one identical to PHONEPAY is clicked
			// with the adapter's view for its position, the same call a tap makes.
			for (int i = 0; i < methods.getCount(); i++) {
				if (methods.getItemAtPosition(i) == PayMethodType.PHONEPAY) {
					System.out.println("[host] the player chooses "
							+ PayMethodType.PHONEPAY.toString(screen));
					methods.performItemClick(methods.getAdapter().getView(i, null, methods), i, i);
				}
			}
			// Both parts must hold: the game callback has stored an order number, and the server
			// holds a pay status for that number. Only then does the query below have a record to
			// find.
			TestHost.waitFor(() -> game.lastOrderNumber != null
					&& server.payStat(game.lastOrderNumber) != null);

			game.query(game.lastOrderNumber);
			TestHost.idle(500);
		} finally {
			server.stop();
		}
	}

	/**
	 * Finds the view by its resource name through Resource. The view must be a TextView or the
	 * cast throws.
	 */
	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(Resource.getId(screen, id))).getText().toString();
	}
}
