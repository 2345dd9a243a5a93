/*
 * Runs the upgrade flow end to end under Robolectric: each test publishes a file on the
 * UpgradeFiles area of StubServer, points GameServer's latest version at it, starts
 * FFDemoActivity0 and waits for the splash to show FFUpgradeDialog. The test then clicks the
 * dialog's buttons and reads their labels, and checks the install intent, the bytes of the
 * installed file, the Range headers the server saw and the FinishedTaskDao record. Some tests
 * first seed DownloadStore or FinishedTaskDao with a half-done or finished download to check
 * resume and reuse. The @Before step nulls the download singletons so every test builds them again
 * with this test's application.
 */
package com.bradevik.syj.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.bradevik.syj.download.database.FinishedTaskDao;
import com.bradevik.syj.download.manager.DownloadManager;
import com.bradevik.syj.download.manager.DownloadStore;
import com.bradevik.syj.download.model.DownloadInfo;
import com.bradevik.syj.download.model.DownloadMessage;
import com.bradevik.syj.download.model.AppDownloadInfo;
import com.bradevik.syj.download.model.DownloadProgress;
import com.bradevik.syj.download.util.AppUtils;
import com.bradevik.syj.download.util.StorageHelper;
import com.ff.gamesdk.activity.FFDemoActivity0;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFUpgradeDialog;
import com.ff.gamesdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Device;
import stubs.GameServer;
import stubs.StatsServer;
import stubs.StubServer;
import stubs.UpgradeFiles;

/** The splash's upgrade check opens FFUpgradeDialog; each job runs from its buttons against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * MIME type that marks the install intent among the intents the device has recorded.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	private final Device device = new Device();
	/**
	 * UpgradeFiles serves the published files and records each request's Range header per file
	 * name in files.ranges.
	 */
	private final UpgradeFiles files = StubServer.get().area(UpgradeFiles.class);
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by open(); every view helper below reads through it, so open() must run first.
	 */
	private FFUpgradeDialog dialog;

	/** A new process: the download manager's singletons start again with this application. */
	@Before
	public void newProcess() throws Exception {
		// Every static field whose type is the class itself, i.e. its singleton instance, is set
		// to null so the next getInstance builds a new one. set(null, null) needs the field to be
		// static; an instance field of that type would throw NullPointerException here.
		for (Class<?> type : new Class<?>[] {DownloadManager.class, DownloadStore.class, DLService.class}) {
			for (java.lang.reflect.Field f : type.getDeclaredFields()) {
				if (f.getType() == type) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// The static cache is cleared as well so values computed in an earlier test don't survive
		// the reset.
		AppUtils.cache.clear();
	}

	/** The stand-in holds the app's version again. */
	@After
	public void endProcess() throws Exception {
		// StubServer.get() is shared by all tests, so without this reset a later test would still
		// be offered version 2.
		StubServer.get().area(GameServer.class).setLatest(null, null, null, null);
	}

	/**
	 * Every file is published as version code "2" and name "v2.0", which target() and the
	 * versionCode 2 checks rely on. Tests that need a large file pass padding 25 << 20, i.e.
	 * 26,214,400.
	 */
	private String publish(String name, int padding) {
		return files.publish(name, "2", "v2.0", padding);
	}

	/** Starts the app with the stand-in holding version 2 at url; the splash opens the upgrade dialog. */
	private void open(String url) {
		// The arguments are version code, version name, download URL and release notes.
		StubServer.get().area(GameServer.class).setLatest("2", "v2.0", url, "bug fixes");
		device.start(FFDemoActivity0.class);
		// The dialog appears only after the splash's check answers, so the latest dialog is polled
		// until it is an FFUpgradeDialog.
		assertTrue(device.until(() -> ShadowDialog.getLatestDialog() instanceof FFUpgradeDialog));
		dialog = (FFUpgradeDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	private View view(String id) {
		// Ids are looked up by resource name at run time through ResourceUtil.
		return dialog.findViewById(ResourceUtil.getId(app, id));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String string(String name) {
		return app.getString(ResourceUtil.getStringId(app, name));
	}

	private File installed() {
		// Waits for the first intent with the APK type, checks that it is ACTION_VIEW and returns
		// the file named by its data path.
		assertTrue(device.until(() -> device.intents.stream().anyMatch(i -> APK.equals(i.getType()))));
		Intent install = device.intents.stream().filter(i -> APK.equals(i.getType())).findFirst().get();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		return new File(install.getData().getPath());
	}

	/** Where the manager keeps the download of url (v2.0 is the dialog's version). */
	private File target(String url) {
		// The helper is built before the static calls below and then discarded.
		new StorageHelper(app);
		return new File(StorageHelper.getDownloadDir(), StorageHelper.buildApkName(url, "v2.0"));
	}

	/**
	 * Writes the first length bytes of the published file where the manager keeps it. The name is
	 * the URL's last segment, e.g. ".../go/resume.apk" gives "resume.apk".
	 */
	private File partial(String url, int length) throws Exception {
		File file = target(url);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(files.bytes(url.substring(url.lastIndexOf('/') + 1)), 0, length);
		}
		return file;
	}

	/**
	 * Published URLs go through /go/, and the finished record stores the address under /files/
	 * that it leads to, as the first test checks.
	 */
	private static String real(String url) {
		return url.replace("/go/", "/files/");
	}

	@Test
	public void downloadsThroughTheRedirectAndInstallsTheSameFile() throws Exception {
		String url = publish("game.apk", 0);
		// A file outside the download folder, which opening the dialog must leave in place.
		File photo = new File(Config.FILE_SDCARD, "photo.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] {1});
		open(url);
		assertTrue("only old downloads are cleared", photo.exists());
		// Nothing is stored for this URL yet, so the button offers to start.
		assertEquals(string("ff_str_update_start"), text("ff_btn_update_ok"));
		view("ff_btn_update_ok").performClick();
		File file = installed();
		assertArrayEquals(files.bytes("game.apk"), Files.readAllBytes(file.toPath()));
		assertTrue(device.until(() -> string("ff_str_update_install").equals(text("ff_btn_update_ok"))));
		assertEquals("100%", text("ff_upgrade_pre"));
		assertEquals(View.VISIBLE, view("ff_btn_restart").getVisibility());
		int n = files.bytes("game.apk").length;
		// The whole file came in one request: for n = 1000 the only header is "bytes=0-999".
		assertEquals(Collections.singletonList("bytes=0-" + (n - 1)), files.ranges.get("game.apk"));
		DownloadInfo done = (DownloadInfo) new FinishedTaskDao(app).findByUrl(url);
		assertEquals(real(url), done.name);
		assertEquals(2, done.versionCode);
	}

	@Test
	public void splitsALargeFileIntoRanges() throws Exception {
		// A 25 MiB file is split into two ranges; their requests can arrive in either order, so
		// the list is sorted before comparing.
		String url = publish("big.apk", 25 << 20);
		int n = files.bytes("big.apk").length;
		open(url);
		view("ff_btn_update_ok").performClick();
		File file = installed();
		assertArrayEquals(files.bytes("big.apk"), Files.readAllBytes(file.toPath()));
		List<String> ranges = files.ranges.get("big.apk");
		Collections.sort(ranges);
		// For n = 10 this expects "bytes=0-4" and "bytes=5-9".
		assertEquals(Arrays.asList("bytes=0-" + (n / 2 - 1), "bytes=" + n / 2 + "-" + (n - 1)), ranges);
	}

	/** The task's count was saved after the range's offset: the fetch goes on from the offset, and the count with it. */
	@Test
	public void resumesFromTheSavedOffset() throws Exception {
		String url = publish("resume.apk", 2 << 20);
		int n = files.bytes("resume.apk").length;
		int k = n / 4;
		// The file holds the first quarter, k = n / 4 bytes, while the task below claims n / 2 was
		// counted.
		File file = partial(url, k);
		DownloadStore store = DownloadStore.getInstance(app);
		store.addDownloadTask(new DownloadMessage(file, url, real(url), n / 2, n, "", "", 4, null));
		// The progress record for range 0, keyed by sha256(url + 0), is at offset k.
		store.addFile(new DownloadProgress(file, url, real(url), k, n, AppUtils.sha256(url + 0), 0));
		open(url);
		assertEquals(string("ff_str_update_continue"), text("ff_btn_update_ok"));
		// The label comes from the saved count, not the file: (int) ((float) (n / 2) / n * 100) is
		// 50 for an even n.
		assertEquals((int) ((float) (n / 2) / n * 100) + "%", text("ff_upgrade_pre"));
		view("ff_btn_update_ok").performClick();
		assertArrayEquals(files.bytes("resume.apk"), Files.readAllBytes(installed().toPath()));
		// Only one request is made, starting at the range's offset k, not at the count n / 2.
		assertEquals(Collections.singletonList("bytes=" + k + "-" + (n - 1)), files.ranges.get("resume.apk"));
		assertEquals("the whole file was read when it was handed on", 2, ((DownloadInfo) new FinishedTaskDao(app).findByUrl(url)).versionCode);
	}

	/** A task whose file is gone starts again from 0: neither its ranges nor its count stand. */
	@Test
	public void startsOverWhenTheFileIsGone() throws Exception {
		String url = publish("gone.apk", 0);
		int n = files.bytes("gone.apk").length;
		// target() only builds the path; no file is written there.
		File file = target(url);
		DownloadStore store = DownloadStore.getInstance(app);
		store.addDownloadTask(new DownloadMessage(file, url, real(url), n / 2, n, "", "", 4, null));
		store.addFile(new DownloadProgress(file, url, real(url), n / 2, n, AppUtils.sha256(url + 0), 0));
		open(url);
		view("ff_btn_update_ok").performClick();
		assertArrayEquals(files.bytes("gone.apk"), Files.readAllBytes(installed().toPath()));
		// The saved offset n / 2 is ignored and the single request covers the whole file from 0.
		assertEquals(Collections.singletonList("bytes=0-" + (n - 1)), files.ranges.get("gone.apk"));
	}

	/** A stored count with no ranges left is not added to the bytes fetched again: completion waits for the file. */
	@Test
	public void countsFromZeroWhenNoRangesAreSaved() throws Exception {
		String url = publish("stale.apk", 2 << 20);
		int n = files.bytes("stale.apk").length;
		// Half the file is written but no progress record is added, so no range has an offset to
		// resume from.
		File file = partial(url, n / 2);
		DownloadStore.getInstance(app).addDownloadTask(new DownloadMessage(file, url, real(url), n / 2, n, "", "", 4, null));
		open(url);
		view("ff_btn_update_ok").performClick();
		assertArrayEquals(files.bytes("stale.apk"), Files.readAllBytes(installed().toPath()));
		assertEquals(2, ((DownloadInfo) new FinishedTaskDao(app).findByUrl(url)).versionCode);
	}

	private void downloaded(String url) throws Exception {
		// Writes the whole file and records it as finished with version code 2, matching the
		// published version, so the dialog treats it as complete.
		File file = partial(url, files.bytes(url.substring(url.lastIndexOf('/') + 1)).length);
		DownloadInfo info = new DownloadInfo(file, url, real(url), "", "", "", 0);
		info.versionCode = 2;
		new FinishedTaskDao(app).insert(info);
	}

	@Test
	public void installsWhatIsAlreadyDownloaded() throws Exception {
		String url = publish("done.apk", 0);
		downloaded(url);
		open(url);
		// The dialog shows install and 100% without a click, because the finished record is found.
		assertTrue(device.until(() -> string("ff_str_update_install").equals(text("ff_btn_update_ok"))));
		assertEquals("100%", text("ff_upgrade_pre"));
		view("ff_btn_update_ok").performClick();
		assertArrayEquals(files.bytes("done.apk"), Files.readAllBytes(installed().toPath()));
		// Installing what is already on disk makes no request to the server.
		assertTrue(files.ranges.get("done.apk").isEmpty());
	}

	@Test
	public void restartOpensTheAddressInTheBrowser() throws Exception {
		String url = publish("browse.apk", 0);
		downloaded(url);
		open(url);
		assertTrue(device.until(() -> view("ff_btn_restart").getVisibility() == View.VISIBLE));
		view("ff_btn_restart").performClick();
		// The intent's data must equal the published URL itself, not the redirected one.
		assertTrue(device.until(() -> device.intents.stream().anyMatch(i -> url.equals(String.valueOf(i.getData())))));
	}

	@Test
	public void missingFileIsAnErrorInTheDialog() {
		// Nothing is published under this name, so the download fails and the button falls back to
		// the restart label.
		open("http://upgrade.example/go/missing.apk");
		view("ff_btn_update_ok").performClick();
		assertTrue(device.until(() -> string("ff_str_update_restart").equals(text("ff_btn_update_ok"))));
	}

	@Test
	public void withoutNetworkTheUserIsToldAndTheDialogStopsDownloading() {
		open(publish("offline.apk", 0));
		// Setting the active network to null on the shadow ConnectivityManager makes the device
		// look offline before the click.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view("ff_btn_update_ok").performClick();
		// The notice is searched for in every window's texts because it is not shown inside the
		// dialog.
		assertTrue(device.until(() -> Device.windows().stream().anyMatch(w -> Device.texts(w).contains(string("qql_noNetWorkCon")))));
		assertTrue(device.until(() -> string("ff_str_update_restart").equals(text("ff_btn_update_ok"))));
		// The offline check stops the download before any request reaches the server.
		assertTrue(files.ranges.get("offline.apk").isEmpty());
	}

	@Test
	public void aRunningDownloadIsDownloading() throws Exception {
		// A 25 MiB file keeps the download running long enough for isDownloading to be seen as
		// true.
		String url = publish("running.apk", 25 << 20);
		open(url);
		view("ff_btn_update_ok").performClick();
		assertTrue(device.until(() -> DownloadManager.isDownloading(url)));
		installed();
		assertFalse(DownloadManager.isDownloading(url));
	}

	/** The stand-in statistics host, told to refuse, answers 503 to the download. */
	@Test
	public void aRefusedDownloadIsAnErrorInTheDialog() {
		// The refusal is switched off in finally because the StatsServer area is shared with later
		// tests.
		StatsServer stats = StubServer.get().area(StatsServer.class);
		stats.refuse(true);
		try {
			String url = "http://stats.example:8083/refused.apk";
			open(url);
			view("ff_btn_update_ok").performClick();
			assertTrue(device.until(() -> string("ff_str_update_restart").equals(text("ff_btn_update_ok"))));
			// A failed task must be removed from the manager's task map.
			assertFalse(DownloadManager.getTasks().containsKey(url));
		} finally {
			stats.refuse(false);
		}
	}

	@Test
	public void theBackgroundStartDownloadsAndInstalls() throws Exception {
		String url = publish("background.apk", 0);
		// The app is started but no upgrade is published, so no dialog is involved.
		device.start(FFDemoActivity0.class);
		AppDownloadInfo info = new AppDownloadInfo();
		info.setDownloadUrl(url);
		// The download folder is the one target() resolves, so the installed file lands where the
		// manager keeps it.
		info.setDownloadDir(target(url).getParent());
		info.setVersionName("v2.0");
		NotificationUtil.notificationForDLAPK(app, "", info);
		assertArrayEquals(files.bytes("background.apk"), Files.readAllBytes(installed().toPath()));
	}

	@Test
	public void theDialogKeepsTheOtherFilesOfTheDownloadFolder() throws Exception {
		// A file already in the download folder must survive the dialog opening.
		File other = new File(Config.FILE_DOWN, "other.apk");
		other.getParentFile().mkdirs();
		Files.write(other.toPath(), new byte[] {1});
		open(publish("keep.apk", 0));
		assertTrue(other.exists());
	}
}
