// Stand-in (stubs/) for the device that starts the app: the README's start command runs it. It starts the
// stand-in server, points the app at it (the JVM's proxy settings), starts the manifest's LAUNCHER activity on
// Robolectric and lets the device run, saving each new screen under target/screens/ with the texts it shows.
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class DeviceRunner {

	/** It starts the app; with -Ddevice.script=CLASS it runs that script (such as stubs.OpenIdExample) on the device. */
	public static void main(String[] args) throws ClassNotFoundException {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		String script = System.getProperty("device.script");
		Result result = JUnitCore.runClasses(script != null ? Class.forName(script) : DeviceRunner.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Device device = new Device();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String launcher = launchers.get(0).activityInfo.name;
		System.out.println("starting " + launcher);
		device.start(Class.forName(launcher).asSubclass(Activity.class), main);
		String seen = "";
		for (int i = 0; i < 12; i++) {
			device.run(500);
			String now = device.top() + " " + Device.windows().size();
			if (!now.equals(seen)) {
				seen = now;
				device.capture(device.top() == null ? "none" : device.top().getClass().getSimpleName());
			}
		}
	}
}
