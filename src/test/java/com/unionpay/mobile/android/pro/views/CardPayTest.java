package com.unionpay.mobile.android.pro.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PayGateway;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    private static int orders;
    private final String orderNo = "card-" + ++orders;
    private final List<ResponseParams> results = new ArrayList<>();
    private PayMethodActivity cashier;
    private Intent started;
    private PayActivity card;

    @Before
    public void openTheBankCardChannel() {
        StubServer.get();
        Activity merchant = Robolectric.buildActivity(Activity.class).setup().get();
        BramelioPlugin.getInstance().init(merchant);
        BramelioPlugin.getInstance().setCallResultReceiver(results::add);
        BramelioPlugin.getInstance().pay("{\"appId\":\"ff001\",\"mhtOrderNo\":\"" + orderNo + "\",\"mhtOrderName\":\"gold\","
                + "\"mhtOrderAmt\":\"10\",\"merchantName\":\"game\",\"payChannelType\":\"2\"}");
        cashier = Robolectric.buildActivity(PayMethodActivity.class, shadowOf(merchant).getNextStartedActivity()).setup().get();
        waitFor(() -> find(cashier.getWindow().getDecorView(), ChannelItemView.class, null) != null);
        find(cashier.getWindow().getDecorView(), ChannelItemView.class, null).performClick();
        started = shadowOf(cashier).getNextStartedActivityForResult().intent;
        card = Robolectric.buildActivity(PayActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bankCardTileShowsThePbocViewForTheOrderAndBackCancels() {
        assertEquals(orderNo, find(card.getWindow().getDecorView(), PbocView.class, null).payModel.orderNo);
        shadowOf(cashier).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("02", results.get(0).respCode);
    }

    @Test
    public void cardPayReachesTheReceiverUnpaidByDefault() {
        assertEquals("01", payWithCard().respCode);
    }

    @Test
    public void cardPayReachesTheReceiverPaidWhenTheOrderIsPaid() {
        StubServer.get().area(PayGateway.class).markPaid(orderNo);
        assertEquals("00", payWithCard().respCode);
    }

    private ResponseParams payWithCard() {
        find(card.getWindow().getDecorView(), TextView.class, "Read card (NFC)").performClick();
        ((PbocEngine) card.getManager(PbocEngine.class.toString())).holdCard("6222020200112233445");
        shadowOf(Looper.getMainLooper()).idle();
        find(card.getWindow().getDecorView(), TextView.class, "Confirm").performClick();
        waitFor(card::isFinishing);
        shadowOf(cashier).receiveResult(started, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first view of the type (with the text, when given) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
