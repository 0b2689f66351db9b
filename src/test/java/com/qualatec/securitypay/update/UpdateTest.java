/*
 * Checks the status that MobilePayer.checkUpdate gives IUpdateCallback in several cases: before
 * init, on a disallowed network type, offline, and when the server holds no version. It also
 * covers an app that is current or older, and a download shown in a window or run through
 * DownloadManager. Tests run in name order because the SDK's statics outlive a test and the
 * before-init check must run first. Each test starts its own server, which stopServer stops. A
 * newer version shows a notice dialog, and the test presses its buttons.
 */
package com.qualatec.securitypay.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.common.Resource;
import com.qualatec.securitypay.IUpdateCallback;
import com.qualatec.securitypay.MobilePayer;
import com.qualatec.securitypay.PaySettings;
import com.qualatec.securitypay.TestHost;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PaymentServer;

// the before-init case needs the first test of the class: the SDK's statics outlive a test
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final int ANY_NETWORK = 3; // NetworkTypes.NETWORK_MOBILE | NETWORK_WIFI
	private PaymentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static class Result implements IUpdateCallback {
		Integer status;

		@Override
		public void onUpdateResult(boolean abort, int status, int current, int latest, String prompt) {
			// Only status is kept; await polls for up to 20 s and returns it.
			this.status = status;
		}

		int await() {
			TestHost.waitFor(() -> status != null);
			return status;
		}
	}

	private static Result check(Activity game, int networkTypes) {
		Result result = new Result();
		MobilePayer.checkUpdate(game, result, networkTypes);
		return result;
	}

	/** The showing dialog that is not the "正在检测" progress, or null. */
	private static AlertDialog shown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Ignores the progress dialog and dialogs already dismissed, so waits see only the notice.
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
	}

	private static AlertDialog awaitNotice(int version) {
		TestHost.waitFor(() -> shown() != null);
		AlertDialog notice = shown();
		assertEquals("软件版本更新", shadowOf(notice).getTitle().toString());
		assertEquals("版本" + version + "：修正了一些问题", shadowOf(notice).getMessage().toString());
		return notice;
	}

	@Test
	public void aCheckIsRefusedBeforeInitOnADisallowedNetworkOfflineAndOnServerFailure() {
		server = PaymentServer.start();
		Activity early = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(PaySettings.getInstance().isEndInit());
		// Before init the check answers 11.
		assertEquals(11, check(early, ANY_NETWORK).await());

		Activity game = TestHost.initChinaMobile();
		// Robolectric's device: mobile connected, wifi not
		assertEquals(9, check(game, IUpdateCallback.NetworkTypes.NETWORK_WIFI).await());
		// the server holds no version: it answers 404
		assertEquals(1, check(game, ANY_NETWORK).await());
		TestHost.offline();
		// With no active network the check answers 10.
		assertEquals(10, check(game, ANY_NETWORK).await());
	}

	@Test
	public void latestVersionGives2AndLaterGives4() throws Exception {
		server = PaymentServer.start();
		Activity game = TestHost.initChinaMobile();
		int app = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
		server.addVersion(app, "window", false);
		// A version equal to the installed one gives 2 and shows no notice.
		assertEquals(2, check(game, ANY_NETWORK).await());
		assertNull(shown());

		server.addVersion(app + 1, "window", false);
		Result later = check(game, ANY_NETWORK);
		// The negative button declines the update, giving 4 and leaving no dialog showing.
		awaitNotice(app + 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(4, later.await());
		assertNull(shown());
	}

	@Test
	public void windowDownloadFetchesTheNewVersionFollowingARedirect() throws Exception {
		server = PaymentServer.start();
		Activity game = TestHost.initChinaMobile();
		int app = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
		server.addVersion(app + 1, "window", false);
		Result update = check(game, IUpdateCallback.NetworkTypes.NETWORK_MOBILE);
		awaitNotice(app + 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(7, update.await());
		// The served file is 20000 bytes, which the window shows as 0.02MB of 0.02MB with the bar
		// at 100.
		assertEquals(20000, Version.getInstance().getContentLength());
		// the download window showed the whole file
		AlertDialog window = ShadowAlertDialog.getLatestAlertDialog(); // "正在下载新版本"
		ProgressBar bar = window.findViewById(Resource.getId(game, "update_progress"));
		TextView text = window.findViewById(Resource.getId(game, "update_progress_text"));
		assertEquals(100, bar.getProgress());
		assertEquals("0.02MB/0.02MB", text.getText().toString());

		// a link without .apk is followed to the file first
		server.addVersion(app + 2, "window", true);
		update = check(game, ANY_NETWORK);
		awaitNotice(app + 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(7, update.await());
		// Version keeps the URL reached after the redirect, which ends in .apk.
		assertEquals("http://payment.example/download/game-" + (app + 2) + ".apk",
				Version.getInstance().getDownloadUrl());
	}

	/** The id of the one download that the download manager holds. */
	private static long download(DownloadManager manager) {
		// Assumes exactly one entry and returns the first row's id.
		Cursor all = manager.query(new DownloadManager.Query());
		all.moveToFirst();
		return all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
	}

	@Test
	public void notificationDownloadReportsTheCompletionOfItsOwnEntry() throws Exception {
		server = PaymentServer.start();
		// External storage is mounted so that the notification download can be queued.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity game = TestHost.initChinaMobile();
		DownloadManager manager = game.getSystemService(DownloadManager.class);
		int app = game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionCode;
		server.addVersion(app + 1, "notification", false);
		Result update = check(game, ANY_NETWORK);
		awaitNotice(app + 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> shadowOf(manager).getRequestCount() == 1);

		// the entry was removed before it completed
		manager.remove(download(manager));
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		TestHost.idle(100);
		// A completion broadcast for an entry that was removed yields no status.
		assertNull(update.status);

		update = check(game, ANY_NETWORK);
		awaitNotice(app + 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> shadowOf(manager).getRequestCount() == 1);
		// Marks this request successful before the broadcast; only then does the check report 7.
		shadowOf(shadowOf(manager).getRequest(download(manager)))
				.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		assertEquals(7, update.await());
	}
}
