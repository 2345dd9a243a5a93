// The README's example for the account library (com.fentenix.openid.channel.IpayOpenidApi): a game's screen
// calls initOpenId, loginOpenId with a callback that prints what it gets, getVoucher_AppId and
// settingCenterOpenId, on the device stand-in (Device) against the stand-in account server. The player's taps
// are played here: one-tap register, log in with the account the server made, skip binding a phone.
package stubs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.fentenix.openid.channel.IpayOpenidApi;
import com.fentenix.openid.channel.LoginResultCallback;
import com.fentenix.openid.channel.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenIdExample {

	@Test
	public void run() {
		Device device = new Device();
		Activity game = device.start(Activity.class);
		StubServer.get().area(AccountServer.class).putKey(game);

		IpayOpenidApi api = IpayOpenidApi.getInstance();
		api.initOpenId(game, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "10001");
		LoginResultCallback callback = new LoginResultCallback() {
			@Override
			public void onLoginResult(int code, String result) {
				System.out.println("login result: " + code + " " + result);
			}
		};
		System.out.println("voucher before login: " + api.getVoucher_AppId(game));
		api.loginOpenId(game, "10001", false, callback);
		device.run(500);
		device.capture("login");

		tap(device, "register_oneclick");
		device.until(() -> device.top().getClass().getSimpleName().equals("OneRegisterActivity"));
		device.capture("one-tap-register");
		tap(device, "login_btn");
		device.until(() -> device.top().getClass().getSimpleName().equals("BindPhoneActivity"));
		device.capture("bind-phone");
		tap(device, "cancel_bind_btn");
		device.run(500);

		System.out.println("voucher: " + api.getVoucher_AppId(game));
		// The library uploads its statistics every 5 minutes.
		StatsServer stats = StubServer.get().area(StatsServer.class);
		int held = stats.count();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		device.until(() -> stats.count() > held);
		List<String> events = new ArrayList<>();
		stats.events().forEach(e -> events.add(e.optString("eventId")));
		System.out.println("statistics events held by the server: " + events);
		api.settingCenterOpenId(game, "10001", callback);
		device.run(500);
		device.capture("settings");
	}

	private static void tap(Device device, String id) {
		Activity top = device.top();
		TextView view = (TextView) top.findViewById(ResourceHelper.getId(top, id));
		System.out.println("tap " + (view instanceof Button ? "button " : "") + "\"" + view.getText() + "\"");
		view.performClick();
		device.run(300);
	}
}
