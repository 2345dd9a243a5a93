/*
 * Robolectric tests for the statistics pipeline: events are buffered, written to statistics.log by
 * a flush thread, and uploaded in batches to the stub StatsServer, plus the reading of the acid
 * value. StatisticsManager is a static singleton whose FileTracer owns a HandlerThread, so setUp
 * and tearDown reach in by reflection to quit that thread and clear the instance before each test
 * builds its own. Time is driven two ways: idling the main looper's clock fires periodic flushes
 * and uploads, and flushThreadIdle waits for the background queue. until polls with a bound so a
 * missing effect fails an assertion rather than hanging.
 */
package com.fentenix.openid.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import com.fentenix.openid.apppaysystem.Global;
import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.payload.AppInfo;
import com.fentenix.openid.payload.Header;
import com.fentenix.openid.payload.UserInfo;
import com.fentenix.openid.statistics.trace.FileTracer;
import com.fentenix.openid.statistics.trace.StatisticsManager;
import com.fentenix.openid.statistics.trace.TraceBase;
import com.fentenix.openid.statistics.trace.TraceUploader;
import com.fentenix.utils.AcidReader;
import com.fentenix.utils.StatisticsUtils;
import com.ff.gamesdk.util.ReaderApk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StatsServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * The upload address is kept at load time so tearDown can put it back after a test changes it.
	 */
	private static final String UPLOAD_URL = TraceUploader.uploadUrl;

	private StatsServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		forgetStatistics();
		// The stub's stats area is shared, so it is cleared and set to accept uploads before every
		// test.
		server = StubServer.get().area(StatsServer.class);
		server.clear();
		server.refuse(false);
		app = RuntimeEnvironment.getApplication();
		// The device's storage card (with free space), where the statistics folder is made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks with 50000 free and 50000 available on the storage directory, so
		// the free-space check passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@After
	public void tearDown() throws Exception {
		TraceUploader.uploadUrl = UPLOAD_URL;
		forgetStatistics();
	}

	/** Each test starts its own StatisticsManager: stop the last one's flush thread (this or another test class's) and forget it. */
	private static void forgetStatistics() throws Exception {
		// Clearing the flag lets the next init run its setup again.
		Global.setInitialized(false);
		Field instance = StatisticsManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// flushThread() follows the instance field, so it is reached only while a manager exists.
		if (instance.get(null) != null) {
			flushThread().quit();
			instance.set(null, null);
		}
	}

	private static HandlerThread flushThread() throws Exception {
		Field instance = StatisticsManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Field tracer = TraceBase.class.getDeclaredField("tracer");
		tracer.setAccessible(true);
		Field thread = FileTracer.class.getDeclaredField("flushThread");
		thread.setAccessible(true);
		// Follows instance, then TraceBase.tracer, then FileTracer.flushThread; this assumes the
		// manager's tracer is a FileTracer.
		return (HandlerThread) thread.get(tracer.get(instance.get(null)));
	}

	/** Starts the statistics and lets the upload at start (of an empty file) pass first. */
	private void start() throws Exception {
		// appId "10001" in the Header is what the upload test later finds in each batch's header.
		StatisticsManager.start(app, new Header("1", "1.0", "999", "10001", "phone", 10000),
				new AppInfo("game", app.getPackageName(), "1", "", ""), new UserInfo());
		flushThreadIdle();
	}

	private static void flushThreadIdle() throws Exception {
		MessageQueue queue = flushThread().getLooper().getQueue();
		// An idle queue can still be running the last message it took, so the 100 ms sleep lets
		// that message finish writing.
		assertTrue(until(queue::isIdle));
		Thread.sleep(100);
	}

	private static String fileText() throws Exception {
		File file = StatisticsManager.getFile();
		// A file that is missing reads as the empty string, so tests can compare before anything
		// is written.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static boolean until(BooleanSupplier condition) throws Exception {
		// Up to 200 rounds of 50 ms, about 10 s; each round idles the main looper so work posted
		// there runs too.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The condition is checked once more and returned, so the caller's assertTrue reports the
		// failure.
		return condition.getAsBoolean();
	}

	private static boolean fileHas(String text) throws Exception {
		// A read that throws, as when the file is missing or half written, counts as not yet.
		return until(() -> {
			try {
				return fileText().contains(text);
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void reportedEventIsTracedToTheFileOnThePeriodicFlush() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// initOpenId starts the statistics itself and traces an event of its own.
		IpayOpenidApi.getInstance().initOpenId(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "10001");
		flushThreadIdle();
		// The first flush takes initOpenId's own event out of the buffer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		flushThreadIdle();
		EventReporter.report("100011", Collections.singletonMap("k", "v"));
		Thread.sleep(300);
		// After 300 ms the event is still only buffered: the buffer is not full and the periodic
		// flush is not due.
		assertFalse(fileText().contains("100011"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(fileHas("\"eventId\":\"100011\""));
		String text = fileText();
		// The event line is found by the session id from Global.getUUID and the event id; trim
		// drops the trailing newline, which needs this line to be the last one.
		JSONObject line = new JSONObject(text.substring(text.indexOf("{\"sessionId\":\"" + Global.getUUID() + "\",\"eventId\":\"100011\"")).trim());
		assertEquals("v", line.getJSONObject("eventData").getString("k"));
		assertEquals("statistics.log", StatisticsManager.getFile().getName());
	}

	@Test
	public void bufferIsWrittenAsSoonAsItFills() throws Exception {
		start();
		StatisticsManager.logEvent("e1", "g", null);
		Thread.sleep(300);
		// One short event does not fill the buffer, so nothing reaches the file.
		assertEquals("", fileText());
		// The buffer holds 200 characters: the second line fills it.
		StatisticsManager.logEvent("e2", "g", Collections.singletonMap("k", "v"));
		assertTrue(fileHas("\"eventId\":\"e2\""));
		assertTrue(fileText().contains("\"eventId\":\"e1\""));
	}

	@Test
	public void uploadSendsBatchesOf200LinesWithItsPartsAndDeletesTheFile() throws Exception {
		start();
		// 250 events in all, 0 to 249, with one empty line written between e99 and e100.
		logAndFlush(0, 100);
		// An empty line in the file is skipped and leaves no hole in the batch.
		try (FileWriter writer = new FileWriter(StatisticsManager.getFile(), true)) {
			writer.write("\n");
		}
		logAndFlush(100, 250);

		// Five minutes of clock time lets the upload run; a successful upload deletes the file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(until(() -> server.count() == 250 && !StatisticsManager.getFile().exists()));
		List<JSONObject> batches = server.batches();
		assertEquals(2, batches.size());
		// Batches are cut at 200 lines: the first 200 hold e0 to e99, the empty line and e100 to
		// e198, so 199 events; e199 to e249 give the 51 in the second, and 199 + 51 = 250.
		assertEquals(199, batches.get(0).getJSONArray("EventArray").length());
		assertEquals(51, batches.get(1).getJSONArray("EventArray").length());
		JSONObject batch = batches.get(1);
		assertEquals("10001", batch.getJSONObject("header").getString("appId"));
		assertEquals(app.getPackageName(), batch.getJSONObject("AppInfo").getString("packageName"));
		assertNotNull(batch.getJSONObject("DeviceInfo"));
		assertNotNull(batch.getJSONObject("UserInfo"));
		// Event 100 is e100, so skipping the empty line shifted nothing.
		assertEquals("e100", server.events().get(100).getString("eventId"));
	}

	private void logAndFlush(int from, int to) throws Exception {
		for (int i = from; i < to; i++) {
			StatisticsManager.logEvent("e" + i, "g", null);
		}
		// The flushes of the filled buffers go first: each puts the periodic flush 10 s later.
		flushThreadIdle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Waits for the last event of the range, so every line of the range is in the file before
		// the next step.
		assertTrue(fileHas("\"eventId\":\"e" + (to - 1) + "\""));
	}

	@Test
	public void refusedUploadKeepsTheFileForTheNextUpload() throws Exception {
		start();
		StatisticsManager.logEvent("kept", "g", null);
		server.refuse(true);
		// A refused upload must leave the file in place, checked after 300 ms.
		StatisticsManager.flush();
		assertTrue(until(() -> server.refused() > 0));
		Thread.sleep(300);
		assertTrue(fileText().contains("\"eventId\":\"kept\""));

		server.refuse(false);
		// Once the server accepts again, the next flush sends the kept event, one in all.
		StatisticsManager.flush();
		assertTrue(until(() -> server.count() == 1));
		assertEquals("kept", server.events().get(0).getString("eventId"));
	}

	@Test
	public void screenReceiverIsRegisteredAtStart() throws Exception {
		start();
		// A screen-off broadcast stores a PAUSE_TIME above 0 only if start registered the
		// receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getSharedPreferences(Global.STATISTICS_RUN_TIME, Context.MODE_PRIVATE)
				.getLong(Global.PAUSE_TIME, 0) > 0);
	}

	@Test
	public void statisticsUtilsCollectsAndSendsToItsServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// These arguments land in the header as checked below: "2" deviceType, "0" sdkVersion,
		// "HarborRun" appId, "2.3.1" version, "CH77" channelId and 7 platID.
		StatisticsUtils.initStatistics(activity, "2", "0", "HarborRun", "2.3.1", "CH77", 7);
		StatisticsUtils.refreshSessionTime();
		StatisticsUtils.collectLog("pay", Collections.singletonMap("amount", "6"));
		StatisticsUtils.sendLogs();

		assertTrue(until(() -> server.count() == 1));
		JSONObject batch = server.batches().get(0);
		JSONObject event = batch.getJSONArray("EventArray").getJSONObject(0);
		assertEquals("pay", event.getString("eventId"));
		assertTrue(event.getString("groupID").endsWith("_0_27_1"));
		assertEquals("6", event.getJSONObject("eventData").getString("amount"));
		// With no user set, the batch still carries UserInfo with userId "N/A".
		assertEquals("N/A", batch.getJSONObject("UserInfo").getString("userId"));
		JSONObject header = batch.getJSONObject("header");
		assertEquals("2.3.1 0 CH77 HarborRun 2 7", String.join(" ", header.getString("version"), header.getString("sdkVersion"),
				header.getString("channelId"), header.getString("appId"), header.getString("deviceType"), header.getString("platID")));
	}

	@Test
	public void acidComesFromTheFileElseTheApkCommentElse999() throws Exception {
		Global.init(app);
		File apk = new File(app.getCacheDir(), "game.apk");
		// An APK with one entry and no zip comment, and no acid file, gives the fallback "999".
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.closeEntry();
		}
		String sourceDir = app.getApplicationInfo().sourceDir;
		// Both the package manager's copy and the app's ApplicationInfo point at the test APK so
		// every lookup finds it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();
		app.getApplicationInfo().sourceDir = apk.getPath();
		assertEquals("999", AcidReader.getAcid());

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.closeEntry();
			// The comment is written with spaces around it; both readers must return it trimmed.
			zip.setComment(" 3021 ");
		}
		assertEquals("3021", AcidReader.getAcid());
		assertEquals("3021", ReaderApk.readChannel(app));

		// An "acid" file in the app's files directory takes precedence over the APK comment.
		try (FileOutputStream out = app.openFileOutput("acid", Context.MODE_PRIVATE)) {
			out.write("5001".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("5001", AcidReader.getAcid());
		// The app's sourceDir is put back for later tests.
		app.getApplicationInfo().sourceDir = sourceDir;
	}
}
