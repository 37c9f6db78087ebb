package eu.quamera.pia;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.payment.network.PiaApiClient;
import eu.quamera.pia.card.PayPalPaymentRegistration;
import eu.quamera.pia.card.PaytrailPaymentRegistration;
import eu.quamera.pia.card.TransactionCallback;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.ui.webview.base.SecureWebViewBasePresenterImpl;
import sdk.internal.core.ui.webview.secure.SecureWebViewBaseActivity;
import sdk.internal.core.ui.webview.secure.SecureWebViewClient;
import terminal.TerminalStandIn;

/**
 * What the tests do as the merchant, the buyer and the bank: the terminal stand-in, a merchant
 * server's registration at it, typing, waiting for the network, following the pages' links.
 */
public final class Flows {
    public static final String REDIRECT_URL = "http://merchant.test/redirect";
    public static TerminalStandIn terminal;

    public static TerminalStandIn terminal() throws IOException {
        if (terminal == null) {
            terminal = TerminalStandIn.start(0);
            System.setProperty(PiaApiClient.TERMINAL_URL_PROPERTY, terminal.baseUrl());
        }
        return terminal;
    }

    /**
     * The merchant's server: registers each payment at the terminal stand-in.
     */
    public static class Merchant implements RegisterPaymentHandler, PayPalPaymentRegistration, PaytrailPaymentRegistration {
        public final String merchantId;
        public String transactionId;

        public Merchant(String merchantId) {
            this.merchantId = merchantId;
        }

        @Override
        public TransactionInfo doRegisterPaymentRequest(boolean storeCard) {
            transactionId = request("POST", "merchant/register", "merchantId=" + merchantId
                    + "&redirectUrl=" + URLEncoder.encode(REDIRECT_URL, StandardCharsets.UTF_8) + "&storeCard=" + storeCard);
            return new TransactionInfo(transactionId, REDIRECT_URL);
        }

        @Override
        public void registerPayment(TransactionCallback callback) {
            callback.successWithTransactionIDAndRedirectURL(doRegisterPaymentRequest(false).getTransactionId(), Uri.parse(REDIRECT_URL));
        }
    }

    /**
     * A call to the stand-in without following redirects: the body, or a 302's Location.
     */
    public static String request(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : terminal().baseUrl() + path).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() == 302) return c.getHeaderField("Location");
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The buyer's click on a link of the bank's (or PayPal's) page: where the terminal redirects.
     */
    public static String follow(String html, String linkId) {
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(html);
        if (!link.find()) throw new AssertionError("no link " + linkId + " in " + html);
        return request("GET", link.group(1).replace("&amp;", "&"), null);
    }

    /**
     * The screen's web view navigates to the URL; true when the screen took it.
     */
    public static boolean navigate(SecureWebViewBaseActivity screen, String url) {
        return ((SecureWebViewClient) shadowOf(((SecureWebViewBasePresenterImpl) screen.webViewPresenter).getCurrentWebView())
                .getWebViewClient()).handleUrl(url);
    }

    public static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /**
     * An expiry MMYY some years ahead.
     */
    public static String futureExpiry() {
        return "12" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3).substring(2);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: the network answers on other threads.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
