/*
 * Runs PayPal payments through the payPal launcher of a fresh MerchantHost for each test. start
 * launches PayPalActivity through PiaSDK and builds it from the recorded intent. pageOf waits for
 * the web view's first load and fetches that page from the terminal. The tests cover a completed
 * payment, a recreated screen that must not register twice, and a screen stopped while the
 * merchant is still registering. After each test the register-call state is reset to not
 * initiated, since a test can end with a registration still open.
 */
package eu.quamera.pia.ui.webview;

import static eu.quamera.pia.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.payment.result.PaymentResult;
import eu.quamera.pia.Flows;
import eu.quamera.pia.MerchantHost;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.card.PayPalPaymentRegistration;
import eu.quamera.pia.card.TransactionCallback;
import sdk.internal.core.util.RegisterCallManager;
import sdk.internal.core.util.RegisterCallState;

@RunWith(RobolectricTestRunner.class)
public class PayPalTest {
    static final Pair<String, PiaSDK.Environment> M1 = new Pair<>("m1", PiaSDK.Environment.TEST);
    final MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();

    @After
    public void noPaymentLeftRegistering() {
        RegisterCallManager.getInstance().resigterState = RegisterCallState.REGISTER_CALL_NOT_INITIATED;
    }

    ActivityController<PayPalActivity> start(PayPalPaymentRegistration registration) {
        PiaSDK.startPayPalPayment(host.payPal, M1, registration);
        return Robolectric.buildActivity(PayPalActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
    }

    static String pageOf(PayPalActivity screen) {
        // The shadow web view records URLs but does not fetch them. So the looper runs until a URL
        // was loaded, and the page is then requested directly.
        await(() -> shadowOf(screen.webView).getLastLoadedUrl() != null);
        return request("GET", shadowOf(screen.webView).getLastLoadedUrl(), null);
    }

    @Test
    public void payPalPageCompletedEndsWithSuccess() throws Exception {
        terminal();
        Flows.Merchant merchant = new Flows.Merchant("m1");
        PayPalActivity screen = start(merchant).get();

        assertTrue(navigate(screen, follow(pageOf(screen), "complete")));
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(new PaymentResult.Success(merchant.transactionId), host.result);
    }

    @Test
    public void aRecreatedScreenDoesNotRegisterAgainUntilThePaymentEnds() throws Exception {
        AtomicInteger registrations = new AtomicInteger();
        // A registration that never answers; it only counts how often it is called.
        PayPalPaymentRegistration unanswered = callback -> registrations.incrementAndGet();
        ActivityController<PayPalActivity> screen = start(unanswered);
        await(() -> registrations.get() == 1);
        // The screen is recreated while the registration is pending. The sleep gives a second
        // registration time to happen if it would, and the count must stay at 1.
        screen.recreate();
        Thread.sleep(300);
        assertEquals(1, registrations.get());

        // Closing with the toolbar's left view ends the pending payment, so the next start
        // registers again and the count reaches 2. That screen is closed too, leaving nothing
        // pending.
        screen.get().toolbar.mLeftView.performClick();
        start(unanswered).get().toolbar.mLeftView.performClick();
        await(() -> registrations.get() == 2);
    }

    @Test
    public void aScreenStoppedWhileTheMerchantRegistersStillOpensThePayPalPage() throws Exception {
        terminal();
        TransactionCallback[] answer = new TransactionCallback[1];
        ActivityController<PayPalActivity> screen = start(callback -> answer[0] = callback);
        await(() -> answer[0] != null);
        // The screen goes through pause, stop, restart and resume while the registration is still
        // unanswered.
        screen.pause().stop().restart().start().resume();

        Flows.Merchant merchant = new Flows.Merchant("m1");
        // The merchant registers at the terminal first, and its transaction is then given to the
        // callback the screen handed out, as a late answer.
        merchant.doRegisterPaymentRequest(false);
        answer[0].successWithTransactionIDAndRedirectURL(merchant.transactionId, Uri.parse(REDIRECT_URL));
        // The page opened after the late answer must be the terminal's PayPal page with its
        // "complete" link.
        assertTrue(pageOf(screen.get()).contains("complete"));
    }
}
