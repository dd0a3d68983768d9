/*
 * Initialises StatCore against a local HttpServer with gzip and AES upload enabled, then checks
 * the event and user-report uploads the server decodes. The handler stores each upload's query
 * string and decoded body in received, and nextUpload takes them in order, waiting up to 10
 * seconds. StatCore's static calls queue the events, which are sent on flush, on file rotation, or
 * from a retry alarm. The tests also watch the event backup file in the app's files directory: it
 * stays while an upload has not succeeded and is removed after one does.
 */
package com.taldatec.statistic;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taldatec.statistic.encrypt.AESEncrypt;
import com.taldatec.statistic.encrypt.EncryptType;
import com.taldatec.statistic.event.EventManager;
import com.taldatec.statistic.receive.StatReceiver;
import com.taldatec.statistic.report.AliveReport;
import com.taldatec.statistic.report.ReportScheduler;
import com.taldatec.statistic.util.StatPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatCoreTest {

	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
	/**
	 * HTTP status for every reply; failedUploadKeepsTheFileForTheRetry sets it to 500 and then
	 * back to 200.
	 */
	private volatile int status = 200;
	private HttpServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					// The body is decoded before replying. If decoding throws, the stack trace is
					// printed and nothing is queued, so nextUpload then fails after its wait.
					String[] upload = {exchange.getRequestURI().getQuery(), decode(exchange.getRequestBody())};
					// -1 sends the status with no response body.
					exchange.sendResponseHeaders(status, -1);
					received.add(upload);
				} catch (Exception e) {
					e.printStackTrace();
				}
				exchange.close();
			}
		});
		server.start();
		context = RuntimeEnvironment.getApplication();
		// Runs before each test with uid u1 and channel gp, which the payloads are later checked
		// for.
		StatCore.init(context, new StatConfig.Builder(context).setEncryptEnabled(true).setGzipEnabled(true)
				.setEncryptType(EncryptType.AES).setFirstReportEnabled(true).setUid("u1").setChannel("gp")
				.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin-py/stat.cgi").build());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// What the server does: gunzip, then AES with the IV in front.
	private static String decode(InputStream body) throws Exception {
		byte[] data = new GZIPInputStream(new ByteArrayInputStream(body.readAllBytes())).readAllBytes();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key is the UTF-8 bytes of AESEncrypt.KEY; everything after the 16-byte IV is
		// ciphertext.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESEncrypt.KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(Arrays.copyOf(data, 16)));
		return new String(cipher.doFinal(Arrays.copyOfRange(data, 16, data.length)), "UTF-8");
	}

	private String[] nextUpload() throws InterruptedException {
		String[] upload = received.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing uploaded", upload);
		return upload;
	}

	/**
	 * Returns the entry of the "action" array whose "i" equals key. If none matches, it throws an
	 * AssertionError naming the payload.
	 */
	private static JSONObject action(JSONObject payload, String key) throws Exception {
		JSONArray actions = payload.getJSONArray("action");
		for (int i = 0; i < actions.length(); i++) {
			if (key.equals(actions.getJSONObject(i).getString("i"))) return actions.getJSONObject(i);
		}
		throw new AssertionError("no " + key + " in " + payload);
	}

	/**
	 * Waits up to 100 × 50 ms, 5 seconds, and asserts nothing itself; callers check the file
	 * afterwards.
	 */
	private static void waitFor(File file, boolean exists) throws InterruptedException {
		for (int i = 0; i < 100 && file.exists() != exists; i++) Thread.sleep(50);
	}

	@Test
	public void eventsAreMergedPerKeyAndUploadedEncrypted() throws Exception {
		// Merging trace: st_cache twice gives a count of 2; share_type 4 then 1 gives [4,1];
		// labels cats then dogs give ["cats","dogs"]; a JSON object is kept whole as the value.
		StatCore.onEvent("st_cache");
		StatCore.logEvent("st_cache");
		StatCore.logEvent("share_type", 4);
		StatCore.logEvent("share_type", 1);
		StatCore.report("se_res_ok", "cats");
		StatCore.logEventWithLabel("se_res_ok", "dogs");
		StatCore.onEvent("play_chosen", new JSONObject().put("id", "v7"));
		StatCore.flush();

		String[] upload = nextUpload();
		assertEquals("ty=act&enc=2&bt=1", upload[0]);
		JSONObject payload = new JSONObject(upload[1]);
		assertEquals("u1", payload.getString("uuid"));
		assertEquals("gp", payload.getString("channel"));
		assertEquals(2, action(payload, "st_cache").getInt("v"));
		assertEquals("[4,1]", action(payload, "share_type").getJSONArray("v").toString());
		assertEquals("[\"cats\",\"dogs\"]", action(payload, "se_res_ok").getJSONArray("v").toString());
		assertEquals("v7", action(payload, "play_chosen").getJSONObject("v").getString("id"));
		// The backup file goes away once the upload has succeeded.
		waitFor(new File(context.getFilesDir(), EventManager.EVENT_BAK_FILE_NAME), false);
		assertFalse(new File(context.getFilesDir(), EventManager.EVENT_BAK_FILE_NAME).exists());
	}

	@Test
	public void fileIsRotatedAndSentPastTheSizeLimit() throws Exception {
		// 400 events with a 150-character label pass the file size limit, so an upload starts
		// without a flush. That upload holds more than 100 events but fewer than 400.
		char[] label = new char[150];
		Arrays.fill(label, 'x');
		for (int i = 0; i < 400; i++) StatCore.onEvent("rot_key", new String(label));

		int sent = action(new JSONObject(nextUpload()[1]), "rot_key").getJSONArray("v").length();
		assertTrue("rotated at " + sent, sent > 100 && sent < 400);
		// What came after the rotation waits in the new file, and goes with the next check.
		waitFor(new File(context.getFilesDir(), EventManager.EVENT_BAK_FILE_NAME), false);
		StatCore.flush();
		// The remaining 400 - sent events arrive with this flush.
		assertEquals(400 - sent, action(new JSONObject(nextUpload()[1]), "rot_key").getJSONArray("v").length());
	}

	@Test
	public void failedUploadKeepsTheFileForTheRetry() throws Exception {
		// The upload still reaches the handler, which queues it before answering 500.
		status = 500;
		StatCore.onEvent("st_cache");
		StatCore.flush();
		String first = nextUpload()[1];
		File backup = new File(context.getFilesDir(), EventManager.EVENT_BAK_FILE_NAME);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Waits until the next alarm falls within 10 minutes, which shows the retry alarm has been
		// set.
		for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 600000; i++) Thread.sleep(50);
		assertTrue(backup.exists());
		// The retry alarm comes back in 3 minutes, to the statistics receiver.
		ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
		assertTrue(retry.triggerAtTime <= System.currentTimeMillis() + 180000L);
		assertEquals(StatReceiver.class.getName(), shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());

		status = 200;
		// The saved alarm intent is handed straight to the receiver. The re-upload carries the
		// same st_cache entry, and after it the backup file is removed.
		new StatReceiver().onReceive(context, shadowOf(retry.operation).getSavedIntent());
		assertEquals(action(new JSONObject(first), "st_cache").toString(), action(new JSONObject(nextUpload()[1]), "st_cache").toString());
		waitFor(backup, false);
		assertFalse(backup.exists());
	}

	public static class TestAliveReport extends AliveReport {
		/**
		 * Set by onSent; static because StatCore is given the class, not an instance.
		 */
		static volatile boolean sent;

		@Override
		public void onSent() {
			sent = true;
		}
	}

	@Test
	public void reportsCarryActivationActiveAliveThenUpdate() throws Exception {
		// No READ_PHONE_STATE: the activation report goes without the device software version.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		StatCore.registerReporter(TestAliveReport.class);
		// A one-element array, so the anonymous listener can write the time it is given.
		final long[] reported = {0};
		StatCore.getInstance().addListener(new StatCore.Listener() {
			@Override
			public void onStatStart() {
			}

			@Override
			public void onReport(long currentTime) {
				reported[0] = currentTime;
			}
		});
		// Sends the activation, active and alive reports in that order in one "ty=usr" upload.
		StatCore.report();

		String[] upload = nextUpload();
		assertEquals("ty=usr&enc=2&bt=1", upload[0]);
		JSONArray reports = new JSONArray(upload[1]);
		assertEquals(3, reports.length());
		JSONObject activation = reports.getJSONObject(0);
		assertEquals("activation", activation.getString("type"));
		assertEquals("u1", activation.getString("uid"));
		assertEquals("gp", activation.getString("chn"));
		assertTrue(activation.has("brand"));
		assertEquals("active", reports.getJSONObject(1).getString("type"));
		assertEquals("alive", reports.getJSONObject(2).getString("type"));
		// The listener may be called after the upload is received, so this waits up to 5 seconds
		// for a nonzero time.
		for (int i = 0; i < 100 && reported[0] == 0; i++) Thread.sleep(50);
		assertTrue(TestAliveReport.sent);
		assertTrue(reported[0] > 0);

		StatPreferences.getInstance().setPreviousVersion("0.9");
		// With a stored previous version of 0.9, a package replacement sends an "update" report
		// carrying it under "verBrefore".
		ReportScheduler.getInstance().onPackageReplaced();
		JSONObject update = new JSONArray(nextUpload()[1]).getJSONObject(0);
		assertEquals("update", update.getString("type"));
		assertEquals("0.9", update.getString("verBrefore"));
	}
}
