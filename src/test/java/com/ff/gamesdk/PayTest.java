/*
 * Robolectric tests of the game SDK's pay flows: the pay dialog, the channel screens, the
 * pay-result screen and the web pay pages, against stub pay and gateway servers. setUp walks the
 * demo app to its second screen, completes the handshake for a token, sets an account and installs
 * a package entry. Most tests end by pressing OK on the result screen, and the assertions that
 * follow read what the FFPayCallback put in results. Helpers wait on the Device stub's activity
 * stack and windows with device.until rather than fixed sleeps.
 */
package com.ff.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.bramelio.plugin.view.ChannelItemView;
import com.unionpay.mobile.android.pro.pboc.engine.PbocEngine;
import com.unionpay.uppay.PayActivity;
import com.ff.gamesdk.activity.FFDemoActivity0;
import com.ff.gamesdk.activity.FFDemoActivity1;
import com.ff.gamesdk.activity.FFPayResultActivity;
import com.ff.gamesdk.activity.FFPayWebActivity;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseActivity;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.Device;
import stubs.GamePay;
import stubs.PayGateway;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Entries read "success" or "failed", then code, message and data separated by spaces, so
	 * empty data leaves a trailing space.
	 */
	private final List<String> results = new ArrayList<>();
	private final FFPayCallback game = new FFPayCallback() {
		public void onPayStart(Activity activity, String context) {
		}

		public void onPaySuccess(Context context, String code, String msg, String data) {
			results.add("success " + code + " " + msg + " " + data);
		}

		public void onPayFailed(Context context, String code, String msg, String data) {
			results.add("failed " + code + " " + msg + " " + data);
		}
	};
	private Device device;
	private FFDemoActivity1 screen;

	@Before
	public void setUp() {
		device = new Device();
		// FFDemoActivity0 is started first and must hand over to FFDemoActivity1, which the tests
		// then use as the calling screen.
		device.start(FFDemoActivity0.class);
		assertTrue(device.until(() -> device.top() instanceof FFDemoActivity1));
		screen = (FFDemoActivity1) device.top();
		// Signed in the way the SDK's login does: the session, then the account.
		FFSDK.my_handshake(screen, result -> { });
		assertTrue(device.until(() -> !Config.TOKEN.isEmpty()));
		FFAccountModel account = new FFAccountModel();
		account.setUserid("u-7");
		account.setUser_game_id("g-7");
		FFSDK.setAccount(screen, account);
		// Registers this package with versionCode 100 in the shadow package manager, so lookups of
		// it find it installed.
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.versionCode = 100;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
	}

	@Test
	public void payDialogShowsTheOrderTheBalanceAndTheChannelTiles() {
		// The balance is set for the current token before the dialog opens, so its texts show 12
		// and 3.
		StubServer.get().area(GamePay.class).setBalance(Config.TOKEN, "12", "3");
		screen.mHandler.sendEmptyMessage(1000);
		device.run(0);
		view(screen.getWindow().getDecorView(), "ff_btn2").performClick();
		// The dialog can appear before the balance arrives, so the wait also needs the balance
		// text.
		assertTrue(device.until(() -> dialog() != null && Device.texts(dialog()).contains("平台币余额：12")));
		List<String> texts = Device.texts(dialog());
		assertTrue(texts.toString(), texts.containsAll(List.of("商户商品名称", "0.1元", "赠送余额：3", "其它支付方式", "支付宝",
				"微信支付", "银行卡支付", "QQ钱包", "管理")));
		view(dialog(), "ff_btn_manage").performClick();
		assertTrue(device.until(() -> device.top() instanceof FFWebActivity));
		// The manage button opens FFWebActivity with the page address in the "url" extra.
		assertEquals("http://open.provider.example/web/manage", device.top().getIntent().getStringExtra("url"));
	}

	@Test
	public void closeAndBackGiveOnPayFailedMinus1() {
		// Close and back are each tried on a fresh dialog; each must give one "-1" failure with
		// empty data.
		openPayDialog("c-1");
		view(dialog(), "ff_img_pay_close").performClick();
		device.run(0);
		openPayDialog("c-2");
		ShadowDialog.getLatestDialog().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(List.of("failed -1 用户取消 ", "failed -1 用户取消 "), results);
	}

	@Test
	public void qqPayOfAnUnpaidOrderShowsTheFailureScreenAndCallsOnPayFailed() throws Exception {
		openPayDialog("q-1");
		view(dialog(), "ff_plate_pay_4").performClick();
		// Returning without the gateway marking the order paid must end as a failure.
		returnFromQQ(toQQ());
		assertEquals("支付失败", resultText());
		okOnResult();
		assertTrue(results.toString(), results.size() == 1 && results.get(0).startsWith("failed -1 交易状态:取消 {"));
	}

	@Test
	public void qqPayOfAPaidOrderShowsTheSuccessScreenAndCallsOnPaySuccess() throws Exception {
		openPayDialog("q-2");
		view(dialog(), "ff_plate_pay_4").performClick();
		QQWapPayActivity qq = toQQ();
		// The order number the pay stub gave "q-2" is marked paid before the return, so the check
		// on resume sees it paid.
		String orderNo = StubServer.get().area(GamePay.class).orderNo("q-2");
		StubServer.get().area(PayGateway.class).markPaid(orderNo);
		returnFromQQ(qq);
		assertEquals("支付成功", resultText());
		okOnResult();
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith("success 0 交易状态:成功 {"));
		// The success data is JSON holding the gateway order number and the merchant order id.
		assertTrue(results.get(0), results.get(0).contains("\"orderNo\":\"" + orderNo + "\"") && results.get(0).contains("q-2"));
	}

	@Test
	public void bankCardPayReachesThePbocViewAndEndsUnpaid() {
		openPayDialog("b-1");
		view(dialog(), "ff_plate_pay_3").performClick();
		assertTrue(device.until(() -> device.top() instanceof PayMethodActivity
				&& Device.find(device.top().getWindow().getDecorView(), ChannelItemView.class, null) != null));
		Device.find(device.top().getWindow().getDecorView(), ChannelItemView.class, null).performClick();
		assertTrue(device.until(() -> device.top() instanceof PayActivity));
		PayActivity card = (PayActivity) device.top();
		Device.find(card.getWindow().getDecorView(), TextView.class, "Read card (NFC)").performClick();
		((PbocEngine) card.getManager(PbocEngine.class.toString())).holdCard("6222020200112233445");
		device.run(0);
		assertTrue(Device.texts(card.getWindow().getDecorView()).contains("Card 6222020200112233445"));
		Device.find(card.getWindow().getDecorView(), TextView.class, "Confirm").performClick();
		assertEquals("支付失败", resultText());
		okOnResult();
		assertTrue(results.toString(), results.size() == 1 && results.get(0).startsWith("failed -1 "));
	}

	@Test
	public void alipayWhosePlugInIsNotInTheAppEndsFailed() {
		openPayDialog("a-1");
		view(dialog(), "ff_plate_pay_1").performClick();
		assertTrue(device.until(() -> device.top() instanceof PayMethodActivity
				&& Device.texts(device.top().getWindow().getDecorView()).contains("游戏商户")));
		// No channel item appears, since this tile's plug-in is not in the app; back then ends the
		// pay as cancelled.
		assertNull(Device.find(device.top().getWindow().getDecorView(), ChannelItemView.class, null));
		device.top().onBackPressed();
		assertEquals("支付失败", resultText());
		okOnResult();
		assertTrue(results.toString(), results.size() == 1 && results.get(0).startsWith("failed -1 交易状态:取消"));
	}

	@Test
	public void webPayGivesThePageRechargeCallbackAndThePageEndsThePay() throws Exception {
		openPayDialog("w-1");
		view(dialog(), "ff_plate_pay").performClick();
		assertTrue(device.until(() -> device.top() instanceof FFPayWebActivity));
		FFPayWebActivity web = (FFPayWebActivity) device.top();
		// The served page calls ff_qqpay with these arguments; the test makes the same call
		// directly.
		String page = fetch(web.url);
		assertTrue(page, page.contains("ffsdk.ff_qqpay('w-1','商户商品名称','10','订单自定义数据')"));
		web.ff_qqpay("w-1", "商户商品名称", "10", "订单自定义数据");
		QQWapPayActivity qq = toQQ();
		StubServer.get().area(PayGateway.class).markPaid(StubServer.get().area(GamePay.class).orderNo("w-1"));
		returnFromQQ(qq);
		WebView view = Device.find(web.getWindow().getDecorView(), WebView.class, null);
		// After the paid return, the result reaches the page as a javascript:rechargeCallback load
		// beginning with code 0.
		assertTrue(device.until(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:rechargeCallback('0','")));
		// The page's onPaySuccess reports to the game and finishes the web screen.
		web.onPaySuccess("0", "ok", "w-1");
		device.run(0);
		assertEquals(List.of("success 0 ok w-1"), results);
		assertTrue(web.isFinishing());
		// A later web page's close reports no pay: the callback ended with its pay.
		FFWebActivity later = device.start(FFWebActivity.class, new Intent().putExtra("url", "http://open.provider.example/web/manage"));
		later.ff_closeWeb();
		device.run(0);
		assertEquals(1, results.size());
	}

	@Test
	public void orderThatTheServerRefusesEndsFailedWithItsMessage() {
		// Amount "0" makes the server refuse the order, and its message becomes the failure
		// message.
		FFSDK.ff_payByQQ(screen, "r-1", "商户商品名称", "0", "", game);
		assertEquals("支付失败", resultText());
		okOnResult();
		assertEquals(List.of("failed -1 订单信息不全 "), results);
	}

	@Test
	public void qqNotInstalledEndsFailedWithTheErrorCode() throws Exception {
		// With activity checks on, starting an activity that nothing resolves fails, and the
		// failure carries an error code.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		FFSDK.ff_payByQQ(screen, "e-1", "商户商品名称", "10", "", game);
		toQQ();
		assertEquals("支付失败", resultText());
		okOnResult();
		assertTrue(results.toString(), results.get(0).startsWith("failed -1 交易状态:失败\n错误码:PE007原因:"));
	}

	@Test
	public void secondPayScreenWhileOneIsPayingStartsNoParallelPay() throws Exception {
		FFSDK.ff_payByQQ(screen, "d-1", "商户商品名称", "10", "", game);
		QQWapPayActivity qq = toQQ();
		// While d-1 is away, two more pays are asked for; d-3 must get no order number from the
		// server.
		FFSDK.ff_payByQQ(screen, "d-2", "商户商品名称", "10", "", game);
		device.run(100);
		FFSDK.ff_payByQQ(screen, "d-3", "商户商品名称", "10", "", game);
		device.run(500);
		assertNull(StubServer.get().area(GamePay.class).orderNo("d-3"));
		// d-1 is finished so its result screen does not carry into later tests.
		returnFromQQ(qq);
		okOnResult();
	}

	@Test
	public void payThatCannotReachTheServerEndsFailedWithTheNetworkError() {
		// The HTTP proxy port is set to 1 so the pay request fails; StubServer.get() in finally
		// runs before anything else uses the network.
		System.setProperty("http.proxyPort", "1");
		try {
			FFSDK.ff_payByQQ(screen, "n-1", "商户商品名称", "10", "", game);
			assertEquals("支付失败", resultText());
		} finally {
			StubServer.get();
		}
		okOnResult();
		assertEquals(List.of("failed -1 " + screen.getString(ResourceUtil.getStringId(screen, "ff_string_networkerrorinfo")) + " "), results);
	}

	@Test
	public void webRechargeThatCannotReachTheServerShowsTheNetworkErrorNotTheLastResult() {
		FFWebActivity web = device.start(FFWebActivity.class, new Intent().putExtra("url", "http://open.provider.example/web/manage"));
		ResponseParams paid = new ResponseParams();
		paid.respCode = "00";
		// A paid result ("00") is delivered first, so the later network error must be shown
		// instead of that last result.
		web.onBramelioTransResult(paid);
		device.run(0);
		String networkError = web.getString(ResourceUtil.getStringId(web, "ff_string_networkerrorinfo"));
		System.setProperty("http.proxyPort", "1");
		try {
			web.ff_qqpay("n-2", "商户商品名称", "10", "");
			assertTrue(device.until(() -> shownTexts().contains(networkError)));
		} finally {
			StubServer.get();
		}
	}

	@Test
	public void tapOnTheNetworkErrorPanelRetries() {
		FFSDK.ff_payByQQ(screen, "r-2", "商户商品名称", "0", "", game);
		assertEquals("支付失败", resultText());
		FFPayResultActivity result = payResult();
		// The NETWORK_ERROR message shows the panel above the ff_txt_bar text; a tap on it hides
		// the panel again.
		result.sendMessage(FFBaseActivity.NETWORK_ERROR); // as a screen does after a network error
		device.run(0);
		View panel = (View) view(result.getWindow().getDecorView(), "ff_txt_bar").getParent();
		assertEquals(View.VISIBLE, panel.getVisibility());
		panel.performClick();
		assertTrue(device.until(() -> panel.getVisibility() == View.INVISIBLE));
		okOnResult();
	}

	private void openPayDialog(String orderId) {
		FFSDK.ff_payView(screen, orderId, "商户商品名称", "10", "订单自定义数据", game);
		// Waits for a window that holds ff_plate_pay_4, the mark of the pay dialog.
		assertTrue(device.until(() -> dialog() != null && view(dialog(), "ff_plate_pay_4") != null));
	}

	/**
	 * Clicks the first channel item, waits for QQWapPayActivity, fetches the page its WebView
	 * loaded and hands the location.href target to the WebViewClient as a navigation.
	 */
	private QQWapPayActivity toQQ() throws Exception {
		assertTrue(device.until(() -> device.top() instanceof PayMethodActivity
				&& Device.find(device.top().getWindow().getDecorView(), ChannelItemView.class, null) != null));
		Device.find(device.top().getWindow().getDecorView(), ChannelItemView.class, null).performClick();
		assertTrue(device.until(() -> device.top() instanceof QQWapPayActivity));
		QQWapPayActivity qq = (QQWapPayActivity) device.top();
		WebView web = Device.find(qq.getWindow().getDecorView(), WebView.class, null);
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		// The (?s) regex keeps the URL between the quotes after location.href=; with no match the
		// whole page is passed on unchanged.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*location.href='([^']*)'.*", "$1"));
		return qq;
	}

	/** Back from QQ: the wap pay screen resumes and asks the gateway. */
	private void returnFromQQ(QQWapPayActivity qq) {
		// Pause then resume stands for returning from the other app.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(qq);
		instrumentation.callActivityOnResume(qq);
	}

	private FFPayResultActivity payResult() {
		assertTrue(device.until(() -> device.top() instanceof FFPayResultActivity));
		return (FFPayResultActivity) device.top();
	}

	private String resultText() {
		TextView text = (TextView) view(payResult().getWindow().getDecorView(), "ff_txt_pay_result");
		// The result text is filled in after the screen opens, so the wait is on its visibility.
		assertTrue(device.until(() -> text.getVisibility() == View.VISIBLE));
		return text.getText().toString();
	}

	private void okOnResult() {
		FFPayResultActivity result = payResult();
		view(result.getWindow().getDecorView(), "ff_btn_ok").performClick();
		// Waits until the result screen is finishing, so the next step sees the following screen.
		assertTrue(device.until(result::isFinishing));
	}

	private static List<String> shownTexts() {
		List<String> texts = new ArrayList<>();
		for (View v : Device.windows()) {
			texts.addAll(Device.texts(v));
		}
		return texts;
	}

	private static View dialog() {
		List<View> windows = Device.windows();
		// The last window is the top one; it counts as the pay dialog only if it holds
		// ff_plate_pay_4, else null.
		View top = windows.isEmpty() ? null : windows.get(windows.size() - 1);
		return top != null && top.findViewById(ResourceUtil.getId(top.getContext(), "ff_plate_pay_4")) != null ? top : null;
	}

	private static View view(View root, String id) {
		// Looks a view up by its resource name through ResourceUtil in the root's context.
		return root.findViewById(ResourceUtil.getId(root.getContext(), id));
	}

	private static String fetch(String url) throws Exception {
		// Reads the whole page as UTF-8 text in one fetch.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
