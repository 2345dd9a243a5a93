/*
 * Walks each account screen of the library through the taps a player makes, checking what
 * AccountServer holds afterwards. Tests create accounts with newName, log in through the base
 * class's logIn, then open screens from the setting centre's menu, from IpayOpenidApi or by
 * starting the activity directly. SMS codes are read back from server.smsCode(userId), and wrong
 * codes are chosen to differ from them. Screens opened without a logged-in user must ask the
 * player to log in.
 */
package com.fentenix.openid.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.openid.channel.AccountInfo;
import com.fentenix.openid.channel.network.AgreementConfig;
import com.fentenix.openid.channel.ui.ActivityStack;
import com.fentenix.openid.channel.ui.BindPhoneActivity;
import com.fentenix.openid.channel.ui.CommonWebActivity;
import com.fentenix.openid.channel.ui.FindPasswordActivity;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.ModifyPasswordActivity;
import com.fentenix.openid.channel.ui.ModifyUserNameActivity;
import com.fentenix.openid.channel.ui.OneRegisterActivity;
import com.fentenix.openid.channel.ui.SettingCenterActivity;
import com.fentenix.openid.channel.ui.UnbindPhoneActivity;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.widget.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AccountLibraryScreens {
	/**
	 * Shown masked as 138****5678: the first three and last four digits are kept.
	 */
	private static final String PHONE = "13812345678";

	@Test
	public void findPasswordSetsANewPasswordWithTheSmsCode() {
		String name = newName();
		// addAccount returns the account record, whose mobile is set directly.
		server.addAccount(name, "secret1").mobile = PHONE;
		LoginActivity login = openLogin(false);
		// Only the name is typed; the forget-password link carries it into the next screen's first
		// input.
		input(login, 0).setText(name);
		click(login, "forget_password");
		FindPasswordActivity find = top(FindPasswordActivity.class);
		assertEquals(name, input(find, 0).getText().toString());
		// Input 1 holds the code, and its action view sends the SMS.
		getCode(find, 1);
		InputView account = (InputView) inputs(find).getChildAt(0);
		// The sent notice appears in the account input and shows the masked phone.
		assertTrue(device.until(() -> Device.texts(account).contains("验证码已发送至138****5678")));

		input(find, 1).setText(server.smsCode(server.account(name).userId));
		click(find, "submit_btn");
		ModifyPasswordActivity modify = top(ModifyPasswordActivity.class);
		// The verified account is passed on as the int extra "UserID".
		assertEquals(server.account(name).userId, modify.getIntent().getIntExtra("UserID", 0));
		fill(modify, "secret2", "secret2");
		click(modify, "submit_btn");
		top(LoginActivity.class);
		assertEquals("secret2", server.account(name).password);
	}

	@Test
	public void findPasswordWrongCodeAndNoPhone() {
		String name = newName();
		server.addAccount(name, "secret1").mobile = PHONE;
		FindPasswordActivity find = openFind(name);
		getCode(find, 1);
		// Waits until the code exists so the wrong one can be chosen to differ from it.
		assertTrue(device.until(() -> server.smsCode(server.account(name).userId) != null));
		// Types "111111" only when the real code is "000000", so the typed code is always wrong.
		input(find, 1).setText("000000".equals(server.smsCode(server.account(name).userId)) ? "111111" : "000000");
		click(find, "submit_btn");
		assertTrue(device.until(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast())));
		// Runs the device a little longer so a screen started by mistake would be on top by the
		// check.
		device.run(100);
		assertTrue(device.top() instanceof FindPasswordActivity);

		String bare = newName();
		// This account has no mobile, so asking for a code must open an error dialog.
		server.addAccount(bare, "secret1");
		find = openFind(bare);
		getCode(find, 1);
		assertTrue(device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Device.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()
						.contains("account " + bare + " has no bound phone4000000000")));
	}

	@Test
	public void changePasswordRefusesAWrongOldOneThenClearsTheSavedOne() {
		String name = newName();
		server.addAccount(name, "secret1").mobile = PHONE;
		logIn(name, "secret1");
		SettingCenterActivity settings = openSettings();
		// Menu item 0 is change password for an account logged in with a password; for a one-tap
		// account it opens change name instead.
		menu(settings, 0);
		ModifyPasswordActivity modify = top(ModifyPasswordActivity.class);
		assertEquals(name, input(modify, 0).getText().toString());
		// Inputs are name, old password, new password and its repeat.
		fill(modify, name, "wrong12", "secret2", "secret2");
		click(modify, "submit_btn");
		assertTrue(device.until(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("secret1", server.account(name).password);

		// Only the old password is corrected; the other inputs keep their text.
		input(modify, 1).setText("secret1");
		click(modify, "submit_btn");
		top(LoginActivity.class);
		assertEquals("secret2", server.account(name).password);
		assertNull(AccountManager.getInstance().getCurrentUser());
		// After a password change the user is logged out and the saved password of the stored
		// entry is cleared.
		assertNull(((AccountInfo) AccountManager.getInstance().getUserList().get(0)).getPassword());
	}

	@Test
	public void oneTapAccountChangesItsName() {
		click(openLogin(false), "register_oneclick");
		OneRegisterActivity one = top(OneRegisterActivity.class);
		String name = input(one, 0).getText().toString();
		click(one, "login_btn");
		// The one-tap login stops at bind phone; cancelling it lets the login call back, and
		// results are cleared after.
		click(top(BindPhoneActivity.class), "cancel_bind_btn");
		results.clear();

		int userId = server.account(name).userId;
		menu(openSettings(), 0);
		ModifyUserNameActivity modify = top(ModifyUserNameActivity.class);
		String newName = newName();
		// Name, current password read from the server, then the new name.
		fill(modify, name, server.account(name).password, newName);
		click(modify, "submit_btn");
		top(LoginActivity.class);
		assertNull(server.account(name));
		// The same user id now sits under the new name.
		assertEquals(userId, server.account(newName).userId);
		assertNull(AccountManager.getInstance().getCurrentUser());
	}

	@Test
	public void bindPhoneAfterLoginChecksTheCodeAndGoesOn() {
		String name = newName();
		server.addAccount(name, "secret1");
		logIn(name, "secret1");
		BindPhoneActivity bind = top(BindPhoneActivity.class);
		// The bind screen keeps its inputs under "input_layout", hence the three-argument
		// overload.
		input(bind, "input_layout", 0).setText(PHONE);
		getCode(bind, 0);
		int userId = server.account(name).userId;
		assertTrue(device.until(() -> server.smsCode(userId) != null));
		String code = server.smsCode(userId);
		input(bind, "input_layout", 1).setText("000000".equals(code) ? "111111" : "000000");
		click(bind, "submit_btn");
		assertTrue(device.until(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast())));
		// A wrong code must leave the account without a phone.
		assertNull(server.account(name).mobile);

		input(bind, "input_layout", 1).setText(code);
		click(bind, "submit_btn");
		assertTrue(device.until(() -> !results.isEmpty()));
		assertTrue(results.get(0).startsWith("0 "));
		assertEquals(PHONE, server.account(name).mobile);
		assertEquals(PHONE, AccountManager.getInstance().getCurrentUser().getMobile());
	}

	@Test
	public void dontRemindThenCancelGoesOnAndTheNextLoginSkipsBindPhone() {
		String name = newName();
		server.addAccount(name, "secret1");
		logIn(name, "secret1");
		BindPhoneActivity bind = top(BindPhoneActivity.class);
		// Ticking the checkbox before cancelling is what the next login remembers.
		click(bind, "not_remind_checkbox");
		click(bind, "cancel_bind_btn");
		assertTrue(device.until(() -> !results.isEmpty()));
		assertTrue(results.get(0).startsWith("0 "));

		// logIn waits for either the callback or bind phone, so the checks below tell which one
		// ended it.
		logIn(name, "secret1");
		assertTrue(results.get(0).startsWith("0 "));
		assertFalse(device.top() instanceof BindPhoneActivity);
	}

	@Test
	public void unbindPhoneFromSettings() {
		String name = newName();
		server.addAccount(name, "secret1").mobile = PHONE;
		logIn(name, "secret1");
		menu(openSettings(), 1);
		// Unbinding first shows a confirm dialog; its positive button is looked up with the game's
		// resources.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(ResourceHelper.getId(game, "positive_btn")).performClick();
		UnbindPhoneActivity unbind = top(UnbindPhoneActivity.class);
		// The phone is prefilled in its masked form.
		assertEquals("138****5678", input(unbind, 0).getText().toString());
		getCode(unbind, 1);
		int userId = server.account(name).userId;
		assertTrue(device.until(() -> server.smsCode(userId) != null));
		input(unbind, 1).setText(server.smsCode(userId));
		click(unbind, "submit_btn");
		top(SettingCenterActivity.class);
		assertNull(server.account(name).mobile);
		assertNull(AccountManager.getInstance().getCurrentUser().getMobile());
	}

	@Test
	public void settingCentre() {
		SettingCenterActivity settings = openSettings();
		// With no user the setting centre shows its not-logged-in notice, and its login button
		// opens the login screen.
		assertEquals(View.VISIBLE, view(settings, "not_login_notice_layout").getVisibility());
		click(settings, "login_btn");
		top(LoginActivity.class).finish();

		String name = newName();
		server.addAccount(name, "secret1").mobile = PHONE;
		logIn(name, "secret1");
		results.clear();
		settings = openSettings();
		ListView list = (ListView) view(settings, "menus_list");
		// A user with a phone gets three items; item 1 is the unbind entry that
		// unbindPhoneFromSettings opens.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("解绑手机", Device.texts(list.getAdapter().getView(1, null, list)).get(0));
		TextView service = (TextView) view(settings, "phoneNumber_tv");
		Spanned text = (Spanned) service.getText();
		// Clicking the first ClickableSpan in the service text must start a dial intent with the
		// number.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(service);
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		settings.onBackPressed();
		// Leaving the setting centre calls the game back once with code 0.
		assertEquals(1, results.size());
		assertTrue(results.get(0).startsWith("0 "));
		assertTrue(settings.isFinishing());

		// Item 2 logs out and returns to the login screen.
		menu(openSettings(), 2);
		top(LoginActivity.class);
		assertNull(AccountManager.getInstance().getCurrentUser());
	}

	@Test
	public void webPageShowsTheAgreementAndDialsTelLinks() {
		String url = AgreementConfig.getAgreementUrl();
		game.startActivity(new Intent(game, CommonWebActivity.class).putExtra("key", url));
		CommonWebActivity web = top(CommonWebActivity.class);
		WebView page = (WebView) view(web, "common_web");
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// tel: links are handled by the client, which returns true and starts a dial intent
		// instead of loading them.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4000000000"));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void bindPhoneWithoutAUserAsksToLogIn() {
		game.startActivity(new Intent(game, BindPhoneActivity.class));
		BindPhoneActivity bind = top(BindPhoneActivity.class);
		// Two clicks leave the checkbox as it was.
		click(bind, "not_remind_checkbox");
		click(bind, "not_remind_checkbox");
		input(bind, "input_layout", 0).setText(PHONE);
		getCode(bind, 0);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeNameWithoutAUserAsksToLogIn() {
		game.startActivity(new Intent(game, ModifyUserNameActivity.class));
		ModifyUserNameActivity modify = top(ModifyUserNameActivity.class);
		// The name input is left empty.
		fill(modify, "", "secret1", newName());
		click(modify, "submit_btn");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedScreensLeaveTheActivityStack() {
		LoginActivity login = openLogin(false);
		login.onBackPressed();
		device.run(100);
		assertTrue(login.isDestroyed());
		// ActivityStack's private activities list is read through ReflectionHelpers to check the
		// destroyed screen was removed.
		List<?> open = ReflectionHelpers.getField(ActivityStack.getInstance(), "activities");
		assertFalse(open.contains(login));
	}

	private FindPasswordActivity openFind(String name) {
		game.startActivity(new Intent(game, FindPasswordActivity.class).putExtra("account", name));
		return top(FindPasswordActivity.class);
	}

	private SettingCenterActivity openSettings() {
		IpayOpenidApi.getInstance().settingCenterOpenId(game, APP, callback);
		return top(SettingCenterActivity.class);
	}

	private void menu(SettingCenterActivity settings, int position) {
		ListView list = (ListView) view(settings, "menus_list");
		// Passes no view and uses the position as the item id.
		list.performItemClick(null, position, position);
	}

	private void getCode(Activity activity, int index) {
		// The bind screen keeps its inputs under "input_layout"; the other screens use
		// login_input_layout.
		LinearLayout layout = activity instanceof BindPhoneActivity ? (LinearLayout) view(activity, "input_layout") : inputs(activity);
		((InputView) layout.getChildAt(index)).getActionView().performClick();
	}

	private static TextView input(Activity activity, String layout, int index) {
		return ((InputView) ((LinearLayout) view(activity, layout)).getChildAt(index)).getEditText();
	}
}
