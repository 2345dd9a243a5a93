/*
 * Robolectric tests that drive the SDK's sign-in screens the way a user would and check the
 * outcome both in the SDK's static state (FFSDK.isLogin, FFSDK.getAccount) and on the GameAccounts
 * area of StubServer. Every test starts from startApp, which launches FFDemoActivity0 and waits
 * for the FFDemoActivity1 button screen held in screen. The private helpers resolve views by
 * resource name across all windows, so dialog fields can be reached without knowing which dialog
 * owns them. Most steps go through device.until and are wrapped in assertTrue, so a missing view,
 * message or state fails the test instead of hanging it.
 */
package com.ff.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ff.gamesdk.activity.FFDemoActivity0;
import com.ff.gamesdk.activity.FFDemoActivity1;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import stubs.Device;
import stubs.GameAccounts;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Drives the activities and the main looper; each test gets a new one in startApp.
	 */
	private Device device;
	/**
	 * The current button screen; restart replaces it, so helpers that use it as a resource context
	 * or a view root always see the latest instance.
	 */
	private FFDemoActivity1 screen;
	/**
	 * Accounts, SMS codes, areas and sign-in state on the server side, set up by tests before they
	 * act and read back in assertions.
	 */
	private GameAccounts server;

	@Before
	public void startApp() {
		device = new Device();
		// Taken before restart so that accounts a test creates already exist when the launcher
		// starts talking to the server.
		server = StubServer.get().area(GameAccounts.class);
		// The account file on shared storage outlives the app, as on a device: each test starts without one.
		Config.FILE_SHARE_ACCOUNT.delete();
		restart();
	}

	private void restart() {
		// Also used after a first launch to mimic reopening the app, which is how the auto-login
		// test reaches the saved-key path.
		device.start(FFDemoActivity0.class);
		// The check against the previous screen makes a relaunch wait for a new FFDemoActivity1;
		// without it the old instance still on top would satisfy the wait at once. On the first
		// call screen is null, so any button screen matches.
		assertTrue(device.until(() -> device.top() instanceof FFDemoActivity1 && device.top() != screen));
		screen = (FFDemoActivity1) device.top();
	}

	/**
	 * Looks up a view by resource name in every window rather than in screen alone, because login
	 * and register forms live in dialog windows.
	 */
	private View find(String name) {
		int id = ResourceUtil.getId(screen, name);
		List<View> windows = Device.windows();
		// Walks Device.windows() from the end, so a shown match in the last listed window wins
		// over one earlier in the list.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			// Hidden views are skipped so that a field with the same id in a form that is no
			// longer shown is never returned.
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	private View await(String name) {
		// Passing the name as the assertion message makes a timeout report which view never
		// appeared.
		assertTrue(name, device.until(() -> find(name) != null));
		// Searched again because the lambda cannot hand back the view it found.
		return find(name);
	}

	private void click(String name) {
		// The click goes straight to performClick, so it needs no layout or touch position.
		await(name).performClick();
	}

	/**
	 * setText fills the field as a user would, and the SDK reads it back when the form is
	 * submitted.
	 */
	private void type(String name, String text) {
		((TextView) await(name)).setText(text);
	}

	private String text(String name) {
		return ((TextView) await(name)).getText().toString();
	}

	/**
	 * Matches text in any window, which covers toasts and dialogs as well as the screen itself.
	 */
	private boolean shows(String text) {
		return device.until(() -> Device.windows().stream().anyMatch(w -> Device.texts(w).contains(text)));
	}

	private boolean loggedIn() {
		// The ff_btn2 button on the screen is what becomes visible after a login;
		// accountLoginCallsBackAndShowsTheLoggedInButtons also checks that ff_btn1 is GONE at that
		// point.
		return device.until(() -> screen.findViewById(ResourceUtil.getId(screen, "ff_btn2")).isShown());
	}

	/**
	 * Opens the login form from the button screen, fills account and password and submits. It does
	 * not wait for the result, so callers assert loggedIn or a message afterwards.
	 */
	private void logIn(String account, String passwd) {
		click("ff_btn1");
		type("ff_edit_login_account", account);
		type("ff_edit_login_pw", passwd);
		click("ff_btn_enter");
	}

	/** A history entry in the open pop-up list. */
	private View historyItem(String account) {
		// Checks every window, because the history pop-up opens as its own window.
		for (View window : Device.windows()) {
			View pop = window.findViewById(ResourceUtil.getId(screen, "ff_plate_pop"));
			// Only direct children of ff_plate_pop count as entries; the null check in the loop
			// condition makes windows without the list contribute nothing.
			for (int i = 0; pop != null && i < ((android.view.ViewGroup) pop).getChildCount(); i++) {
				View item = ((android.view.ViewGroup) pop).getChildAt(i);
				// An entry matches if any of its texts contains the account, so text such as
				// "carol" is found even when game and area texts sit beside it.
				if (Device.texts(item).contains(account)) {
					return item;
				}
			}
		}
		// Null means no open list shows the account; tests rely on this to confirm that an entry
		// was deleted.
		return null;
	}

	/**
	 * Calls an FFSDK method that reports through FF_RequestCallback and blocks, through
	 * device.until, until the callback has given its map.
	 */
	private Map call(java.util.function.Consumer<com.ff.gamesdk.callback.FF_RequestCallback> request) {
		// A one-slot array, because a lambda can only write into an effectively final holder.
		Map[] result = new Map[1];
		request.accept(map -> result[0] = map);
		assertTrue(device.until(() -> result[0] != null));
		return result[0];
	}

	/** This device's login history as the server sends it (3DES), decrypted with the session key. */
	private String loginHistory() throws Exception {
		// The history comes back under the "data" key of the callback map.
		String data = (String) call(cb -> FFSDK.ff_getLoginhistory(screen, cb)).get("data");
		// The payload must not be readable JSON text, which shows that it arrived encrypted before
		// it is decrypted.
		assertFalse(data.contains("{"));
		// Decrypted with the session key Config.RANDOM_KEY, so the result is comparable to the
		// JSON fragments tests search for.
		return DESUtil.des3decrypt(data, Config.RANDOM_KEY);
	}

	/**
	 * A password login must show the welcome text, report the user game id in the login message,
	 * hide ff_btn1 and mark the account as signed in on the server.
	 */
	@Test
	public void accountLoginCallsBackAndShowsTheLoggedInButtons() {
		server.create("alice", "pw1234");
		logIn("alice", "pw1234");
		assertTrue(loggedIn());
		assertTrue(FFSDK.isLogin);
		assertEquals(View.GONE, screen.findViewById(ResourceUtil.getId(screen, "ff_btn1")).getVisibility());
		String userGameId = FFSDK.getAccount(screen).getUser_game_id();
		assertFalse(userGameId.isEmpty());
		assertTrue(shows("alice，欢迎回来"));
		assertTrue(shows("登录成功 userid = " + userGameId));
		assertTrue(server.isSignedIn("alice"));
	}

	/**
	 * After a refused password the form stays open, so only the account field is changed and the
	 * same password is resubmitted to get the unknown-account message.
	 */
	@Test
	public void wrongPasswordOrUnknownAccountShowsTheServersMessageAndDoesNotLogIn() {
		server.create("amy", "right");
		logIn("amy", "wrong");
		assertTrue(shows("密码错误"));
		type("ff_edit_login_account", "nobody");
		click("ff_btn_enter");
		assertTrue(shows("账号不存在"));
		assertFalse(FFSDK.isLogin);
		assertFalse(server.isSignedIn("amy"));
		// The submit button still showing proves that neither failure closed the login form.
		assertNotNull(find("ff_btn_enter"));
	}

	/**
	 * The show-password toggle must switch the input type both ways before registration logs the
	 * new account in.
	 */
	@Test
	public void registerWithShowPasswordThenLoggedIn() {
		click("ff_btn1");
		click("ff_plate_fast_register");
		type("ff_edit_register_account", "bob");
		type("ff_edit_register_pw", "secret");
		click("ff_tbtn_show_pw");
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) find("ff_edit_register_pw")).getInputType());
		click("ff_tbtn_show_pw");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) find("ff_edit_register_pw")).getInputType());
		click("ff_btn_register");
		assertTrue(loggedIn());
		assertEquals("bob", FFSDK.getAccount(screen).getAccount());
	}

	/**
	 * Characters such as &, =, % and + have a meaning in form encoding; the login must still reach
	 * the server with the password unchanged.
	 */
	@Test
	public void passwordWithFormCharactersLogsIn() {
		server.create("kate", "a&b=c%d+e");
		logIn("kate", "a&b=c%d+e");
		assertTrue(loggedIn());
	}

	/**
	 * Registers with such a password and then logs in again through the API; code "0" is the
	 * success code every test in this file expects.
	 */
	@Test
	public void registeredPasswordWithFormCharactersLogsInAgain() {
		click("ff_btn1");
		click("ff_plate_fast_register");
		type("ff_edit_register_account", "lena");
		type("ff_edit_register_pw", "x&y=z+1");
		click("ff_btn_register");
		assertTrue(loggedIn());
		assertEquals("0", call(cb -> FFSDK.ff_login(screen, "lena", "x&y=z+1", "", cb)).get("code"));
	}

	/**
	 * A 10-digit number is refused with a message before any request; an 11-digit one gets a code
	 * from the server and starts the countdown, which reads in the fifties right after sending.
	 */
	@Test
	public void phoneCodeLoginRefusesAWrongCodeAndTakesTheSentOne() {
		String phone = "13800138000";
		click("ff_btn1");
		click("ff_plate_phone_enter");
		type("ff_edit_login_phone", "1380013800");
		click("ff_btn_login_get_code");
		assertTrue(shows("请输入11位手机号码"));
		type("ff_edit_login_phone", phone);
		click("ff_btn_login_get_code");
		assertTrue(device.until(() -> server.smsCode(phone) != null));
		assertTrue(shows("验证码已发送"));
		assertTrue(text("ff_btn_login_get_code").trim().matches("5\\d"));
		String sent = server.smsCode(phone);
		// The wrong code is chosen so it can never equal the sent one: "000000" unless that was
		// sent, then "111111".
		type("ff_edit_login_code", sent.equals("000000") ? "111111" : "000000");
		click("ff_btn_enter_phone");
		assertTrue(shows("验证码错误"));
		assertFalse(FFSDK.isLogin);
		type("ff_edit_login_code", sent);
		click("ff_btn_enter_phone");
		assertTrue(loggedIn());
		assertEquals(phone, FFSDK.getAccount(screen).getPhone());
		// After a successful login the server holds no code for the number, so a sent code works
		// once.
		assertNull(server.smsCode(phone));
	}

	/**
	 * For a number the server rejects, the button must still count down at one step per second:
	 * after 5000 ms it has to read between 50 and 56. Two countdowns on the same button would
	 * bring it below that range.
	 */
	@Test
	public void refusedSmsKeepsOneCountdownOnTheButton() {
		click("ff_btn1");
		click("ff_plate_phone_enter");
		type("ff_edit_login_phone", "23800138000");
		click("ff_btn_login_get_code");
		assertTrue(shows("手机号码格式错误"));
		device.run(5000);
		int left = Integer.parseInt(text("ff_btn_login_get_code").trim());
		assertTrue("countdown " + left, left >= 50 && left <= 56);
	}

	/**
	 * Trial play shows a generated account and a six-digit password, and going on logs in with
	 * that account as its digital id.
	 */
	@Test
	public void trialPlayShowsItsAccountAndGoesOnAsALogin() {
		click("ff_btn1");
		click("ff_btn_fast_enter");
		String digital = text("ff_text_login_account");
		assertTrue(text("ff_text_login_pw").matches("\\d{6}"));
		click("ff_btn_fast_enter_success");
		assertTrue(loggedIn());
		assertEquals(digital, FFSDK.getAccount(screen).getDigital());
	}

	/**
	 * Two API logins build a history whose latest entry fills the form. Deleting "dave" from the
	 * pop-up removes it from the list and from the server's history, and picking "carol" fills a
	 * 32-character password that logs in without the clear password.
	 */
	@Test
	public void historyListFillsTheFieldsSendsPasswdmd5AndDeletesEntries() throws Exception {
		server.create("carol", "pw5");
		server.create("dave", "pw6");
		assertEquals("0", call(cb -> FFSDK.ff_login(screen, "carol", "pw5", "", cb)).get("code"));
		assertEquals("0", call(cb -> FFSDK.ff_login(screen, "dave", "pw6", "", cb)).get("code"));
		click("ff_btn1");
		assertEquals("dave", text("ff_edit_login_account"));
		type("ff_edit_login_account", "");
		click("ff_img_login_pop");
		assertTrue(device.until(() -> historyItem("dave") != null));
		historyItem("dave").findViewById(ResourceUtil.getId(screen, "ff_img_item_close")).performClick();
		assertTrue(device.until(() -> historyItem("dave") == null));
		click("ff_img_login_pop");
		assertTrue(device.until(() -> historyItem("carol") != null));
		assertNull(historyItem("dave"));
		historyItem("carol").performClick();
		assertEquals("carol", text("ff_edit_login_account"));
		String passwdmd5 = text("ff_edit_login_pw");
		// 32 characters is the length of an MD5 digest in hex, which is what the field holds
		// instead of the typed password.
		assertEquals(32, passwdmd5.length());
		click("ff_btn_enter");
		assertTrue(loggedIn());
		assertEquals("carol", FFSDK.getAccount(screen).getAccount());
		assertFalse(loginHistory().contains("\"dave\""));
		assertTrue(loginHistory().contains("\"carol\""));
	}

	/**
	 * After one login, a relaunch logs in from the saved key with no typing. A second relaunch
	 * cancels the auto-login with ff_plate_logout, which leaves the form open and clears the key.
	 */
	@Test
	public void autoLoginWithTheSavedKeyAndItsCancel() {
		server.create("erin", "pw8");
		logIn("erin", "pw8");
		assertTrue(loggedIn());
		restart();
		click("ff_btn1");
		assertEquals("erin，正在自动登录…", text("ff_txt_auto_account"));
		assertTrue(loggedIn());
		assertEquals("erin", FFSDK.getAccount(screen).getAccount());
		restart();
		click("ff_btn1");
		click("ff_plate_logout");
		await("ff_btn_enter");
		// Lets 1500 ms of device time pass so that an auto-login still in flight would have
		// finished before the assertions.
		device.run(1500);
		assertFalse(FFSDK.isLogin);
		assertEquals("", FFSDK.getAccount(screen).getAutokey());
	}

	/**
	 * With a second sub-account the login shows a chooser headed by the account, and the first
	 * item title found is the added sub-account, whose id is then bound as the user game id.
	 */
	@Test
	public void severalSubAccountsAreListedAndTheChoiceIsBound() {
		server.create("frank", "pw7");
		String second = server.addSubAccount("frank", "二区角色");
		logIn("frank", "pw7");
		assertEquals("frank", text("ff_txt_sub_account"));
		assertTrue(shows("二区角色"));
		// The clickable row is the title's parent, so the click goes to the row and not to the
		// text.
		View item = (View) await("ff_txt_item_sub_title").getParent();
		assertEquals(second, text("ff_txt_item_sub_title"));
		item.performClick();
		assertTrue(loggedIn());
		assertEquals(second, FFSDK.getAccount(screen).getUser_game_id());
	}

	/**
	 * ff_btn3 signs out on the server, clears the login flag and the user id, and brings back the
	 * login button.
	 */
	@Test
	public void switchAccountLogsOutAndShowsLoginAgain() {
		server.create("gina", "pw9");
		logIn("gina", "pw9");
		assertTrue(loggedIn());
		click("ff_btn3");
		assertTrue(device.until(() -> !server.isSignedIn("gina")));
		assertFalse(FFSDK.isLogin);
		assertEquals("", FFSDK.getAccount(screen).getUserid());
		assertNotNull(await("ff_btn1"));
	}

	/**
	 * Uses native graphics so layout gives real widths. The area typed on the screen must reach
	 * the server and come back in the encrypted history, and the history entry must still give the
	 * account a width beside the game and area texts.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void setGameAreaReachesTheServerAndComesBackIn3desHistory() throws Exception {
		server.create("hank", "pw10");
		logIn("hank", "pw10");
		assertTrue(loggedIn());
		type("ff_edit_area", "S12-烈焰");
		click("ff_btn4");
		assertTrue(device.until(() -> "S12-烈焰".equals(server.area("hank"))));
		assertTrue(loginHistory().contains("\"area\":\"S12-烈焰\""));
		click("ff_btn3");
		click("ff_btn1");
		click("ff_img_login_pop");
		assertTrue(device.until(() -> historyItem("hank") != null));
		assertTrue("the account shows beside a long game and area", historyItem("hank").findViewById(ResourceUtil.getId(screen, "ff_txt_item_account")).getWidth() > 0);
	}

	/**
	 * When the server asks for a phone binding, the login is followed by a bind prompt whose
	 * button starts FFWebActivity on the bind page for the account's digital id.
	 */
	@Test
	public void bindPhonePromptOpensTheBindPage() {
		server.create("ivy", "pw11");
		server.askToBindPhone("ivy");
		logIn("ivy", "pw11");
		assertTrue(loggedIn());
		assertEquals("绑定手机", text("ff_bind_title"));
		assertEquals("绑定手机，账号更安全", text("ff_bind_info"));
		find("ff_btn_bind_ok").performClick();
		Intent next = shadowOf(screen).peekNextStartedActivity();
		assertEquals(FFWebActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url").contains("/web/bindphone?digital=" + FFSDK.getAccount(screen).getDigital()));
	}

	/**
	 * After resetSecureKey a handshake returns code "0", an empty message, a token and a server
	 * time within 60 seconds of the device clock, in seconds. A second handshake keeps the same
	 * token.
	 */
	@Test
	public void handshakeGivesATokenAndATimeAndIsReused() {
		FFSDK.resetSecureKey();
		Map first = call(cb -> FFSDK.my_handshake(screen, cb));
		assertEquals("0", first.get("code"));
		assertEquals("", first.get("msg"));
		String token = Config.TOKEN;
		assertFalse(token.isEmpty());
		assertTrue(Math.abs(Config.TIME_STAMP - System.currentTimeMillis() / 1000) < 60);
		Map again = call(cb -> FFSDK.my_handshake(screen, cb));
		assertEquals("", again.get("msg"));
		assertEquals(token, Config.TOKEN);
	}

	/**
	 * A token the server does not know makes the first login show the server's message; the login
	 * then still completes with a new token.
	 */
	@Test
	public void unknownTokenShowsTheServersMessageAndTheNextTryHandshakesAgain() {
		server.create("jack", "pw12");
		FFSDK.resetSecureKey();
		Config.TOKEN = "no-such-token";
		logIn("jack", "pw12");
		assertTrue(shows("token invalid"));
		assertTrue(loggedIn());
		assertFalse("no-such-token".equals(Config.TOKEN));
	}
}
