/*
 * Robolectric tests that drive the account library's login, register, voucher and request-envelope
 * flows through its real screens against a stub server. Screen helpers, the stub `server`, the
 * `device` clock and the `results` list come from AccountLibraryScreens. Each callback result is
 * read as a status digit and a space, followed on success by a JSON payload, so tests check the
 * prefix and parse `substring(2)`. Many tests first save users with `logIn` and then reopen the
 * login screen, so the order of those calls sets which user is remembered.
 */
package com.fentenix.openid.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.openid.apppaysystem.encryption.EncryptUtil;
import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.network.RequestDispatcher;
import com.fentenix.openid.channel.crypto.AesCipher;
import com.fentenix.openid.channel.network.NetworkRequester;
import com.fentenix.openid.channel.network.ResponseCallback;
import com.fentenix.openid.channel.request.LoginRequest;
import com.fentenix.openid.channel.ui.BindPhoneActivity;
import com.fentenix.openid.channel.ui.CommonWebActivity;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.OneRegisterActivity;
import com.fentenix.openid.channel.ui.RegisterActivity;
import com.fentenix.openid.channel.util.RemindPreference;
import com.fentenix.openid.channel.widget.InputView;
import com.fentenix.openid.apppaysystem.Global;
import com.fentenix.openid.statistics.trace.StatisticsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;



@RunWith(RobolectricTestRunner.class)
public class OpenIdTest extends AccountLibraryScreens {
	@Test
	public void initSetsOrientationAndStartsStatistics() {
		LoginActivity login = openLogin(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
		assertTrue(Global.isInitialized());
		assertEquals(APP, StatisticsManager.headerInfo.appId);
	}

	@Test
	public void loginWithPasswordCallsBackAndRemembersThePassword() throws Exception {
		String name = newName();
		// Giving the account a mobile number lets the login finish without stopping at
		// BindPhoneActivity, which accountWithoutPhoneBindsOneUnlessItSaidDontRemind shows happens
		// when the number is missing.
		server.addAccount(name, "secret1").mobile = "13800000000";
		LoginActivity login = openLogin(false);
		// The button stays disabled for the three-letter name and then for the five-letter
		// password; only the real name with the seven-letter password enables it.
		fill(login, "abc", "secret1");
		assertFalse(view(login, "login_btn").isEnabled());
		fill(login, name, "secre");
		assertFalse(view(login, "login_btn").isEnabled());
		fill(login, name, "secret1");
		assertTrue(view(login, "login_btn").isEnabled());
		click(login, "login_btn");
		assertTrue(device.until(() -> !results.isEmpty()));

		// `substring(2)` drops the leading "0 " status so the remainder parses as the login JSON.
		JSONObject result = new JSONObject(results.get(0).substring(2));
		assertTrue(results.get(0).startsWith("0 "));
		assertEquals(server.account(name).userId, result.getInt("userID"));
		assertEquals(name, result.getString("loginName"));
		assertFalse(result.getString("loginToken").isEmpty());
		// The remembered password is kept in the form produced by encryptPassword, not as typed.
		assertEquals(RequestDispatcher.encryptPassword("secret1"),
				((AccountInfo) AccountManager.getInstance().getUserList().get(0)).getPassword());
	}

	@Test
	public void savedAccountFillsTheRememberedPasswordAndCanBeDeleted() {
		String first = newName();
		String second = newName();
		server.addAccount(first, "secret1").mobile = "13800000001";
		server.addAccount(second, "secret2").mobile = "13800000002";
		logIn(first, "secret1");
		logIn(second, "secret2");
		// Both users are now saved; the second one, logged in last, is the one the login screen
		// must prefill.
		forgetLastUser();
		results.clear();

		LoginActivity login = openLogin(false);
		assertEquals(second, input(login, 0).getText().toString());
		// The password field is prefilled with the stored encrypted form, and the login below
		// succeeds with it as is.
		assertEquals(RequestDispatcher.encryptPassword("secret2"), input(login, 1).getText().toString());
		click(login, "login_btn");
		assertTrue(device.until(() -> !results.isEmpty()));
		assertTrue(results.get(0).startsWith("0 "));

		forgetLastUser();
		login = openLogin(false);
		((InputView) inputs(login).getChildAt(0)).getActionView().performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id(login, "account_listview"));
		list.getAdapter().getView(0, null, list).findViewById(id(login, "delete_account_imageview")).performClick();
		device.run(100);
		// One of the two saved users is left, and the name field is emptied.
		assertEquals(1, AccountManager.getInstance().getUserList().size());
		assertEquals("", input(login, 0).getText().toString());
	}

	@Test
	public void aRetypedPasswordReplacesTheRememberedOne() {
		String name = newName();
		server.addAccount(name, "secret1").mobile = "13800000003";
		logIn(name, "secret1");
		forgetLastUser();
		results.clear();
		// The server's password changes after the encrypted copy was saved, so only the retyped
		// value can succeed, and it then replaces the stored one.
		server.account(name).password = "newpassword16chr";

		LoginActivity login = openLogin(false);
		input(login, 1).setText("newpassword16chr");
		click(login, "login_btn");
		assertTrue(device.until(() -> !results.isEmpty()));
		assertTrue(results.get(0).startsWith("0 "));
		assertEquals(RequestDispatcher.encryptPassword("newpassword16chr"),
				((AccountInfo) AccountManager.getInstance().getUserList().get(0)).getPassword());
	}

	@Test
	public void savedUserLogsInByVoucher() throws Exception {
		String name = newName();
		server.addAccount(name, "secret1").mobile = "13800000000";
		logIn(name, "secret1");
		String voucher = server.account(name).voucher;
		results.clear();

		// With a saved user, loginOpenId logs in without showing LoginActivity, and the server
		// hands out a new voucher, which the last assertion checks.
		IpayOpenidApi.getInstance().loginOpenId(game, APP, false, callback);
		assertTrue(device.until(() -> !results.isEmpty()));
		assertTrue(results.get(0).startsWith("0 "));
		assertEquals(name, new JSONObject(results.get(0).substring(2)).getString("loginName"));
		assertFalse(device.top() instanceof LoginActivity);
		assertFalse(voucher.equals(server.account(name).voucher));
	}

	@Test
	public void accountWithoutPhoneBindsOneUnlessItSaidDontRemind() {
		String name = newName();
		server.addAccount(name, "secret1");
		logIn(name, "secret1");
		// No mobile number means the login stops at BindPhoneActivity and nothing is reported to
		// the callback yet.
		assertTrue(device.top() instanceof BindPhoneActivity);
		assertTrue(results.isEmpty());

		// The not-remind flag is keyed by user name; with it set, the next loginOpenId skips
		// binding and reports success.
		new RemindPreference(game).setNotRemind(name, true);
		IpayOpenidApi.getInstance().loginOpenId(game, APP, false, callback);
		assertTrue(device.until(() -> !results.isEmpty()));
		assertTrue(results.get(0).startsWith("0 "));
	}

	@Test
	public void backReportsFailureUnlessLoginIsForced() {
		// A forced login ignores back: even after 100 ms no result arrives.
		openLogin(true).onBackPressed();
		device.run(100);
		assertTrue(results.isEmpty());

		openLogin(false).onBackPressed();
		// An unforced back reports "1 " at once, without running the device clock.
		assertEquals(1, results.size());
		assertTrue(results.get(0).startsWith("1 "));
	}

	@Test
	public void errorCodesClearTheirField() {
		String name = newName();
		server.addAccount(name, "secret1");
		LoginActivity login = openLogin(false);
		// An unknown name clears the name field; below, a wrong password clears only the password
		// and toasts, and on the register screen an existing name clears the name field.
		fill(login, newName(), "secret1");
		click(login, "login_btn");
		assertTrue(device.until(() -> input(login, 0).getText().length() == 0));

		fill(login, name, "wrong12");
		click(login, "login_btn");
		assertTrue(device.until(() -> input(login, 1).getText().length() == 0));
		assertEquals(name, input(login, 0).getText().toString());
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());

		click(login, "register_btn");
		RegisterActivity register = top(RegisterActivity.class);
		fill(register, name, "secret1");
		click(register, "login_btn");
		assertTrue(device.until(() -> input(register, 0).getText().length() == 0));
	}

	@Test
	public void registerSavesTheUserAndGoesToBindPhone() throws Exception {
		String name = newName();
		click(openLogin(false), "register_btn");
		RegisterActivity register = top(RegisterActivity.class);
		TextView agreement = (TextView) view(register, "protocol_tv");
		Spanned text = (Spanned) agreement.getText();
		// The first clickable span in the agreement text opens CommonWebActivity, with the page
		// passed in the "key" extra.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
		CommonWebActivity web = top(CommonWebActivity.class);
		assertTrue(web.getIntent().getStringExtra("key").endsWith("userRegisterAgreement.html"));
		web.finish();

		fill(register, name, "secret1");
		click(register, "login_btn");
		top(BindPhoneActivity.class);
		assertNotNull(server.account(name));
		// The saved last user in shared preferences and the AccountManager's current user must
		// both be the new name.
		assertEquals(name, lastUser().getString("username"));
		assertEquals(name, AccountManager.getInstance().getCurrentUser().getUsername());
	}

	@Test
	public void oneTapRegisterShowsTheAccountTheServerMade() throws Exception {
		click(openLogin(false), "register_oneclick");
		OneRegisterActivity one = top(OneRegisterActivity.class);
		// One-tap register fills both fields with an account the server made; the shown password
		// matches the server's copy.
		String name = input(one, 0).getText().toString();
		assertEquals(server.account(name).password, input(one, 1).getText().toString());

		click(one, "login_btn");
		top(BindPhoneActivity.class);
		assertEquals(name, lastUser().getString("username"));
		assertEquals(server.account(name).userId, lastUser().getInt("userId"));
	}

	@Test
	public void voucherOnlyAfterLogin() throws Exception {
		// Before any login, getVoucher_AppId returns null and shows a toast instead.
		assertNull(IpayOpenidApi.getInstance().getVoucher_AppId(game));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		String name = newName();
		server.addAccount(name, "secret1").mobile = "13800000000";
		logIn(name, "secret1");
		JSONObject voucher = IpayOpenidApi.getInstance().getVoucher_AppId(game);
		assertEquals(server.account(name).voucher, voucher.getString("Voucher"));
		assertEquals(APP, voucher.getString("appid"));
	}

	@Test
	public void envelopeRoundTrip() throws Exception {
		String name = newName();
		server.addAccount(name, "secret1");
		LoginRequest request = new LoginRequest(1, APP, name, "secret1");
		JSONObject envelope = new JSONObject(request.buildRequest());
		assertTrue(envelope.getString("encryptkey").startsWith("00100330"));
		// The "data" field is Base64 (NO_WRAP) of AES-encrypted text under AesCipher.getKey(); the
		// plain text is the MD5 of the JSON, a '#', then the JSON, split below at the first '#'.
		String plain = new String(AesCipher.decrypt(Base64.decode(envelope.getString("data"), Base64.NO_WRAP),
				AesCipher.getKey().getBytes()));
		String json = plain.substring(plain.indexOf('#') + 1);
		assertEquals(EncryptUtil.md5(json), plain.substring(0, plain.indexOf('#')));
		assertEquals(name, new JSONObject(json).getJSONObject("Body").getString("LoginName"));

		// The same request is then sent for real and the decoded reply checked.
		JSONObject reply = send(request);
		assertEquals(8857, reply.getInt("CmdID"));
		assertEquals(0, reply.getInt("RetCode"));
		assertEquals(server.account(name).userId, reply.getJSONObject("Body").getInt("UserID"));
	}

	@Test
	public void replyWithAWrongChecksumFailsWith102() throws Exception {
		// A tampered reply reaches the callback as RetCode 102 with no CmdID at all.
		server.tamperNextReply();
		JSONObject reply = send(new LoginRequest(1, APP, newName(), "secret1"));
		assertEquals(102, reply.getInt("RetCode"));
		assertFalse(reply.has("CmdID"));
	}

	@Test
	public void replyThatCarriesTheServerKeyStillSucceeds() throws Exception {
		String name = newName();
		server.addAccount(name, "secret1");
		// A reply that also carries the server key must still decode to the normal login body.
		server.sendKeyNextReply();
		JSONObject reply = send(new LoginRequest(1, APP, name, "secret1"));
		assertEquals(0, reply.getInt("RetCode"));
		assertEquals(server.account(name).userId, reply.getJSONObject("Body").getInt("UserID"));
	}

	@Test
	public void androidIdIsReadFromTheSecureSettings() {
		// The value is written to Robolectric's secure settings and must come back from Global
		// unchanged.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", Global.getAndroidId());
	}

	/**
	 * Sends one request and waits for either callback; the one-element array lets the anonymous
	 * class hand the reply out, and both callbacks store it so failure replies can be asserted
	 * too.
	 */
	private JSONObject send(LoginRequest request) {
		JSONObject[] reply = new JSONObject[1];
		NetworkRequester.getInstance().send(request, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				reply[0] = jsonObject;
			}

			@Override
			public void onFailure(JSONObject jsonObject) {
				reply[0] = jsonObject;
			}
		});
		// If neither callback runs within the wait, the assertion fails rather than returning
		// null.
		assertTrue(device.until(() -> reply[0] != null));
		return reply[0];
	}

	private JSONObject lastUser() throws Exception {
		// Reads the last saved user from the account preferences (mode 0 is private); with no
		// saved user the null string makes the JSONObject constructor throw.
		return new JSONObject(game.getSharedPreferences("fentenix_openid_account", 0).getString(AccountManager.lastUserKey, null));
	}
}
