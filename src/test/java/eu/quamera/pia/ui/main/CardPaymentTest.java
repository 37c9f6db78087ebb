/*
 * Drives card payments end to end under Robolectric against the local terminal server. Tests
 * launch PiaActivity, type card data into the form, and wait for the network with await. They pass
 * each screen's result back by hand to the activity that started it, since Robolectric only
 * records started intents. saveCard tokenizes a card, and a later test pays with that token.
 * answer and redirect feed hand-built HTTP responses straight into ResponseCallback to check how
 * each kind of terminal answer is classified.
 */
package eu.quamera.pia.ui.main;

import static eu.quamera.pia.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.card.input.ManualEntryFragment;
import app.card.tokenized.cvc.TokenCardCvcFragment;
import app.payment.network.ResponseCallback;
import app.payment.result.PaymentResult;
import app.payment.result.TerminalRequestError;
import app.ui.card.process.PostCardDataCallback;
import eu.quamera.pia.Flows;
import eu.quamera.pia.MerchantHost;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.card.CardProcess;
import eu.quamera.pia.card.MerchantDetails;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.*;
import eu.quamera.pia.network.model.PostCardDataResponse;
import eu.quamera.pia.ui.webview.ThreeDSecureActivity;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import pia.sdk.internal.config.PaymentMode;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    @Test
    public void newCardThroughLauncherAndThreeDSecureEndsWithSuccess() throws Exception {
        // Starts the terminal server once per JVM and points the client at it through a system
        // property before any SDK call.
        terminal();
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        Flows.Merchant merchant = new Flows.Merchant("m1");
        PiaSDK.startCardProcessActivity(host.card, new CardProcess.CardPayment(
                new MerchantDetails(new Pair<>("m1", PiaSDK.Environment.TEST)), new OrderInfo(10, "EUR"), merchant), true);
        // Robolectric only records the started intent, so the test builds PiaActivity from it
        // itself.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        PiaActivity pia = Robolectric.buildActivity(PiaActivity.class, started).setup().get();

        ManualEntryFragment form = (ManualEntryFragment) pia.getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
        // Each type call idles the main looper so the form's watchers have run before the next
        // field is filled. 4111111111111111 is the common Visa test number, which passes the Luhn
        // check.
        type(form.cardNumberField, "4111111111111111");
        type(form.expiryDateField, futureExpiry());
        type(form.cvcField, "123");
        // The label comes from the order passed above, 10 EUR, formatted with two decimals.
        assertEquals("Pay 10.00 EUR", form.actionButton.getText().toString());
        assertTrue(form.actionButton.isEnabled());
        form.actionButton.performClick();

        ShadowActivity shadowPia = shadowOf(pia);
        // The card data is posted off the main thread, so the main looper is run until PiaActivity
        // has started the 3-D Secure screen.
        await(() -> shadowPia.peekNextStartedActivityForResult() != null);
        Intent threeDSecure = shadowPia.getNextStartedActivityForResult().intent;
        ThreeDSecureActivity page = Robolectric.buildActivity(ThreeDSecureActivity.class, threeDSecure).setup().get();
        // The terminal's HTML arrives in the "bundle_html" extra, and following its "complete"
        // link gives the URL the terminal redirects to. handleUrl returning true means the screen
        // took that URL.
        assertTrue(navigate(page, follow(threeDSecure.getStringExtra("bundle_html"), "complete")));
        // The 3-D Secure screen's result goes back to PiaActivity by hand, after which PiaActivity
        // must be finishing with its own result.
        shadowPia.receiveResult(threeDSecure, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(pia.isFinishing());
        shadowOf(host).receiveResult(started, shadowPia.getResultCode(), shadowPia.getResultIntent());

        // Success carries the transaction id the merchant got from the terminal when it registered
        // the payment.
        assertEquals(new PaymentResult.Success(merchant.transactionId), host.result);
    }

    @Test
    public void savingACardThroughTheLauncherLeavesATokenAtTheTerminal() throws Exception {
        terminal();
        saveCard(new Flows.Merchant("m2"));
    }

    @Test
    public void payingWithTheSavedCardByTheDeprecatedStartHandsBackAPiaResult() throws Exception {
        terminal();
        Flows.Merchant merchant = new Flows.Merchant("m2");
        // The token is read from the terminal's status for the earlier saving transaction, so this
        // payment uses a card the terminal already holds.
        String token = saveCard(merchant);
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        Bundle b = new Bundle();
        b.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, new MerchantInfo("m2", true));
        b.putParcelable(PiaSDK.BUNDLE_ORDER_INFO, new OrderInfo(10, "EUR"));
        // The expiry takes the same year as futureExpiry: if futureExpiry gives "1228",
        // substring(2) is "28" and the string becomes "12/28".
        b.putParcelable(PiaSDK.BUNDLE_TOKEN_CARD_INFO, new TokenCardInfo(token, SchemeType.MASTER_CARD, "12/" + futureExpiry().substring(2), true));
        PiaSDK.getInstance().start(host, b, merchant);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The deprecated start uses a request code, so its result arrives through onActivityResult
        // into resultCode and resultData, not through a launcher.
        assertEquals(PiaSDK.PIA_SDK_REQUEST, started.requestCode);
        PiaActivity pia = Robolectric.buildActivity(PiaActivity.class, started.intent).setup().get();

        TokenCardCvcFragment saved = (TokenCardCvcFragment) pia.getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
        // Advances the main looper's clock by two seconds so that delayed posts on the saved-card
        // screen run before the CVC is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        type(saved.cvcEditText, "123");
        saved.payButton.performClick();
        await(pia::isFinishing);
        shadowOf(host).receiveResult(started.intent, shadowOf(pia).getResultCode(), shadowOf(pia).getResultIntent());

        assertEquals(Activity.RESULT_OK, host.resultCode);
        // The deprecated path hands back a PiaResult parcel under BUNDLE_COMPLETE_RESULT instead
        // of a PaymentResult.
        assertTrue(((PiaResult) host.resultData.getParcelableExtra(PiaSDK.BUNDLE_COMPLETE_RESULT)).isSuccess());
    }

    @Test
    public void responseCallbackMapsEachTerminalAnswer() {
        // A successful HTTP answer whose body is a terminal error URL maps to ERROR. Its
        // description is decoded from "Card+expired" to "Card expired", and it carries
        // ResponseContainsError.
        PostCardDataResponse r = answer(Response.success("http://t/Terminal/error?error=Card+expired"));
        assertEquals("ERROR Card expired", r.getStatus() + " " + r.getError().getErrorDescription());
        assertTrue(r.getTerminalRequestError() instanceof TerminalRequestError.ResponseContainsError);
        // Any other successful body counts as 3-D Secure HTML. It is kept as it came, with the
        // transaction's redirect URL as the OK URL.
        r = answer(Response.success("<html>3-D Secure<script>onerror = null</script></html>"));
        assertEquals("THREEDSECURE <html>3-D Secure<script>onerror = null</script></html> " + REDIRECT_URL, r.getStatus() + " " + r.getRedirectHtml() + " " + r.getRedirectOkUrl());
        // A 302 to the merchant's redirect URL is success with responseCode=OK. With
        // responseCode=Cancel it is an UnrecognizedRedirectURL error.
        assertEquals(PostCardDataResponse.Status.SUCCESS, answer(redirect(REDIRECT_URL + "?transactionId=T1&responseCode=OK")).getStatus());
        r = answer(redirect(REDIRECT_URL + "?transactionId=T1&responseCode=Cancel"));
        assertEquals(PostCardDataResponse.Status.ERROR, r.getStatus());
        assertTrue(r.getTerminalRequestError() instanceof TerminalRequestError.UnrecognizedRedirectURL);
        // A 302 to another host and an HTTP 500 both become BadRequest carrying their status
        // codes, 302 and 500.
        assertEquals(302, ((TerminalRequestError.BadRequest) answer(redirect("http://elsewhere.test/")).getTerminalRequestError()).getErrorCode());
        assertEquals(500, ((TerminalRequestError.BadRequest) answer(Response.error(500, ResponseBody.create(null, ""))).getTerminalRequestError()).getErrorCode());
        // A null response makes answer call onFailure. The IOException is then wrapped in a
        // Networking error with code REQUEST_FAILED.
        r = answer(null);
        assertEquals(PiaErrorCode.REQUEST_FAILED, r.getError().getCode());
        assertTrue(((TerminalRequestError.Networking) r.getTerminalRequestError()).getError() instanceof IOException);
    }

    @Test
    public void startPicksTheModeFromTheBundleAndRefusesMissingArguments() {
        PiaSDK sdk = PiaSDK.getInstance();
        Bundle b = new Bundle();
        // An empty bundle selects SAVE_CARD, and adding order info switches to paying with a new
        // card. The same bundle with a token card added gives PAY_WITH_TOKEN_CARD, so the token
        // card outweighs the order info.
        sdk.selectModeFromBundle(b);
        assertEquals(PaymentMode.SAVE_CARD, sdk.getPiaMode());
        b.putParcelable(PiaSDK.BUNDLE_ORDER_INFO, new OrderInfo(10, "EUR"));
        sdk.selectModeFromBundle(b);
        assertEquals(PaymentMode.PAY_WITH_NEW_CARD, sdk.getPiaMode());
        b.putParcelable(PiaSDK.BUNDLE_TOKEN_CARD_INFO, new TokenCardInfo("TK1", SchemeType.VISA, "12/40", true));
        sdk.selectModeFromBundle(b);
        assertEquals(PaymentMode.PAY_WITH_TOKEN_CARD, sdk.getPiaMode());

        Activity host = Robolectric.buildActivity(MerchantHost.class).get();
        Flows.Merchant merchant = new Flows.Merchant("m1");
        // A null activity, bundle or handler each throws IllegalArgumentException, and no call
        // gets as far as starting an activity.
        assertThrows(IllegalArgumentException.class, () -> sdk.start((Activity) null, b, merchant));
        assertThrows(IllegalArgumentException.class, () -> sdk.start(host, null, merchant));
        assertThrows(IllegalArgumentException.class, () -> sdk.start(host, b, null));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * J2 through the launcher: the buyer saves a card the terminal takes straight to OK; the token the terminal keeps.
     */
    static String saveCard(Flows.Merchant merchant) {
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        PiaSDK.startCardProcessActivity(host.card, new CardProcess.CardTokenization(
                new MerchantDetails(new Pair<>(merchant.merchantId, PiaSDK.Environment.TEST)), merchant), true);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        PiaActivity pia = Robolectric.buildActivity(PiaActivity.class, started).setup().get();

        ManualEntryFragment form = (ManualEntryFragment) pia.getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
        // 5555555555554444 is the common Mastercard test number.
        type(form.cardNumberField, "5555555555554444");
        type(form.expiryDateField, futureExpiry());
        type(form.cvcField, "123");
        // A tokenization has no order, so the button reads "Save card" instead of an amount.
        assertEquals("Save card", form.actionButton.getText().toString());
        form.actionButton.performClick();
        // No 3-D Secure screen is started on this path, so waiting for PiaActivity to finish is
        // enough.
        await(pia::isFinishing);
        shadowOf(host).receiveResult(started, shadowOf(pia).getResultCode(), shadowOf(pia).getResultIntent());

        assertEquals(new PaymentResult.Success(merchant.transactionId), host.result);
        // The status looks like "status=PROCESSED&tokenId=TK7". Splitting on "tokenId=" and taking
        // index 1 returns "TK7".
        String status = request("GET", "merchant/transaction?transactionId=" + merchant.transactionId, null);
        assertTrue(status, status.startsWith("status=PROCESSED&tokenId=TK"));
        return status.split("tokenId=")[1];
    }

    /**
     * What ResponseCallback makes of the terminal's response (null: the network failed).
     */
    static PostCardDataResponse answer(Response<String> response) {
        // The one-element array lets the lambda store the callback's response. It is read right
        // after the call, so this relies on ResponseCallback answering within onResponse or
        // onFailure.
        PostCardDataResponse[] got = new PostCardDataResponse[1];
        // The redirect URL in this TransactionInfo is what redirects are matched against and what
        // 3-D Secure answers carry as their OK URL.
        ResponseCallback callback = new ResponseCallback((PostCardDataCallback) r -> got[0] = r, new TransactionInfo("T1", REDIRECT_URL));
        if (response == null) callback.onFailure(null, new IOException("down"));
        else callback.onResponse(null, response);
        return got[0];
    }

    static Response<String> redirect(String location) {
        // Builds a 302 with a Location header and an empty body, which Retrofit holds as an error
        // response, since only 2xx codes count as success.
        return Response.error(ResponseBody.create(null, ""), new okhttp3.Response.Builder().code(302).message("Found")
                .protocol(Protocol.HTTP_1_1).request(new Request.Builder().url("http://t/").build()).header("Location", location).build());
    }
}
