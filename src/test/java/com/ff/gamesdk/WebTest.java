/*
 * Robolectric tests of the SDK's web parts: the notice dialog, FFWebActivity and its "ffsdk"
 * JavaScript bridge, URL handling, picture pick, crop and upload, the quit dialog, the floating
 * icon with its menu, and toasts. signedIn brings every test to the button screen with a session
 * token and a logged-in account. The helpers find views by resource name in dialogs, views and
 * windows, open web pages with a URL extra, and feed touches and activity results through
 * Robolectric shadows. Config.TOKEN, which the SDK appends to its own URLs, is what most URL
 * assertions are built from.
 */
package com.ff.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ff.gamesdk.activity.FFDemoActivity0;
import com.ff.gamesdk.activity.FFDemoActivity1;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFOutDialog;
import com.ff.gamesdk.dialog.FFWebDialog;
import com.ff.gamesdk.mi.FloatWindowBigView;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.util.BitmapUtils;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.ToastUtil;
import com.ff.gamesdk.widget.pickimg.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	/**
	 * The host whose pages get the session token appended; the URL tests show it also reaches the
	 * m. subdomain, while other.example links open in the browser.
	 */
	static final String DOMAIN = "http://open.provider.example";

	/**
	 * Runs the activities and the main looper; replaced for every test.
	 */
	Device device;
	/**
	 * The button screen used as the context for SDK calls and resource ids.
	 */
	FFDemoActivity1 screen;

	/** The started app (launcher → button screen, SDK config from the stand-in), a session and a logged-in account. */
	@Before
	public void signedIn() throws Exception {
		device = new Device();
		device.start(FFDemoActivity0.class);
		assertTrue(device.until(() -> device.top() instanceof FFDemoActivity1 && FFSDK.getSdkConfig(device.top()) != null));
		screen = (FFDemoActivity1) device.top();
		// Cleared before the handshake so that the wait below ends only when the handshake has
		// stored a new token.
		Config.TOKEN = "";
		FFSDK.my_handshake(screen, result -> { });
		assertTrue(device.until(() -> !Config.TOKEN.isEmpty()));
		// Gives the SDK a logged-in account with user id "u1" and game id "g1"; the notice URL
		// test repeats "g1" as its ugid.
		FFAccountModel account = new FFAccountModel();
		account.setUserid("u1");
		account.setUser_game_id("g1");
		FFSDK.setAccount(screen, account);
		screen.mHandler.sendEmptyMessage(1000);
		// Lets the handler message and anything it posts run for 100 ms of device time before the
		// test starts.
		device.run(100);
	}

	/**
	 * Reads one key from the JSON in the SDK config's conf6, such as the notice URL f_url, the
	 * picture URL e_pic and the exit-ad page e_url.
	 */
	private String conf6(String key) {
		return JsonUtils.getValue(FFSDK.getSdkConfig(screen).getConf6(), key);
	}

	/**
	 * Accepts a Dialog or a View as root and resolves the id with that root's own context, so the
	 * same helper works inside dialogs and floating windows.
	 */
	private static View find(Object root, String name) {
		Context c = root instanceof Dialog ? ((Dialog) root).getContext() : ((View) root).getContext();
		int id = ResourceUtil.getId(c, name);
		return root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
	}

	/**
	 * Gathers the texts of all windows, so toasts count as shown.
	 */
	private static List<String> shownTexts() {
		List<String> texts = new ArrayList<>();
		for (View v : Device.windows()) {
			texts.addAll(Device.texts(v));
		}
		return texts;
	}

	private FFWebActivity openWeb(String url) {
		// Starts FFWebActivity with the URL as the "url" extra, the same way the bind-phone prompt
		// starts it.
		return device.start(FFWebActivity.class, new Intent(screen, FFWebActivity.class).putExtra("url", url));
	}

	private static WebView webView(Activity web) {
		// The WebView that FFWebActivity loads pages into.
		return web.findViewById(ResourceUtil.getId(web, "ff_web_show_url"));
	}

	/**
	 * The notice dialog must load exactly the URL it was given, whose query already has token, gid
	 * and ugid, must have its scroll container, and must close when the page calls ff_goBack on
	 * the bridge registered as "ffsdk".
	 */
	@Test
	public void noticeDialogLoadsTheUrlWithTheBridgeAndClosesFromThePage() {
		String url = conf6("f_url") + "?token=" + Config.TOKEN + "&gid=1&ugid=g1";
		FFSDK.ff_showWebDialog(screen, url);
		device.run(100);
		FFWebDialog dialog = (FFWebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = (WebView) find(dialog, "ff_web_show");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertNotNull(find(dialog, "ff_scroll_web"));
		// The JavaScript interface is the dialog itself, so calling it here is the same call a
		// page would make.
		FFWebDialog bridge = (FFWebDialog) shadowOf(web).getJavascriptInterface("ffsdk");
		bridge.ff_goBack();
		device.run(100);
		assertFalse(dialog.isShowing());
	}

	/**
	 * With no query in the URL, the token is appended as "?token=". The bridge must report phone
	 * info, keep the auto-login flag, copy to the clipboard, open the browser or a new SDK page,
	 * and on ff_switchAccount log out and finish the page.
	 */
	@Test
	public void webPageAppendsTheTokenAndItsBridgeWorks() {
		FFWebActivity web = openWeb(DOMAIN + "/web/account");
		WebView view = webView(web);
		assertEquals(DOMAIN + "/web/account?token=" + Config.TOKEN, shadowOf(view).getLastLoadedUrl());
		FFBaseWebActivity bridge = (FFBaseWebActivity) shadowOf(view).getJavascriptInterface("ffsdk");
		assertTrue(bridge.getPhoneInfo().length() > 0);
		bridge.setIsAutoLogin(false);
		assertFalse(bridge.getIsAutoLogin());
		assertTrue(bridge.ff_clipboard("code 42"));
		assertEquals("code 42", ((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		ShadowActivity shadow = shadowOf(web);
		bridge.openBrowser("http://other.example/x");
		assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
		bridge.openFFWeb(DOMAIN + "/web/service");
		Intent next = shadow.getNextStartedActivity();
		assertEquals(FFWebActivity.class.getName(), next.getComponent().getClassName());
		// The extra holds the URL without a token; the new page adds it when it loads.
		assertEquals(DOMAIN + "/web/service", next.getStringExtra("url"));
		bridge.ff_switchAccount();
		assertFalse(FFSDK.isLogin);
		assertTrue(web.isFinishing());
	}

	/**
	 * With two history entries, the back key goes back once in the WebView and leaves the activity
	 * open.
	 */
	@Test
	public void backGoesBackInThePageHistory() {
		FFWebActivity web = openWeb(DOMAIN + "/web/account");
		WebView view = webView(web);
		shadowOf(view).pushEntryToHistory(DOMAIN + "/web/account?token=" + Config.TOKEN);
		shadowOf(view).pushEntryToHistory(DOMAIN + "/web/service?token=" + Config.TOKEN);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		device.run(100);
		assertFalse(web.isFinishing());
		assertEquals(1, shadowOf(view).getGoBackInvocations());
	}

	/**
	 * A start URL on another host loads unchanged. A URL on the SDK's own hosts that already has a
	 * query gets "&token=", one that already carries a token keeps it, an .APK download goes to
	 * the browser, and an sms: link becomes a SENDTO intent.
	 */
	@Test
	public void urlRulesTokenForOwnHostsApkToBrowserSmsToSendTo() {
		FFWebActivity web = openWeb("http://other.example/page");
		WebView view = webView(web);
		assertEquals("http://other.example/page", shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.shouldOverrideUrlLoading(view, "http://m.open.provider.example/a?x=1");
		assertEquals("http://m.open.provider.example/a?x=1&token=" + Config.TOKEN, shadowOf(view).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(view, DOMAIN + "/a?token=given");
		assertEquals(DOMAIN + "/a?token=given", shadowOf(view).getLastLoadedUrl());

		ShadowActivity shadow = shadowOf(web);
		// The extension is in capitals here, so the download rule must not depend on letter case.
		client.onPageStarted(view, "http://cdn.example/game.APK", null);
		Intent browser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://cdn.example/game.APK", browser.getDataString());

		client.shouldOverrideUrlLoading(view, "sms:10086?body=bind%20phone");
		Intent sms = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The body query is taken off the data and sent decoded as sms_body: "bind%20phone"
		// becomes "bind phone".
		assertEquals("sms:10086", sms.getDataString());
		assertEquals("bind phone", sms.getStringExtra("sms_body"));
	}

	/** ff_popPickPic from the page's thread → gallery → crop (request 7) → the result back to the page. */
	private void pickPicture(FFWebActivity web, File picture) throws Exception {
		// Runs ff_popPickPic on its own thread, as a page calls the bridge off the main thread,
		// then lets the main looper run what it posted before the chooser is read.
		FFBaseWebActivity bridge = (FFBaseWebActivity) shadowOf(webView(web)).getJavascriptInterface("ffsdk");
		Thread page = new Thread(bridge::ff_popPickPic);
		page.start();
		page.join();
		device.run(100);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		find(chooser, "ff_btn_pic1").performClick();
		ShadowActivity shadow = shadowOf(web);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the gallery pick with a file URI to the picture, which must make the page start
		// the crop with request code 7.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(7, crop.requestCode);
		// Runs the crop activity through its lifecycle with the page's intent, and hands its
		// result code and intent back to the page as the answer to the crop request.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/**
	 * Downloads the e_pic image into the cache as shot.png, so picture tests work on a real image
	 * file.
	 */
	private File picture() throws Exception {
		File file = new File(screen.getCacheDir(), "shot.png");
		try (InputStream in = new URL(conf6("e_pic")).openStream(); FileOutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		return file;
	}

	/**
	 * After a pick and crop the page must be told the uploaded URL through javascript:uploadPic,
	 * the URL must lie under DOMAIN/pic/, and it must serve exactly as many bytes as the crop_
	 * file in the cache. A success toast follows.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPictureIsCroppedUploadedAndHandedToThePage() throws Exception {
		FFWebActivity web = openWeb(DOMAIN + "/web/account");
		pickPicture(web, picture());
		WebView view = webView(web);
		assertTrue(device.until(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:uploadPic(")));
		// The regex keeps only the quoted argument of the uploadPic call.
		String url = shadowOf(view).getLastLoadedUrl().replaceAll("javascript:uploadPic\\('(.*)'\\);", "$1");
		assertTrue(url, url.startsWith(DOMAIN + "/pic/"));
		File cropped = new File(screen.getCacheDir().listFiles((d, n) -> n.startsWith("crop_"))[0].getPath());
		try (InputStream in = new URL(url).openStream()) {
			assertEquals(Files.size(cropped.toPath()), in.readAllBytes().length);
		}
		assertTrue(device.until(() -> shownTexts().contains(web.getString(ResourceUtil.getStringId(web, "ff_string_upload_success")))));
	}

	/**
	 * The token is replaced only after the page has loaded, so just the upload uses the unknown
	 * session; the server's message must show and no uploadPic call may reach the page.
	 */
	@Test
	public void uploadWithAnUnknownSessionShowsTheServerMessageAndTellsThePageNothing() throws Exception {
		FFWebActivity web = openWeb(DOMAIN + "/web/account");
		WebView view = webView(web);
		Config.TOKEN = "unknown";
		pickPicture(web, picture());
		assertTrue(device.until(() -> shownTexts().contains("token invalid")));
		assertFalse(shadowOf(view).getLastLoadedUrl().startsWith("javascript:uploadPic("));
	}

	@Test
	public void pictureThatTheProviderNoLongerHasShowsNoPicture() throws Exception {
		// A provider under the "pictures" authority that answers every query with an empty cursor,
		// so a picked content URI finds no image.
		ShadowContentResolver.registerProviderInternal("pictures", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		FFWebActivity web = openWeb(DOMAIN + "/web/account");
		Thread page = new Thread(((FFBaseWebActivity) shadowOf(webView(web)).getJavascriptInterface("ffsdk"))::ff_popPickPic);
		page.start();
		page.join();
		device.run(100);
		find(ShadowDialog.getLatestDialog(), "ff_btn_pic1").performClick();
		ShadowActivity shadow = shadowOf(web);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://pictures/1")));
		// With nothing found, no crop is started and the no-picture message is shown.
		assertNull(shadow.getNextStartedActivityForResult());
		assertTrue(device.until(() -> shownTexts().contains(web.getString(ResourceUtil.getStringId(web, "ff_string_no_pic")))));
	}

	/**
	 * createBitmap given a 64 by 40 size must return a bitmap 64 pixels wide, whatever the size of
	 * the downloaded file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bitmapOfTheRequestedSizeKeepsThatSize() throws Exception {
		assertEquals(64, BitmapUtils.createBitmap(picture().getPath(), 64, 40).getWidth());
	}

	/**
	 * A link to another host in an SDK page leaves the loaded page as it was and opens the link in
	 * the browser.
	 */
	@Test
	public void linkToAnotherSiteOpensInTheBrowserNotInTheSdkPage() {
		FFWebActivity web = openWeb(DOMAIN + "/web/account");
		WebView view = webView(web);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/x");
		assertEquals(DOMAIN + "/web/account?token=" + Config.TOKEN, shadowOf(view).getLastLoadedUrl());
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/x", browser.getDataString());
	}

	/**
	 * In the notice dialog a link on its own host loads in place as given, with no token added,
	 * while another host's link is started from the screen as a browser intent and the dialog
	 * keeps its page.
	 */
	@Test
	public void noticeDialogOpensItsOwnSiteInPlaceAndAnotherSiteInTheBrowser() {
		FFSDK.ff_showWebDialog(screen, conf6("f_url"));
		device.run(100);
		WebView web = (WebView) find(ShadowDialog.getLatestDialog(), "ff_web_show");
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, DOMAIN + "/web/service");
		assertEquals(DOMAIN + "/web/service", shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "https://other.example/x");
		assertEquals(DOMAIN + "/web/service", shadowOf(web).getLastLoadedUrl());
		assertEquals("https://other.example/x", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	/**
	 * ff_btn5 opens the quit dialog with the exit ad loaded as a 64-pixel-wide bitmap, and its
	 * top-bar right button closes it. Opened again, tapping the ad opens e_url with the token in
	 * FFWebActivity, and ff_btn_out finishes the screen and removes the floating icon.
	 */
	@Test
	public void quitDialogShowsTheExitAdOpensItAndQuits() {
		QTMIViewManager.initMI(screen);
		FFSDK.setMIShow(true);
		// The floating icon has to exist first, because quitting is checked to remove it.
		assertTrue(device.until(() -> mark() != null));
		screen.findViewById(ResourceUtil.getId(screen, "ff_btn5")).performClick();
		device.run(100);
		FFOutDialog dialog = (FFOutDialog) ShadowDialog.getLatestDialog();
		ImageView ad = (ImageView) find(dialog, "ff_img_out");
		assertTrue(device.until(() -> ad.getDrawable() instanceof BitmapDrawable));
		assertEquals(64, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
		find(dialog, "ff_topbar_img_right").performClick();
		assertFalse(dialog.isShowing());

		screen.findViewById(ResourceUtil.getId(screen, "ff_btn5")).performClick();
		device.run(100);
		dialog = (FFOutDialog) ShadowDialog.getLatestDialog();
		find(dialog, "ff_img_out").performClick();
		assertTrue(device.until(() -> device.top() instanceof FFWebActivity));
		assertEquals(conf6("e_url") + "?token=" + Config.TOKEN, shadowOf(webView(device.top())).getLastLoadedUrl());
		find(dialog, "ff_btn_out").performClick();
		assertTrue(device.until(() -> screen.isFinishing() && mark() == null));
	}

	/** The floating icon's own window: the touchable level-list ImageView. */
	private static ImageView mark() {
		// Searches every window root known to WindowManagerGlobal, since the icon is added as a
		// window of its own.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			// An image window with a level-list drawable is taken only when its flags lack
			// FLAG_NOT_TOUCHABLE, so a non-touchable window of the same kind is skipped.
			if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof LevelListDrawable
					&& (((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
				return (ImageView) v;
			}
		}
		return null;
	}

	/**
	 * The open floating menu, found among Device.windows(); null once it is closed.
	 */
	private static FloatWindowBigView menu() {
		for (View v : Device.windows()) {
			if (v instanceof FloatWindowBigView) {
				return (FloatWindowBigView) v;
			}
		}
		return null;
	}

	/**
	 * Builds one event with the same down and event time and hands it to the view's own touch
	 * dispatch, so the view's listener handles it as a real touch.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Each item of the open menu (icon and label) shows whole on the screen, within the plate's height. */
	private static void assertMenuItemsShow() {
		// The plate holds the menu items; the ones with click listeners count as items.
		ViewGroup plate = menu().findViewById(ResourceUtil.getId(menu().getContext(), "ff_float_plate"));
		int items = 0;
		for (int i = 0; i < plate.getChildCount(); i++) {
			View item = plate.getChildAt(i);
			if (item.hasOnClickListeners()) {
				items++;
				Rect shown = new Rect();
				// A fully shown item has a global visible rectangle as wide as the item itself, so
				// an item cut off at the screen edge fails.
				assertTrue(item.getGlobalVisibleRect(shown) && shown.width() == item.getWidth());
				// Measured without limits to get the height the item wants, which must still fit
				// in the plate as laid out.
				item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				assertTrue("fits the plate's height", item.getMeasuredHeight() <= plate.getHeight());
			}
		}
		assertEquals("the close item and conf2's three", 4, items);
	}

	/** Taps the menu window where the item with the tag shows. */
	private static void tap(Object tag) {
		FloatWindowBigView menu = menu();
		View item = menu.findViewWithTag(tag);
		int[] at = new int[2];
		item.getLocationInWindow(at);
		// Touches at the item's centre in window coordinates, the coordinates the menu root
		// receives.
		float x = at[0] + item.getWidth() / 2f;
		float y = at[1] + item.getHeight() / 2f;
		// The events go to the menu root, not to the item, so the menu's own handling of where it
		// was touched decides what opens.
		touch(menu, MotionEvent.ACTION_DOWN, x, y);
		touch(menu, MotionEvent.ACTION_UP, x, y);
	}

	private static WindowManager.LayoutParams params(View v) {
		return (WindowManager.LayoutParams) v.getLayoutParams();
	}

	/**
	 * The icon starts at x 0. Dragged from x 10 to 300, it must snap to the edge given by the
	 * larger display side minus the icon's width (for example a 480 by 800 display and a 64-pixel
	 * icon give 736) and save a positive QTMI_SP_X. A new icon keeps that edge, then shows half
	 * its width. A tap opens the menu with four labels, and the account item opens the account
	 * page with the token, closes the menu and gives the icon's window width 0.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void floatingIconDragsSnapsHidesAndOpensTheMenu() {
		QTMIViewManager.initMI(screen);
		FFSDK.setMIShow(true);
		assertTrue(device.until(() -> mark() != null));
		// Lets the icon's window settle for 300 ms of device time before the drag.
		device.run(300);
		ImageView mark = mark();
		int width = mark.getDrawable().getIntrinsicWidth();
		assertEquals(0, params(mark).x);
		touch(mark, MotionEvent.ACTION_DOWN, 10, 200);
		touch(mark, MotionEvent.ACTION_MOVE, 300, 220);
		touch(mark, MotionEvent.ACTION_UP, 300, 220);
		int right = screen.getResources().getDisplayMetrics().widthPixels;
		int edge = Math.max(right, screen.getResources().getDisplayMetrics().heightPixels) - width;
		// Waits for both the snap and the saved position, since the second icon is expected to
		// start from the saved x.
		assertTrue(device.until(() -> params(mark).x == edge && SPUtil.getSP(screen, "QTMI_SP_X", -1) > 0));
		QTMIViewManager.initMI(screen);
		FFSDK.setMIShow(true);
		// The second icon must be a new window, not the first one found again.
		assertTrue("keeps its edge", device.until(() -> mark() != null && mark() != mark && params(mark()).x == edge));
		assertTrue("half-hidden", device.until(() -> params(mark()).width == width / 2));

		ImageView shown = mark();
		touch(shown, MotionEvent.ACTION_DOWN, 5, 5);
		touch(shown, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(device.until(() -> menu() != null));
		assertTrue(Device.texts(menu()).containsAll(List.of("账号", "客服", "隐藏", "收起")));
		assertMenuItemsShow();
		tap(DOMAIN + "/web/account");
		assertTrue(device.until(() -> device.top() instanceof FFWebActivity));
		assertEquals(DOMAIN + "/web/account?token=" + Config.TOKEN, shadowOf(webView(device.top())).getLastLoadedUrl());
		assertNull(menu());
		assertEquals("hidden while the web page shows", 0, shown.getViewRootImpl().mWindowAttributes.width);
	}

	/**
	 * Tapping the close item in the menu removes both the menu and the icon.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuCloseItemRemovesTheIcon() {
		QTMIViewManager.initMI(screen);
		FFSDK.setMIShow(true);
		assertTrue(device.until(() -> mark() != null));
		device.run(300);
		touch(mark(), MotionEvent.ACTION_DOWN, 5, 5);
		touch(mark(), MotionEvent.ACTION_UP, 5, 5);
		assertTrue(device.until(() -> menu() != null));
		assertMenuItemsShow();
		tap("http://close");
		assertTrue(device.until(() -> mark() == null && menu() == null));
	}

	/**
	 * Without setMIShow the icon's window exists but its drawable stays at level 0;
	 * setMIShow(true) changes the level, so the icon shows later without being added again.
	 */
	@Test
	public void iconAddedUnseenShowsWhenAllowedLater() {
		QTMIViewManager.initMI(screen);
		assertTrue(device.until(() -> mark() != null));
		device.run(300);
		assertEquals("not shown yet", 0, mark().getDrawable().getLevel());
		FFSDK.setMIShow(true);
		assertTrue(device.until(() -> mark().getDrawable().getLevel() != 0));
	}

	/**
	 * Each toast kind, including the bottom and ad toasts given null for their last arguments,
	 * must put its text on screen within 100 ms of device time.
	 */
	@Test
	public void toastsShowTheirText() {
		ToastUtil.showToast(screen, "normal");
		ToastUtil.showTopToast(screen, "top");
		ToastUtil.showCenterToast(screen, "centre");
		ToastUtil.showBottomToast(screen, "bottom", null);
		ToastUtil.showADToast(screen, "ad title", "ad text", null, null);
		device.run(100);
		assertTrue(shownTexts().containsAll(List.of("normal", "top", "centre", "bottom", "ad title", "ad text")));
	}
}
