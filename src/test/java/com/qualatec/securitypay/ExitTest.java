/*
 * Checks MobilePayer's exit, more-games and lifecycle calls for different SIM operators. Operator
 * dialogs appear as Robolectric alert dialogs, and more-games opens MoreGamesActivity. CHINAMOBILE
 * and CHINATELECOM cards run the same dialog scenario. A CHINAUNICOM card confirms exit at once,
 * shows no dialog and starts nothing. The last test follows which activity PaySettings holds
 * across resume, restart and destroy, and that every destroy stops InitPayService.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.cmgame.billing.api.GameInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MoreGamesActivity;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	/** The game's exit callback: keeps what the player chose. */
	private static class Choice implements IExitCallback {
		String said;
		public void onConfirmExit() { said = "confirm"; }
		public void onCancelExit() { said = "cancel"; }
	}

	/**
	 * Presses a button on the most recent alert dialog, then idles 50 ms so the callback has run
	 * before the assertions.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestHost.idle(50);
	}

	private static void assertStarted(Class<?> screen, Activity from) {
		assertEquals(screen.getName(),
				shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** The operator's exit dialog through twExit, then the more-games screen through viewMoreGames. */
	private static void exitAndMoreGamesThroughTheOperatorsDialog(Activity game) {
		assertTrue(MobilePayer.twExitstate());
		assertTrue(MobilePayer.viewMoreGameststate());
		Choice choice = new Choice();
		// The dialog variant does not call back on its own: said stays null until a button is
		// clicked. Positive gives "confirm" and negative gives "cancel".
		MobilePayer.twExit(game, choice);
		assertNull(choice.said);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("confirm", choice.said);
		MobilePayer.twExit(game, choice);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", choice.said);
		// Without a callback, negative leaves the game running and positive finishes it.
		MobilePayer.twExit(game);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		MobilePayer.twExit(game);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		MobilePayer.viewMoreGames(game);
		assertStarted(MoreGamesActivity.class, game);
	}

	@Test
	public void chinaMobileExitsAndShowsMoreGamesThroughGameInterface() {
		exitAndMoreGamesThroughTheOperatorsDialog(TestHost.initChinaMobile());

		// A fresh activity shows that cmccExit and cmccViewMoreGames reach CMPayer directly,
		// independent of the game that initialised the SDK.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		Choice choice = new Choice();
		MobilePayer.cmccExit(other, choice);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", choice.said);
		MobilePayer.cmccExit(other);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(other.isFinishing());
		MobilePayer.cmccViewMoreGames(other);
		assertStarted(MoreGamesActivity.class, other);

		assertTrue(MobilePayer.isCmccMusicEnabled());
		// Changing GameInterface.musicEnabled flips the result, so isCmccMusicEnabled reads the
		// value at call time.
		GameInterface.musicEnabled = false;
		assertFalse(MobilePayer.isCmccMusicEnabled());
	}

	@Test
	public void chinaTelecomExitsAndShowsMoreGamesThroughCheckTool() {
		// Prefix 898603 maps to CHINATELECOM in ICCID.getOperator, so the same scenario must run
		// through the telecom dialog.
		TestHost.sim("89860312345678901234", "46003");
		exitAndMoreGamesThroughTheOperatorsDialog(TestHost.initGame());
	}

	@Test
	public void unicomHasNoExitScreen() {
		// Prefix 898601 maps to CHINAUNICOM, which has no exit dialog or more-games screen.
		TestHost.sim("89860112345678901234", "46001");
		Activity game = TestHost.initGame();
		assertFalse(MobilePayer.twExitstate());
		assertFalse(MobilePayer.viewMoreGameststate());
		Choice choice = new Choice();
		MobilePayer.twExit(game, choice);
		assertEquals("confirm", choice.said);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MobilePayer.viewMoreGames(game);
		assertNull(shadowOf(game).getNextStartedActivity());
		MobilePayer.twExit(game);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theResumedActivityServesTheNoUiScreensUntilDestroyed() {
		Activity game = TestHost.initChinaMobile();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		// onPause, onStop and onNewIntent leave the stored activity untouched; only onResume and
		// onRestart replace it.
		MobilePayer.onResume(second);
		MobilePayer.onPause(second);
		MobilePayer.onStop(second);
		MobilePayer.onNewIntent(new Intent());
		assertSame(second, PaySettings.getInstance().getContext());
		MobilePayer.onRestart(game);
		assertSame(game, PaySettings.getInstance().getContext());
		MobilePayer.onResume(second);

		// Destroying game, which is no longer stored, keeps second stored but still stops the
		// service. Destroying second then clears the stored activity.
		MobilePayer.onDestroy(game);
		assertSame(second, PaySettings.getInstance().getContext());
		assertStopped(game);
		MobilePayer.onDestroy(second);
		assertNull(PaySettings.getInstance().getContext());
		assertStopped(second);
		MobilePayer.stopSuspenstionService(game);
		assertStopped(game);
	}

	/**
	 * Expects exactly one stopped-service intent, for InitPayService, and consumes it, so each
	 * call checks a single stop.
	 */
	private static void assertStopped(Activity activity) {
		assertEquals(InitPayService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStoppedService());
	}
}
