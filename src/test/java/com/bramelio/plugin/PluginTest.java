package com.bramelio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.bramelio.plugin.view.ChannelItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.Device;
import stubs.Device;
import stubs.PayGateway;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private final List<ResponseParams> results = new ArrayList<>();
	private Activity merchant;
	private Device device;

	@Before
	public void setUp() {
		device = new Device();
		merchant = Robolectric.buildActivity(Activity.class).setup().get();
		BramelioPlugin.getInstance().init(merchant);
		BramelioPlugin.getInstance().setCallResultReceiver(results::add);
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.versionCode = 100;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
	}

	@Test
	public void cashierShowsTheOrderAndTheChannelsThatCanPayAndBackCancels() {
		PayMethodActivity cashier = cashier("c-1", "10", "3,4,13");
		List<String> texts = Device.texts(cashier.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("游戏商户", "c-1", "商户商品名称", "QQ钱包")));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("0.10")));
		assertFalse(texts.contains("支付宝") || texts.contains("微信支付"));
		cashier.onBackPressed();
		assertResult("02", null);
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void qqPayEndsCancelledWhileTheOrderIsUnpaid() throws Exception {
		returnFromQQ(qqPay("q-1"));
		assertResult("02", null);
	}

	@Test
	public void qqPayEndsPaidWhenTheOrderIsPaid() throws Exception {
		ActivityController<QQWapPayActivity> qq = qqPay("q-2");
		StubServer.get().area(PayGateway.class).markPaid("q-2");
		returnFromQQ(qq);
		assertResult("00", null);
		assertTrue(qq.get().isFinishing());
	}

	@Test
	public void qqNotInstalledFailsWithPE007() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		qqPay("q-3");
		assertResult("01", "PE007");
	}

	@Test
	public void orderThatTheGatewayRefusesFailsWithPE004() {
		BramelioPlugin.getInstance().pay(order("e-1", "", "13"));
		Robolectric.buildActivity(PayMethodActivity.class, shadowOf(merchant).getNextStartedActivity()).setup();
		device.until(() -> !results.isEmpty());
		assertResult("01", "PE004");
		assertEquals("订单信息不全", results.get(0).respMsg);
	}

	@Test
	public void qqPageThatDoesNotLoadIn10sFailsWithPE002() throws Exception {
		ActivityController<QQWapPayActivity> qq = buildQQ("t-1");
		WebView web = webView(qq.get());
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertResult("01", "PE002");
	}

	private PayMethodActivity cashier(String orderNo, String amount, String channels) {
		BramelioPlugin.getInstance().pay(order(orderNo, amount, channels));
		PayMethodActivity cashier = Robolectric.buildActivity(PayMethodActivity.class,
				shadowOf(merchant).getNextStartedActivity()).setup().get();
		device.until(() -> Device.find(cashier.getWindow().getDecorView(), ChannelItemView.class, null) != null);
		return cashier;
	}

	private ActivityController<QQWapPayActivity> buildQQ(String orderNo) {
		PayMethodActivity cashier = cashier(orderNo, "10", "13");
		Device.find(cashier.getWindow().getDecorView(), ChannelItemView.class, null).performClick();
		Intent intent = shadowOf(cashier).getNextStartedActivity();
		return Robolectric.buildActivity(QQWapPayActivity.class, intent).setup();
	}

	/** Plays the QQ wap page: it loads the voucher from the gateway and follows its jump to QQ. */
	private ActivityController<QQWapPayActivity> qqPay(String orderNo) throws Exception {
		ActivityController<QQWapPayActivity> qq = buildQQ(orderNo);
		WebView web = webView(qq.get());
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*location.href='([^']*)'.*", "$1"));
		shadowOf(Looper.getMainLooper()).idle();
		return qq;
	}

	private void returnFromQQ(ActivityController<QQWapPayActivity> qq) {
		qq.pause().resume();
		device.until(() -> !results.isEmpty());
	}

	private static String order(String orderNo, String amount, String channels) {
		return "{\"appId\":\"ff001\",\"mhtOrderNo\":\"" + orderNo + "\",\"mhtOrderName\":\"商户商品名称\",\"mhtOrderAmt\":\""
				+ amount + "\",\"merchantName\":\"游戏商户\",\"payChannelType\":\"" + channels + "\"}";
	}

	private static WebView webView(Activity activity) {
		return Device.find(activity.getWindow().getDecorView(), WebView.class, null);
	}

	private void assertResult(String respCode, String errorCode) {
		assertEquals(1, results.size());
		assertEquals(respCode, results.get(0).respCode);
		assertEquals(errorCode, results.get(0).errorCode);
	}
}
