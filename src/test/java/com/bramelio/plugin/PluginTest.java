/*
 * Drives the payment plug-in under Robolectric against the PayGateway area of StubServer. setUp
 * builds a bare merchant Activity, inits BramelioPlugin with it, collects every result callback
 * into a list and installs the package that the pay channel needs. A pay() call makes the merchant
 * start PayMethodActivity, which the tests build from that started intent; clicking its channel
 * item starts QQWapPayActivity, whose WebView page the tests play by hand. Each flow ends in
 * assertResult, which requires exactly one callback with the expected codes. The last three tests
 * check a progress bar, list height and row recycling through the view classes directly.
 */
package com.bramelio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.bramelio.plugin.view.ChannelItemView;
import com.bramelio.plugin.view.template.items.InfoRow;
import com.bramelio.plugin.view.template.layout.TemplateLayout;
import com.bramelio.plugin.view.template.list.InfoListAdapter;
import com.bramelio.plugin.view.util.DimenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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
	/**
	 * Every result callback is appended here; assertResult expects exactly one entry.
	 */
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
		// The package is registered through the shadow package manager with version code 100 so
		// the plug-in finds it installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
	}

	@Test
	public void cashierShowsTheOrderAndTheChannelsThatCanPayAndBackCancels() {
		PayMethodActivity cashier = cashier("c-1", "10", "3,4,13");
		List<String> texts = Device.texts(cashier.getWindow().getDecorView());
		// The full text list is the failure message so a mismatch shows what the screen held.
		assertTrue(texts.toString(), texts.containsAll(List.of("游戏商户", "c-1", "商户商品名称", "QQ钱包")));
		// Amounts are passed in the smallest unit: "10" is shown as 0.10.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("0.10")));
		// Only one of the three channel types in the order is offered on screen.
		assertFalse(texts.contains("支付宝") || texts.contains("微信支付"));
		cashier.onBackPressed();
		// Backing out of the cashier reports respCode "02" with no error code.
		assertResult("02", null);
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void qqPayEndsCancelledWhileTheOrderIsUnpaid() throws Exception {
		// The order is left unpaid on the gateway, so coming back ends cancelled.
		returnFromQQ(qqPay("q-1"));
		assertResult("02", null);
	}

	@Test
	public void qqPayEndsPaidWhenTheOrderIsPaid() throws Exception {
		ActivityController<QQWapPayActivity> qq = qqPay("q-2");
		// The order is marked paid before the return, so the check on resume finds it paid.
		StubServer.get().area(PayGateway.class).markPaid("q-2");
		returnFromQQ(qq);
		assertResult("00", null);
		assertTrue(qq.get().isFinishing());
	}

	@Test
	public void qqNotInstalledFailsWithPE007() throws Exception {
		// With checkActivities on, Robolectric throws when no activity resolves a started intent,
		// so the jump out of the page fails.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		qqPay("q-3");
		assertResult("01", "PE007");
	}

	@Test
	public void orderThatTheGatewayRefusesFailsWithPE004() {
		// The amount is empty, which the gateway refuses.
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
		// The page is reported as started and never as finished, so only the load timeout can end
		// it.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		// Up to 300 turns of 50 ms, about 15 s, idling the main looper each time so a 10 s timer
		// can fire; the loop stops at the first result.
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertResult("01", "PE002");
	}

	@Test
	public void barFillStartsAndEndsInsideThePadding() throws Exception {
		// The bar class and its members are reached through reflection by name.
		Class<?> type = Class.forName("com.bramelio.plugin.view.progress.BarProgressView");
		Constructor<?> make = type.getDeclaredConstructor(Context.class);
		Method setProgress = type.getDeclaredMethod("setProgress", int.class);
		Field rect = type.getDeclaredField("progressRect");
		make.setAccessible(true);
		setProgress.setAccessible(true);
		rect.setAccessible(true);
		View bar = (View) make.newInstance(merchant);
		// Laid out 300 px wide; the fill rectangle is read after layout.
		bar.layout(0, 0, 300, 40);
		RectF fill = (RectF) rect.get(bar);
		setProgress.invoke(bar, 0);
		// At 0 the fill has no width; at 100 its right edge sits as far from 300 as its left edge
		// sits from 0, so the padding is equal on both sides.
		assertEquals(fill.left, fill.right, 0.01f);
		setProgress.invoke(bar, 100);
		assertEquals(300 - fill.left, fill.right, 0.01f);
	}

	@Test
	public void listHeightIsItsRowsAndDividersInPixels() throws Exception {
		ListView list = new ListView(merchant);
		list.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		list.setDividerHeight(3);
		list.setAdapter(new ArrayAdapter<String>(merchant, 0, List.of("a", "b")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(merchant);
				// Each row is 40 px high.
				row.setMinimumHeight(40);
				return row;
			}
		});
		// the plug-in's own screen metrics, at a density of 2
		Field metrics = DimenHelper.class.getDeclaredField("metrics");
		metrics.setAccessible(true);
		DisplayMetrics screen = (DisplayMetrics) metrics.get(DimenHelper.getInstance());
		float density = screen.density;
		screen.density = 2f;
		try {
			// The anonymous subclass calls the protected helper from its instance initializer; the
			// empty addBody overrides only satisfy the abstract methods.
			new TemplateLayout(merchant) {
				{
					setListViewHeightBasedOnChildren(list, 1000);
				}

				protected void addBody(LinearLayout body) {
				}

				protected void addBody(LinearLayout body, boolean other) {
				}
			};
		} finally {
			// Restored in finally because DimenHelper's instance is shared with other tests.
			screen.density = density;
		}
		// Two rows and one divider: 40 + 40 + 3 = 83, not scaled by the density of 2, which would
		// give 166.
		assertEquals(83, list.getLayoutParams().height);
	}

	@Test
	public void recycledOrderRowTakesTheShapeOfItsPosition() {
		InfoListAdapter adapter = new InfoListAdapter(merchant, new ArrayList<>(List.of(new InfoRow("商户", "m"),
				new InfoRow("订单号", "o"), new InfoRow("商品", "a long product name"))));
		// The third row is built from the first row's recycled view.
		View third = adapter.getView(2, adapter.getView(0, null));
		assertNull(Device.find(third, TextView.class, "a long product name").getEllipsize());
		View first = adapter.getView(0, third);
		// Recycling the third row back to position 0 must bring back END ellipsizing.
		assertEquals(TruncateAt.END, Device.find(first, TextView.class, "m").getEllipsize());
	}

	private PayMethodActivity cashier(String orderNo, String amount, String channels) {
		BramelioPlugin.getInstance().pay(order(orderNo, amount, channels));
		PayMethodActivity cashier = Robolectric.buildActivity(PayMethodActivity.class,
				shadowOf(merchant).getNextStartedActivity()).setup().get();
		// The channel list fills in after the cashier starts, so the test waits for a
		// ChannelItemView.
		device.until(() -> Device.find(cashier.getWindow().getDecorView(), ChannelItemView.class, null) != null);
		return cashier;
	}

	private ActivityController<QQWapPayActivity> buildQQ(String orderNo) {
		PayMethodActivity cashier = cashier(orderNo, "10", "13");
		// The order lists one channel type, and the first ChannelItemView found is clicked.
		Device.find(cashier.getWindow().getDecorView(), ChannelItemView.class, null).performClick();
		Intent intent = shadowOf(cashier).getNextStartedActivity();
		return Robolectric.buildActivity(QQWapPayActivity.class, intent).setup();
	}

	/** Plays the QQ wap page: it loads the voucher from the gateway and follows its jump to QQ. */
	private ActivityController<QQWapPayActivity> qqPay(String orderNo) throws Exception {
		ActivityController<QQWapPayActivity> qq = buildQQ(orderNo);
		WebView web = webView(qq.get());
		// Reads the page the WebView loaded straight from its URL, served by StubServer.
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Extracts the target of location.href='...' and hands it to the client as the page's
		// jump; (?s) lets the pattern span lines, and with no match the whole page is passed on
		// unchanged.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*location.href='([^']*)'.*", "$1"));
		shadowOf(Looper.getMainLooper()).idle();
		return qq;
	}

	private void returnFromQQ(ActivityController<QQWapPayActivity> qq) {
		// Pausing and resuming stands for leaving to the other app and coming back, which triggers
		// the order check.
		qq.pause().resume();
		device.until(() -> !results.isEmpty());
	}

	private static String order(String orderNo, String amount, String channels) {
		// Order JSON with the amount as a string and the channel types as a comma-separated list.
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
