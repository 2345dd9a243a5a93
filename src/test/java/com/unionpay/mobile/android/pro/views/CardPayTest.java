/*
 * Drives a card payment end to end under Robolectric. A bare merchant activity starts a payment
 * through the plugin, and the cashier it launches shows channel tiles; clicking a tile starts the
 * card PayActivity for a result. Each test acts on the card screen and returns the outcome to the
 * cashier with receiveResult, then checks the response code the receiver collected. Marking the
 * order paid at PayGateway turns the outcome from unpaid to paid.
 */
package com.unionpay.mobile.android.pro.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.presenter.PayMethodActivity;
import com.bramelio.plugin.view.ChannelItemView;
import com.unionpay.mobile.android.pro.pboc.engine.PbocEngine;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.Device;
import stubs.PayGateway;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    private static int orders;
    /**
     * JUnit makes a new instance for each test, so the static counter gives each test its own
     * order number (card-1, then card-2), and an order one test marks paid is not the order
     * another test pays.
     */
    private final String orderNo = "card-" + ++orders;
    private final List<ResponseParams> results = new ArrayList<>();
    private PayMethodActivity cashier;
    private Intent started;
    private PayActivity card;
    private Device device;

    @Before
    public void openTheBankCardChannel() {
        device = new Device();
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        BramelioPlugin.getInstance().init(merchant);
        BramelioPlugin.getInstance().setCallResultReceiver(results::add);
        BramelioPlugin.getInstance().pay("{\"appId\":\"ff001\",\"mhtOrderNo\":\"" + orderNo + "\",\"mhtOrderName\":\"gold\","
                + "\"mhtOrderAmt\":\"10\",\"merchantName\":\"game\",\"payChannelType\":\"2\"}");
        cashier = Robolectric.buildActivity(PayMethodActivity.class, shadowOf(merchant).getNextStartedActivity()).setup().get();
        // The channel tiles are not there right after setup, so the test waits with device.until
        // before clicking the first ChannelItemView found.
        device.until(() -> Device.find(cashier.getWindow().getDecorView(), ChannelItemView.class, null) != null);
        Device.find(cashier.getWindow().getDecorView(), ChannelItemView.class, null).performClick();
        // This intent is kept so a test can answer it later through receiveResult.
        started = shadowOf(cashier).getNextStartedActivityForResult().intent;
        card = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        // PbocEngine.findDevices posts its reader list to the main looper, so idling here adds the
        // Read card (NFC) button before any test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bankCardTileShowsThePbocViewForTheOrderAndBackCancels() {
        assertEquals(orderNo, Device.find(card.getWindow().getDecorView(), PbocView.class, null).payModel.orderNo);
        // The cashier reports a cancelled card screen to the receiver as 02.
        shadowOf(cashier).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("02", results.get(0).respCode);
    }

    @Test
    public void cardPayReachesTheReceiverUnpaidByDefault() {
        assertEquals("01", payWithCard().respCode);
    }

    @Test
    public void cardPayReachesTheReceiverPaidWhenTheOrderIsPaid() {
        // With the order marked paid, the card request answers paid and the receiver gets 00
        // instead of 01.
        StubServer.get().area(PayGateway.class).markPaid(orderNo);
        assertEquals("00", payWithCard().respCode);
    }

    private ResponseParams payWithCard() {
        Device.find(card.getWindow().getDecorView(), TextView.class, "Read card (NFC)").performClick();
        ((PbocEngine) card.getManager(PbocEngine.class.toString())).holdCard("6222020200112233445");
        // Runs the 2000 message, which makes the card number the pending request before Confirm.
        shadowOf(Looper.getMainLooper()).idle();
        Device.find(card.getWindow().getDecorView(), TextView.class, "Confirm").performClick();
        // The payment answer comes from a background thread that posts finishPay, so the test
        // waits until the card activity is finishing.
        device.until(card::isFinishing);
        // The result intent's pay_result of success or fail is what the cashier turns into 00 or
        // 01.
        shadowOf(cashier).receiveResult(started, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals(1, results.size());
        return results.get(0);
    }
}
