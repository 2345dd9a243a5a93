/*
 * Exercises the card-reading pay view alone. Each test builds a PayActivity for order "order 1",
 * takes the PbocView from the content layout and the PbocEngine from the activity, then clicks
 * buttons by label or feeds the engine card numbers and error codes. The engine answers through
 * the view's handler, so the main looper is idled after each step before asserting. Assertions
 * read the message line, the text children and the activity's result and started intents.
 */
package com.unionpay.mobile.android.pro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unionpay.mobile.android.hce.HceServiceInfo;
import com.unionpay.mobile.android.model.GlobalState;
import com.unionpay.mobile.android.pro.pboc.engine.PbocEngine;
import com.unionpay.mobile.android.views.order.OrderModes;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PbocViewTest {
    private PayActivity activity;
    private PbocView view;
    private PbocEngine engine;

    @Before
    public void startPayScreen() {
        // Next later shows this order number.
        activity = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("mhtOrderNo", "order 1")).setup().get();
        // Assumes the view is the first child of the first child of the content frame; if the
        // layout changes, every test fails here.
        view = (PbocView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // DeviceView looks the engine up by the same class-name key, so the test drives the engine
        // the view listens to.
        engine = (PbocEngine) activity.getManager(PbocEngine.class.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leaveHceMode() {
        // hceMode is static and outlives a test, so it is cleared even when a test fails midway.
        GlobalState.hceMode = false;
    }

    /**
     * Searches only direct children by exact text; a missing or nested button fails the test with
     * an AssertionError naming the label.
     */
    private View button(String label) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(label)) {
                return child;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private void click(String label) {
        button(label).performClick();
        // Lets whatever the click posted to the main looper run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the text of every direct TextView child, one per line, so contains can find, for
     * example, "Card 6222020200112233445" anywhere.
     */
    private String texts() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView) {
                shown.append(((TextView) view.getChildAt(i)).getText()).append('\n');
            }
        }
        return shown.toString();
    }

    @Test
    public void cardHeldToTheReaderShows() {
        click("Read card (NFC)");
        engine.holdCard("6222020200112233445");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains("Card 6222020200112233445"));
    }

    @Test
    public void errorCodesShowTheErrorOrRestartOrFailInHceMode() {
        click("Read card (NFC)");
        // Outside HCE mode this code shows the model's error message and keeps the screen open.
        engine.failWith("1003100010");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view.payModel.errorMessage, view.messageView.getText().toString());

        // In HCE mode the second code restarts the transaction, clearing the card text, and the
        // first code ends the payment.
        GlobalState.hceMode = true;
        engine.holdCard("6222020200112233445");
        engine.failWith("1003100020");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!texts().contains("Card 6222") && !activity.isFinishing());
        engine.failWith("1003100010");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // finishPay sets RESULT_OK with pay_result fail before finishing.
        assertEquals("fail", shadowOf(activity).getResultIntent().getStringExtra("pay_result"));
    }

    @Test
    public void formButtonsSubmitOnlyAcceptedValidInput() {
        // Apply checks the protocol box first and then the phone field, so each click shows the
        // first rule still unmet.
        click("Apply");
        assertEquals("Please accept the user protocol", view.messageView.getText().toString());
        view.userProtocol.setChecked(true);
        click("Apply");
        assertEquals("Please enter the phone number", view.messageView.getText().toString());
        view.inputForm.setText("13800000000");
        click("Apply");
        assertEquals("Submitted: 13800000000 with the card reader", view.messageView.getText().toString());
        click("Next");
        assertEquals("Applied: order 1", view.messageView.getText().toString());
    }

    @Test
    public void choicesActionsAndModeSwitchRunOnTheView() {
        click("Credit card");
        // Choosing credit deselects debit, so the options act as one group.
        assertTrue(button("Credit card").isSelected() && !button("Debit card").isSelected());
        assertEquals("Option: credit", view.messageView.getText().toString());
        click("Retry");
        assertEquals("retry: \"step\":\"error\",\"carrier_tp\":\"9\"", view.messageView.getText().toString());
        click("Verify by card");
        assertEquals(OrderModes.CARD, view.payModel.payMode);
        click("Card mode");
        assertEquals("Back", view.messageView.getText().toString());
        // getNextStartedActivity returns started intents in order, so NFC settings is checked
        // before the protocol link.
        click("NFC settings");
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click("User protocol");
        assertEquals("http://pay.unionpay.example/protocol", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void hceResultIsDecryptedAndCancelsTheTimeout() throws Exception {
        // The test encrypts with this session key and the view decrypts with it, so it must be 16
        // bytes for AES-128.
        view.cardService = new HceServiceInfo(null, "0123456789abcdef");
        // Uses the same transformation and NO_WRAP Base64 as the view's decryption, so the reply
        // decrypts back to {"resp":"00"}.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
        Bundle reply = new Bundle();
        reply.putBoolean("success", true);
        reply.putString("result", Base64.encodeToString(cipher.doFinal("{\"resp\":\"00\"}".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        // The Submitted text includes this number, which shows that the reply was handled.
        view.inputForm.setText("13800000000");
        // Queues the 2006 timeout one second ahead, then sends the 2004 reply, which should remove
        // it.
        view.handler.sendEmptyMessageDelayed(2006, 1000);
        view.handler.obtainMessage(2004, reply).sendToTarget();
        // Idling two seconds passes the timeout's due time; the Submitted text still being shown
        // proves the reply cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.messageView.getText().toString().startsWith("Submitted: 13800000000"));
        // Sending 2006 directly shows the error message, which confirms 2006 is the timeout the
        // reply removed.
        view.handler.sendEmptyMessage(2006);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view.payModel.errorMessage, view.messageView.getText().toString());
    }
}
