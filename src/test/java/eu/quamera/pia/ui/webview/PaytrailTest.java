/*
 * Robolectric tests for the Paytrail web-view screen, driven from one MerchantHost activity per
 * test instance. Each test starts a payment through PiaSDK, then open() builds PaytrailActivity
 * from the intent the host launched for a result. backToMerchant() then hands the finishing
 * screen's result code and data back to the host, where host.result or host.resultData is checked.
 * open() must follow a start call, and backToMerchant() needs a screen that is already finishing.
 */
package eu.quamera.pia.ui.webview;

import static eu.quamera.pia.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.payment.result.PaymentResult;
import app.payment.result.RegistrationError;
import eu.quamera.pia.Flows;
import eu.quamera.pia.MerchantHost;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.data.model.TransactionInfo;

@RunWith(RobolectricTestRunner.class)
public class PaytrailTest {
    static final Pair<String, PiaSDK.Environment> M1 = new Pair<>("m1", PiaSDK.Environment.TEST);
    final MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();

    PaytrailActivity open() {
        // Each call takes the next intent the host started for a result, so each open() pairs with
        // exactly one preceding start call.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PaytrailActivity.class, started).setup().get();
    }

    void backToMerchant(PaytrailActivity screen) {
        assertTrue(screen.isFinishing());
        // receiveResult matches the result to its request by intent, so the screen's own starting
        // intent is passed, together with its result code and data.
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void redirectToTheOkUrlEndsWithSuccess() throws Exception {
        String terminal = terminal().baseUrl();
        Flows.Merchant merchant = new Flows.Merchant("m1");
        PiaSDK.startPaytrailPayment(host.paytrail, M1, merchant);
        PaytrailActivity screen = open();
        // Before any navigation, the web view must have loaded the terminal page for this merchant
        // and this transaction id.
        assertEquals(terminal + "Terminal/default.aspx?merchantId=m1&transactionId=" + merchant.transactionId,
                shadowOf(screen.webView).getLastLoadedUrl());

        // The assertion requires navigate to report true for the terminal's complete URL, and the
        // screen must then end with a success for the same transaction id.
        assertTrue(navigate(screen, request("GET", "Terminal/complete?transactionId=" + merchant.transactionId, null)));
        backToMerchant(screen);
        assertEquals(new PaymentResult.Success(merchant.transactionId), host.result);
    }

    @Test
    public void startsWithoutMerchantThrowAndWithoutTransactionFail() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PiaSDK.BUNDLE_TRANSACTION_INFO, new TransactionInfo("T1", REDIRECT_URL));
        PiaSDK.getInstance().startPaytrailProcess(host, bundle);
        // A bundle with transaction info but no merchant info makes building the screen throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, this::open);

        bundle = new Bundle();
        bundle.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, new MerchantInfo("m1", true));
        PiaSDK.getInstance().startPaytrailProcess(host, bundle);
        // The reverse case does not throw: the screen finishes at once and reports
        // TRANSACTION_INFO_NULL in the PiaResult extra.
        backToMerchant(open());
        PiaResult result = host.resultData.getParcelableExtra(PiaSDK.BUNDLE_COMPLETE_RESULT);
        assertEquals(PiaErrorCode.TRANSACTION_INFO_NULL, result.getError().getCode());

        PiaError merchantError = new PiaError(PiaErrorCode.GENERIC_ERROR);
        // When the merchant's registration callback fails, the same PiaError reaches host.result
        // wrapped as a registration failure with an empty transaction id.
        PiaSDK.startPaytrailPayment(host.paytrail, M1, callback -> callback.failureWithError(merchantError));
        backToMerchant(open());
        assertEquals(new PaymentResult.Failure<>("", new RegistrationError.RegistrationResponse(merchantError)), host.result);
    }
}
