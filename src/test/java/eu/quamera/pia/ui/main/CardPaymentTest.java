package eu.quamera.pia.ui.main;

import static eu.quamera.pia.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.card.input.ManualEntryFragment;
import app.payment.result.PaymentResult;
import eu.quamera.pia.Flows;
import eu.quamera.pia.MerchantHost;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.card.CardProcess;
import eu.quamera.pia.card.MerchantDetails;
import eu.quamera.pia.data.model.OrderInfo;
import eu.quamera.pia.ui.webview.ThreeDSecureActivity;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    @Test
    public void newCardThroughLauncherAndThreeDSecureEndsWithSuccess() throws Exception {
        terminal();
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        Flows.Merchant merchant = new Flows.Merchant("m1");
        PiaSDK.startCardProcessActivity(host.card, new CardProcess.CardPayment(
                new MerchantDetails(new Pair<>("m1", PiaSDK.Environment.TEST)), new OrderInfo(10, "EUR"), merchant), true);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        PiaActivity pia = Robolectric.buildActivity(PiaActivity.class, started).setup().get();

        ManualEntryFragment form = (ManualEntryFragment) pia.getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
        type(form.cardNumberField, "4111111111111111");
        type(form.expiryDateField, futureExpiry());
        type(form.cvcField, "123");
        assertEquals("Pay 10.00 EUR", form.actionButton.getText().toString());
        assertTrue(form.actionButton.isEnabled());
        form.actionButton.performClick();

        ShadowActivity shadowPia = shadowOf(pia);
        await(() -> shadowPia.peekNextStartedActivityForResult() != null);
        Intent threeDSecure = shadowPia.getNextStartedActivityForResult().intent;
        ThreeDSecureActivity page = Robolectric.buildActivity(ThreeDSecureActivity.class, threeDSecure).setup().get();
        assertTrue(navigate(page, follow(threeDSecure.getStringExtra("bundle_html"), "complete")));
        shadowPia.receiveResult(threeDSecure, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(pia.isFinishing());
        shadowOf(host).receiveResult(started, shadowPia.getResultCode(), shadowPia.getResultIntent());

        assertEquals(new PaymentResult.Success(merchant.transactionId), host.result);
    }
}
