/*
 * Shared setup for the account library's screen tests. Before each test it starts a plain Activity
 * as the game, registers the game's key with the AccountServer area of StubServer, clears the
 * current user and inits the library in landscape with APP. Helpers open the login screen, wait
 * for a given activity to be on top, find views by resource name through ResourceHelper and type
 * into the InputView children of login_input_layout by index. After each test every screen in
 * ActivityStack is finished.
 */
package com.fentenix.openid.channel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.openid.channel.ui.ActivityStack;
import com.fentenix.openid.channel.ui.BindPhoneActivity;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.util.ResourceHelper;
import com.fentenix.openid.channel.widget.InputView;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import stubs.AccountServer;
import stubs.Device;
import stubs.StubServer;

/** What the account library's screen tests share: a game's screen that inits the library, and the player's taps. */
abstract class AccountLibraryScreens {
	static final String APP = "10001";
	/**
	 * Static so names stay unique across tests in one run; the nanoTime part is appended, e.g.
	 * "player" + 3 + 417 gives "player3417".
	 */
	private static int names;

	Device device;
	AccountServer server;
	Activity game;
	final List<String> results = new ArrayList<>();
	/**
	 * Records "code result"; tests check for a leading "0 ".
	 */
	final LoginResultCallback callback = (code, result) -> results.add(code + " " + result);

	@Before
	public void setUp() {
		device = new Device();
		server = StubServer.get().area(AccountServer.class);
		game = device.start(Activity.class);
		server.putKey(game);
		// Cleared before init so a user logged in by an earlier test does not carry over.
		AccountManager.getInstance().setCurrentUser(null);
		IpayOpenidApi.getInstance().initOpenId(game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, APP);
	}

	@After
	public void closeScreens() {
		ActivityStack.getInstance().finishAll();
	}

	LoginActivity openLogin(boolean forced) {
		IpayOpenidApi.getInstance().loginOpenId(game, APP, forced, callback);
		return top(LoginActivity.class);
	}

	/** Logs in from the login screen; ends when the game is called back or bind phone opens. */
	void logIn(String name, String password) {
		// Forgets the last user so the login screen starts empty, and clears results so the wait
		// below sees only this login.
		forgetLastUser();
		results.clear();
		LoginActivity login = openLogin(false);
		fill(login, name, password);
		click(login, "login_btn");
		// A login can stop at bind phone without calling back, so either outcome ends the wait.
		assertTrue(device.until(() -> !results.isEmpty() || device.top() instanceof BindPhoneActivity));
	}

	void forgetLastUser() {
		game.getSharedPreferences("fentenix_openid_account", 0).edit().remove(AccountManager.lastUserKey).commit();
	}

	<T extends Activity> T top(Class<T> type) {
		// The type's simple name is the failure message if it never reaches the top.
		assertTrue(type.getSimpleName(), device.until(() -> type.isInstance(device.top())));
		return type.cast(device.top());
	}

	static String newName() {
		return "player" + (++names) + System.nanoTime() % 1000;
	}

	static int id(Activity activity, String name) {
		return ResourceHelper.getId(activity, name);
	}

	static View view(Activity activity, String name) {
		return activity.findViewById(id(activity, name));
	}

	static void click(Activity activity, String name) {
		view(activity, name).performClick();
	}

	static LinearLayout inputs(Activity activity) {
		return (LinearLayout) view(activity, "login_input_layout");
	}

	static TextView input(Activity activity, int index) {
		return ((InputView) inputs(activity).getChildAt(index)).getEditText();
	}

	/**
	 * Texts go into inputs 0, 1, 2 … in order, so there must not be more texts than inputs.
	 */
	static void fill(Activity activity, String... texts) {
		for (int i = 0; i < texts.length; i++) {
			input(activity, i).setText(texts[i]);
		}
	}
}
