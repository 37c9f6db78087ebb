/*
 * Drives two purchases end to end in one Robolectric test. The terminal's base URL goes both to
 * the merchant activity and, through a system property, to PiaApiClient. For each purchase,
 * buyerPays builds the card screen from the Intent the merchant started, fills the form and taps
 * pay. It then pumps the main looper until the screen finishes or opens another activity. If
 * another activity opened, it is run as the 3-D Secure page and its result is handed back, before
 * the card screen's result is passed to the merchant.
 */
package eu.quamera.pia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.card.input.ManualEntryFragment;
import app.payment.network.PiaApiClient;
import eu.quamera.pia.R;
import eu.quamera.pia.ui.main.PiaActivity;
import eu.quamera.pia.ui.webview.ThreeDSecureActivity;
import sdk.internal.core.ui.webview.secure.SecureWebViewClient;
import terminal.TerminalStandIn;

/**
 * Runs the example under Robolectric (the Android host here) against the terminal stand-in: the
 * buyer types a card and pays; a Visa card goes through the 3-D Secure page, whose confirm link
 * the "bank" follows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        try (TerminalStandIn terminal = TerminalStandIn.start(0)) {
            ExampleMerchantActivity.terminalUrl = terminal.baseUrl();
            System.setProperty(PiaApiClient.TERMINAL_URL_PROPERTY, terminal.baseUrl());
            ExampleMerchantActivity merchant = Robolectric.buildActivity(ExampleMerchantActivity.class).setup().get();

            // Each buyerPays consumes the next activity the merchant started, so each purchase
            // must be finished before the next one is started.
            merchant.payWithNewCard(49.90, "EUR");
            buyerPays(merchant, "4111 1111 1111 1111");
            merchant.payWithNewCardDeprecated(12.50, "EUR");
            buyerPays(merchant, "5555 5555 5555 4444");
        }
    }

    static void buyerPays(ExampleMerchantActivity merchant, String cardNumber) throws Exception {
        Intent cardScreen = shadowOf(merchant).getNextStartedActivityForResult().intent;
        PiaActivity pia = Robolectric.buildActivity(PiaActivity.class, cardScreen).setup().get();
        ManualEntryFragment form = (ManualEntryFragment) pia.getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
        type(form.cardNumberField, cardNumber);
        // (year + 3) % 100 keeps two digits and %02d pads them, so a year ending in 98 types
        // 12/01.
        type(form.expiryDateField, String.format("12/%02d", (Calendar.getInstance().get(Calendar.YEAR) + 3) % 100));
        type(form.cvcField, "123");
        System.out.println("Card screen: " + form.actionButton.getText() + " with " + form.cardNumberField.getText());
        form.actionButton.performClick();

        ShadowActivity screen = shadowOf(pia);
        // Payment work runs off the main thread, so the loop keeps idling the main looper until
        // the card screen finishes, starts another activity, or ten seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (!pia.isFinishing() && screen.peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A screen that has not finished here is taken to have started the 3-D Secure page.
        if (!pia.isFinishing()) {
            Intent page = screen.getNextStartedActivityForResult().intent;
            ThreeDSecureActivity threeDSecure = Robolectric.buildActivity(ThreeDSecureActivity.class, page).setup().get();
            String redirect = bankConfirms(page.getStringExtra("bundle_html"));
            System.out.println("3-D Secure page redirects to " + redirect);
            ((SecureWebViewClient) shadowOf(threeDSecure.webView).getWebViewClient()).handleUrl(redirect);
            // Robolectric does not deliver results between activities built separately, so the 3-D
            // Secure screen's result code and Intent are handed to the card screen by hand.
            screen.receiveResult(page, shadowOf(threeDSecure).getResultCode(), shadowOf(threeDSecure).getResultIntent());
        }
        // The card screen's result then goes to the merchant, reaching cardLauncher's callback or
        // onActivityResult depending on how the payment was started.
        shadowOf(merchant).receiveResult(cardScreen, screen.getResultCode(), screen.getResultIntent());
    }

    static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        // Idling after each setText lets work posted by the field's watchers run before the next
        // field is typed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The buyer confirms on the bank's page: its confirm link answers with the redirect.
     */
    static String bankConfirms(String html) throws Exception {
        Matcher link = Pattern.compile("id=\"complete\" href=\"([^\"]+)\"").matcher(html);
        link.find();
        HttpURLConnection c = (HttpURLConnection) new URL(link.group(1)).openConnection();
        // Redirects are not followed, so the Location header of the confirm link's own answer can
        // be read.
        c.setInstanceFollowRedirects(false);
        return c.getHeaderField("Location");
    }
}
