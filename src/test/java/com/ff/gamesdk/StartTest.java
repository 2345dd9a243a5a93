/*
 * Robolectric tests of app start-up and of how SDKConfig finds the SDK id. The first launches
 * FFDemoActivity0 and follows it through the splash to the button screen, checking the device's
 * activation on the GameServer area and the SDK config loaded on the way. The second gives
 * SDKConfig.init a context whose resources supply an id file, and restores the static SDK_ID
 * afterwards.
 */
package com.ff.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;

import com.ff.gamesdk.activity.FFDemoActivity0;
import com.ff.gamesdk.activity.FFDemoActivity1;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFSplashDialog;
import com.ff.gamesdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import stubs.Device;
import stubs.GameServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * A fresh start shows the splash, ends on FFDemoActivity1 with the login button visible and
	 * the logged-in button gone, activates Config.DEVICE_ID on the server and loads a conf4 that
	 * contains "qq".
	 */
	@Test
	public void launcherRegistersShowsSplashAndReachesTheButtonScreen() {
		Device device = new Device();
		device.start(FFDemoActivity0.class);
		assertTrue("splash shown", device.until(() -> FFSplashDialog.hasShowDialog));
		assertTrue(device.until(() -> device.top() instanceof FFDemoActivity1));
		FFDemoActivity1 screen = (FFDemoActivity1) device.top();
		assertEquals(View.VISIBLE, screen.findViewById(ResourceUtil.getId(screen, "ff_btn1")).getVisibility());
		assertEquals(View.GONE, screen.findViewById(ResourceUtil.getId(screen, "ff_btn2")).getVisibility());
		assertTrue(StubServer.get().area(GameServer.class).isActivated(Config.DEVICE_ID));
		assertTrue(FFSDK.getSdkConfig(screen).getConf4().contains("qq"));
	}

	@Test
	public void theAppsIdFileGivesTheSdkId() {
		Resources own = RuntimeEnvironment.getApplication().getResources();
		// Resources that report a raw resource only for SDKConfig.SDK_FILE, with id 1 for it and 0
		// for every other name.
		Resources withIdFile = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				return SDKConfig.SDK_FILE.equals(name) && "raw".equals(type) ? 1 : 0;
			}

			@Override
			public InputStream openRawResource(int id) {
				// Whatever id is opened yields the text "10086" followed by a newline, so the
				// expected "10086" shows that init strips the line end.
				return new ByteArrayInputStream("10086\n".getBytes());
			}
		};
		// SDK_ID is static and init may overwrite it, so it is saved here and put back in finally
		// even when the assertion fails.
		String builtIn = SDKConfig.SDK_ID;
		try {
			assertEquals("10086", SDKConfig.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
				@Override
				public Resources getResources() {
					return withIdFile;
				}
			}));
		} finally {
			SDKConfig.SDK_ID = builtIn;
		}
	}
}
