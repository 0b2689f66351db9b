/*
 * Checks that MobilePayer.init loads the channel id, the goods catalog, the operator and province,
 * and writes number.text, and that its init record reaches PaymentServer. It also checks that
 * records left unsent while the server was down go with a later init's upload. Finally it checks
 * that a downloaded or saved pay config is kept only when its signature verifies against
 * InitPayService.CONFIG_PUBLICKEY. Each test starts its own server, and stopServer stops it even
 * when a test starts the server late.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.qualatec.common.Des;
import com.qualatec.securitypay.bean.Paygoods;
import com.qualatec.securitypay.bean.Paytype;
import com.qualatec.securitypay.record.PayResultHelper;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	/**
	 * Both record tables are counted, so a result of zero is what the tests take as every record
	 * having been uploaded.
	 */
	private static final String[] TABLES = { "PayRecord", "InitRecord" };
	/**
	 * Null until a test starts it; the second test starts it only after a first init, so that
	 * init's upload fails.
	 */
	private PaymentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static int unsynced(Activity game) {
		return PayResultHelper.getAllRecords(game, TABLES).size();
	}

	@Test
	public void initLoadsConfigAndSyncsTheInitRecord() throws Exception {
		server = PaymentServer.start();
		Activity game = TestHost.initChinaMobile();

		assertEquals("1001", MobilePayer.getChannelId());
		assertEquals("金币100", MobilePayer.getGoodsFromGoodsId("001"));
		assertEquals("钻石10", MobilePayer.getGoodsFromGoodsId("002"));
		// An unknown goods id gives null rather than an exception.
		assertNull(MobilePayer.getGoodsFromGoodsId("999"));
		JSONArray catalog = new JSONArray(MobilePayer.loadCatalog());
		assertEquals(2, catalog.length());
		assertEquals("001", catalog.getJSONObject(0).getString("goodsId"));
		assertEquals("2", catalog.getJSONObject(0).getString("price"));
		assertEquals("6", catalog.getJSONObject(1).getString("price"));
		assertEquals("01", PaySettings.getInstance().getOperators());
		assertEquals("11", PaySettings.getInstance().getProvince());
		assertTrue(new File(game.getFilesDir(), "number.text").exists());

		// The upload runs asynchronously, so the test polls until both tables are empty before it
		// asks the server for the stored stat.
		TestHost.waitFor(() -> unsynced(game) == 0);
		// The init record is looked up under order number "0".
		assertEquals("9999", server.payStat("0"));
	}

	@Test
	public void anUnsentRecordGoesWithTheNextUpload() {
		Activity game = TestHost.initChinaMobile();
		// With no server running the init upload cannot succeed, so after half a second at least
		// one record is still stored.
		TestHost.idle(500);
		assertTrue(unsynced(game) > 0);

		server = PaymentServer.start();
		MobilePayer.init(game);
		TestHost.waitFor(() -> unsynced(game) == 0);
		// At least two records: the one left from the failed init and the one from this init.
		assertTrue(server.recordCount() >= 2);
	}

	@Test
	public void onlyAConfigSignedWithTheKnownKeyIsSaved() throws Exception {
		server = PaymentServer.start();
		// written with no white space between the elements
		server.setConfig(Des.decrypt(readAsset()).replace("4000000000", "4001234567")
				.replaceAll(">\\s+<", "><"));
		// The key is a static field, so it is replaced by the server's signing key only inside try
		// and restored in finally; otherwise later tests would verify against the wrong key.
		String fixedKey = InitPayService.CONFIG_PUBLICKEY;
		Activity game;
		try {
			InitPayService.CONFIG_PUBLICKEY = server.publicKey();
			game = TestHost.initChinaMobile();
			File saved = new File(game.getFilesDir(), "twConfig.xml");
			// The config download is asynchronous: first the file is written, then the telephone
			// value in PaySettings changes.
			TestHost.waitFor(saved::exists);
			TestHost.waitFor(() -> "4001234567".equals(PaySettings.getInstance()
					.getTwPayConfig().getTelephone()));
			// the saved config is read back at the next init
			MobilePayer.init(game);
			assertEquals("4001234567", PaySettings.getInstance().getTwPayConfig().getTelephone());
			// Goods 001 of pay type 100005 carries subid 01 from the config.
			assertEquals("01", broadbandGoods001().getGoodsubid());
		} finally {
			InitPayService.CONFIG_PUBLICKEY = fixedKey;
		}

		// the same config signed with another key
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair other = generator.generateKeyPair();
		// Frames the message as a signed config is framed (encrypted text, "-", Base64 signature
		// with no line breaks) but signs it with a fresh RSA key that the app does not hold.
		String message = Des.encryption(Des.decrypt(readAsset()));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(other.getPrivate());
		signature.update(message.getBytes("utf-8"));
		InitPayService service = new InitPayService();
		service.setContext(game);
		service.pSettings = PaySettings.getInstance();
		String wronglySigned = message + "-" + Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		// The signature does not verify against CONFIG_PUBLICKEY, so the message is refused with
		// false.
		assertFalse(service.processSettingMessageResult(wronglySigned));

		// a saved config that is unsigned, or signed with another key, is not read at init
		File saved = new File(game.getFilesDir(), "twConfig.xml");
		// Unsigned means only the encrypted body, with no "-" and no signature appended.
		String unsigned = Des.encryption(Des.decrypt(readAsset()).replace("4000000000", "4007654321"));
		for (String config : new String[] { unsigned, wronglySigned }) {
			java.nio.file.Files.write(saved.toPath(), config.getBytes("utf-8"));
			MobilePayer.init(game);
			// Each bad file is ignored at init, and the telephone value from the asset remains.
			assertEquals("4000000000", PaySettings.getInstance().getTwPayConfig().getTelephone());
		}
	}

	/**
	 * Finds the pay type with id 100005 and returns its goods 001, failing the test if the config
	 * holds no such pay type.
	 */
	private static Paygoods broadbandGoods001() {
		for (Paytype paytype : PaySettings.getInstance().getTwPayConfig().getPaytypes())
			if ("100005".equals(paytype.getId()))
				return paytype.getPaygoods().get("001");
		throw new AssertionError("no broadband pay type");
	}

	/**
	 * Reads the encrypted asset straight from the source tree, relative to the working directory,
	 * and drops newlines before it is decrypted.
	 */
	private static String readAsset() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get("src/main/assets/twpay.xml")), "utf-8").replace("\n", "");
	}
}
