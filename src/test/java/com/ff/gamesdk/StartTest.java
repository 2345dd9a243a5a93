package com.ff.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ff.gamesdk.activity.FFDemoActivity0;
import com.ff.gamesdk.activity.FFDemoActivity1;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFSplashDialog;
import com.ff.gamesdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.GameServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
}
