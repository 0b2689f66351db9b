/*
 * Checks the splash flow that FirstActivity starts: which layout it shows, that the next screen
 * starts only once 2 s have passed, that the splash finishes, and where it leads. With the shipped
 * config it goes straight to GameActivity. When InitPayService.getchannelid is shadowed to answer
 * "11", FirstActivity shows its own layout and then SecondActivity. Shadowing Resource.getString
 * as well shows that this path never needs the game class to exist.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qualatec.common.Resource;
import com.qualatec.example.GameActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** The channel id that FirstActivity reads, as the shipped config of a listed channel would give it. */
	@Implements(InitPayService.class)
	public static class ShadowListedChannel {
		@Implementation
		public String getchannelid() {
			// Takes effect only in tests that list it in @Config and instrument
			// com.qualatec.securitypay.
			return "11";
		}
	}

	/** A tw_class_name that names no class of the app. */
	@Implements(Resource.class)
	public static class ShadowMissingGameClass {
		@Implementation
		public static String getString(android.content.Context context, String name) {
			// While shadowed, every resource string lookup gets this value, whatever the name.
			return "com.qualatec.example.NoSuchGame";
		}
	}

	private static int shownColour(Activity splash) {
		ViewGroup content = splash.findViewById(android.R.id.content);
		// Background colour of the content view's first child, which is the root of the splash
		// layout that was set.
		return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
	}

	private static int layoutColour(Activity context, String layout) {
		// Inflates the layout afresh so the shown screen can be matched to a layout by its
		// background colour.
		return ((ColorDrawable) LayoutInflater.from(context)
				.inflate(Resource.getLayout(context, layout), null).getBackground()).getColor();
	}

	/** Shows the splash layout, then after 2 s opens the next screen and finishes. */
	private static Intent next(Activity splash, String layout) {
		assertEquals(layoutColour(splash, layout), shownColour(splash));
		// Nothing may start at 1900 ms; 100 ms later, at 2 s, the next screen has started and the
		// splash is finishing.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void theShippedChannelOpensTheGameAfterTheSplash() {
		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Intent game = next(first, "tw_secondactivity");
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
	}

	@Test
	@Config(shadows = ShadowListedChannel.class, instrumentedPackages = "com.qualatec.securitypay")
	public void aListedChannelShowsBothSplashesFirst() {
		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// The two layouts must differ in colour, or next could not tell which one was shown.
		assertFalse(layoutColour(first, "tw_firstactivity") == layoutColour(first, "tw_secondactivity"));
		Intent second = next(first, "tw_firstactivity");
		assertEquals(SecondActivity.class.getName(), second.getComponent().getClassName());

		Activity secondSplash = Robolectric.buildActivity(SecondActivity.class, second).setup().get();
		Intent game = next(secondSplash, "tw_secondactivity");
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
	}

	@Test
	@Config(shadows = { ShadowListedChannel.class, ShadowMissingGameClass.class },
			instrumentedPackages = { "com.qualatec.securitypay", "com.qualatec.common" })
	public void aListedChannelDoesNotNeedTheGameClass() {
		// With every resource string shadowed, a listed channel still reaches SecondActivity, so
		// this path never looks up the game class.
		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Intent second = next(first, "tw_firstactivity");
		assertEquals(SecondActivity.class.getName(), second.getComponent().getClassName());
	}
}
