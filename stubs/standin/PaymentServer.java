package standin;

import com.qualatec.common.Des;
import com.qualatec.common.MJDes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's own servers (payment.example, payment.service-one.example,
 * payment.service-two.example), which cannot be had here. The hosts file stubs/hosts, given to the JVM as
 * -Djdk.net.hosts.file, points those names at 127.0.0.1, where this server answers on port 80: it keeps
 * pay records, makes Alipay orders, serves the signed configuration, versions, their files, notices and
 * activity registrations, with the same placeholder keys as the client.
 */
public class PaymentServer {
	private static final String SERVLET = "/PayMobilePbs/servlet/";
	private static final String DOWNLOAD = "http://payment.example/download/";
	private static final String UPDATE_KEY = "UPDT_KEY";
	private static final Path CONFIG_ASSET = Path.of("src/main/assets/twpay.xml");
	private static final Pattern APK = Pattern.compile("/download/game-(\\d+)\\.apk");
	private static final int APK_SIZE = 20000;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final KeyPair keys;
	private final Map<String, JSONObject> payRecords = new ConcurrentHashMap<String, JSONObject>();
	private final AtomicInteger records = new AtomicInteger();
	// versionCode -> {windowType, redirect}
	private final ConcurrentSkipListMap<Integer, Object[]> versions = new ConcurrentSkipListMap<Integer, Object[]>();
	private final List<String[]> notices = new CopyOnWriteArrayList<String[]>();
	private final Set<String> registered = ConcurrentHashMap.newKeySet();
	private volatile String configXml;

	private PaymentServer() throws IOException, GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static PaymentServer start() {
		try {
			PaymentServer s = new PaymentServer();
			s.server.start();
			return s;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("cannot start the stand-in server on 127.0.0.1:80", e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The latest record stored for the order, or null. */
	public JSONObject record(String orderNumber) {
		return payRecords.get(orderNumber);
	}

	public String payStat(String orderNumber) {
		JSONObject record = payRecords.get(orderNumber);
		return record == null ? null : record.optString("payStat");
	}

	public int recordCount() {
		return records.get();
	}

	public String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	public void setConfig(String xml) {
		configXml = xml;
	}

	public void addVersion(int versionCode, String windowType, boolean redirect) {
		versions.put(versionCode, new Object[] { windowType, redirect });
	}

	public void addNotice(String noticeId, String noticeInfo) {
		notices.add(new String[] { noticeId, noticeInfo });
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			Matcher apk = APK.matcher(path);
			if (path.equals(SERVLET + "PayRecordsRequest")) {
				payRecords(ex, body);
			} else if (path.startsWith(SERVLET + "PaySettingRequestSign/") && path.endsWith(".html")) {
				setting(ex);
			} else if (path.equals(SERVLET + "game/update")) {
				update(ex, body);
			} else if (apk.matches()) {
				apk(ex, Integer.parseInt(apk.group(1)));
			} else if (path.equals("/download/latest")) {
				if (versions.isEmpty()) {
					reply(ex, 404, "no version");
				} else {
					ex.getResponseHeaders().set("Location", DOWNLOAD + "game-" + versions.lastKey() + ".apk");
					reply(ex, 302, "");
				}
			} else if (path.equals(SERVLET + "Activity/notice")) {
				notice(ex, body);
			} else if (path.equals(SERVLET + "Activity/ActivityRegistration")) {
				registration(ex, body);
			} else {
				reply(ex, 404, "not found");
			}
		} catch (IllegalArgumentException e) {
			reply(ex, 400, "bad request");
		} catch (Exception e) {
			reply(ex, 500, e.toString());
		} finally {
			ex.close();
		}
	}

	private void payRecords(HttpExchange ex, String body) throws Exception {
		JSONObject req = request(() -> Des.decrypt(body));
		String op = req.optString("op");
		if ("200301".equals(op)) {
			// 记录上传：按订单号保存
			JSONArray list = req.getJSONArray("records");
			for (int i = 0; i < list.length(); i++) {
				JSONObject record = list.getJSONObject(i);
				records.incrementAndGet();
				if (record.has("orderNumber"))
					payRecords.put(record.getString("orderNumber"), record);
			}
			reply(ex, 200, "0000");
		} else if ("200001".equals(op)) {
			String order = "partner=\"" + req.optString("merchantId") + "\"&out_trade_no=\"" + req.optString("orderNumber")
					+ "\"&subject=\"" + req.optString("subject") + "\"&body=\"" + req.optString("body")
					+ "\"&total_fee=\"" + req.optString("totalFee") + "\"";
			reply(ex, 200, order + "&sign=\"" + sign(order) + "\"");
		} else if ("200302".equals(op)) {
			String orderNumber = req.optString("orderNumber");
			String payStat = payStat(orderNumber);
			JSONObject answer = new JSONObject();
			answer.put("resultCode", payStat == null ? "0001" : "0000");
			answer.put("orderNumber", orderNumber);
			if (payStat != null)
				answer.put("payStat", payStat);
			reply(ex, 200, answer.toString());
		} else {
			reply(ex, 200, "9999");
		}
	}

	private void setting(HttpExchange ex) throws Exception {
		String xml = configXml;
		if (xml == null) {
			if (!Files.exists(CONFIG_ASSET)) {
				reply(ex, 404, "no configuration");
				return;
			}
			xml = Des.decrypt(String.join("", Files.readAllLines(CONFIG_ASSET, StandardCharsets.UTF_8)).trim());
		}
		String hex = Des.encryption(xml);
		reply(ex, 200, hex + "-" + sign(hex));
	}

	private void update(HttpExchange ex, String body) throws Exception {
		JSONObject req = request(() -> Des.decrypt(UPDATE_KEY, body));
		Map.Entry<Integer, Object[]> newest = versions.lastEntry();
		if (newest == null) {
			reply(ex, 404, "no version");
			return;
		}
		int n = newest.getKey();
		JSONObject v = new JSONObject();
		v.put("channelId", req.optString("channelId"));
		v.put("applicationId", req.optString("applicationId"));
		v.put("versionCode", String.valueOf(n));
		v.put("versionName", "1." + n);
		v.put("forcedUpdate", "false");
		v.put("downloadType", "1");
		v.put("downloadUrl", DOWNLOAD + ((Boolean) newest.getValue()[1] ? "latest" : "game-" + n + ".apk"));
		v.put("description", "版本" + n + "：修正了一些问题");
		v.put("windowType", newest.getValue()[0]);
		reply(ex, 200, Des.encryption(UPDATE_KEY, v.toString()));
	}

	private void apk(HttpExchange ex, int n) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(APK_SIZE));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		byte[] data = new byte[APK_SIZE];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31 + n);
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
	}

	private void notice(HttpExchange ex, String body) throws Exception {
		request(() -> MJDes.decrypt(message(body)));
		JSONArray list = new JSONArray();
		for (String[] notice : notices)
			list.put(new JSONObject().put("noticeId", notice[0]).put("noticeInfo", notice[1]));
		reply(ex, 200, MJDes.encrypt(new JSONObject().put("code", "00").put("notices", list).toString()));
	}

	private void registration(HttpExchange ex, String body) throws Exception {
		JSONObject req = request(() -> MJDes.decrypt(message(body)));
		// 每个活动一个手机号只能参加一次
		boolean first = registered.add(req.optString("activityid") + "/" + req.optString("phone"));
		reply(ex, 200, MJDes.encrypt(new JSONObject().put("code", first ? "00" : "01").toString()));
	}

	/** The JSON that decrypt gives; a body that does not decrypt to JSON is a bad request (400). */
	private static JSONObject request(Callable<String> decrypt) {
		try {
			return new JSONObject(decrypt.call());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The form field "message" of a URL-encoded body. */
	private static String message(String body) {
		for (String field : body.split("&"))
			if (field.startsWith("message="))
				return URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8);
		return "";
	}

	private String sign(String content) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(content.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			ex.getResponseBody().write(data);
	}
}
