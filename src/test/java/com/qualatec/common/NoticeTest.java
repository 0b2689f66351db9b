/*
 * Checks notices and activity registration against a local PaymentServer under Robolectric.
 * getNotice answers asynchronously: its first call returns null, and a later call returns what the
 * server sent. useActivity reports its outcome as a toast. With no network, both give up at once
 * with a toast asking to check the connection. Each test starts its own server, and the @After
 * method stops it.
 */
package com.qualatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qualatec.securitypay.MobilePayer;
import com.qualatec.securitypay.TestHost;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private static final String JOINED = "参加成功";
	private static final String REFUSED = "参加失败，或者已经参加";
	private PaymentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static void awaitToast(String text) {
		TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theNoticesComeWithTheCallAfterTheAnswer() throws Exception {
		server = PaymentServer.start();
		server.addNotice("1", "新春活动");
		server.addNotice("2", "服务器维护");
		Activity game = TestHost.initChinaMobile();

		// The first call returns null. Once NoticeT.respStr is set, the next call returns the
		// server's notices as a JSON array, in the order they were added.
		assertNull(MobilePayer.getNotice(game));
		TestHost.waitFor(() -> NoticeT.respStr != null);
		JSONArray notices = new JSONArray(MobilePayer.getNotice(game));
		assertEquals(2, notices.length());
		JSONObject first = notices.getJSONObject(0);
		assertEquals("1", first.getString("noticeId"));
		assertEquals("新春活动", first.getString("noticeInfo"));
		assertEquals("2", notices.getJSONObject(1).getString("noticeId"));
		assertEquals("服务器维护", notices.getJSONObject(1).getString("noticeInfo"));
	}

	@Test
	public void aPhoneTakesPartOnlyOnce() throws Exception {
		server = PaymentServer.start();
		Activity game = TestHost.initChinaMobile();

		assertTrue(MobilePayer.useActivity(game, "13800000000"));
		awaitToast(JOINED);
		ShadowToast.reset();
		// The same phone a second time is still accepted for sending, hence true, but the server
		// refuses it.
		assertTrue(MobilePayer.useActivity(game, "13800000000"));
		awaitToast(REFUSED);

		// a request built from a map of fields
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("activityid", "2014112001");
		fields.put("phone", "13800000001");
		String[] answer = new String[1];
		// A registration sent straight through HttpAsyncTask with a field map gets code "00". The
		// app's later attempt with that phone is then refused, so both routes share one record.
		new HttpAsyncTask(result -> answer[0] = result, fields).execute(2);
		TestHost.waitFor(() -> answer[0] != null);
		assertEquals("00", new JSONObject(answer[0]).getString("code"));
		ShadowToast.reset();
		assertTrue(MobilePayer.useActivity(game, "13800000001"));
		awaitToast(REFUSED);
	}

	@Test
	public void withoutNetworkNothingIsSent() {
		server = PaymentServer.start();
		Activity game = TestHost.initChinaMobile();
		TestHost.offline();

		// Offline, useActivity returns false and getNotice returns null. Each shows the network
		// toast synchronously, with no waiting.
		assertFalse(MobilePayer.useActivity(game, "13800000000"));
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(MobilePayer.getNotice(game));
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
	}
}
