/*
 * Robolectric tests for ThreeDSecureActivity, each building the screen from an intent carrying
 * HTML in the extra "bundle_html" and a TransactionInfo with id T1. Navigations are pushed in
 * through navigate(), and outcome() reads the finished screen's result intent. It turns that
 * intent into a short string such as "Success true" or "Failure TRANSACTION_INFO_NULL", so a whole
 * ending compares in one assertEquals. The tests cover the card post and bank page, how redirects
 * are classified by URL and responseCode, a missing page, the close button, BankID links and popup
 * windows from the page's WebChromeClient.
 */
package eu.quamera.pia.ui.webview;

import static eu.quamera.pia.Flows.*;
import static eu.quamera.pia.ui.webview.ThreeDSecureActivity.IntentKey.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eu.quamera.pia.Flows;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.ui.webview.base.SecureWebViewBasePresenterImpl;

@RunWith(RobolectricTestRunner.class)
public class ThreeDSecureTest {
    // TransactionInfo's cancel URL
    static final String CANCEL = "http://localhost/redirectCancel.php";

    static ThreeDSecureActivity open(String html) {
        return screen(html).get();
    }

    /**
     * setup() runs create, start and resume, so the screen has already loaded its HTML; the
     * controller is returned for tests that must pause or stop the screen later.
     */
    static ActivityController<ThreeDSecureActivity> screen(String html) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreeDSecureActivity.class)
                .putExtra("bundle_html", html)
                .putExtra(PiaSDK.BUNDLE_TRANSACTION_INFO, new TransactionInfo("T1", REDIRECT_URL));
        return Robolectric.buildActivity(ThreeDSecureActivity.class, intent).setup();
    }

    /** How the screen ended: the PaymentResult's kind and the PiaResult's error code or success. */
    static String outcome(ThreeDSecureActivity page) {
        assertTrue(page.isFinishing());
        // Every ending checked here must carry result code 1, for cancellations as well as for
        // successes and failures.
        assertEquals(1, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        PiaResult pia = data.getParcelableExtra(PIA_RESULT_INTENT_KEY.name());
        // The process result's class name gives the kind of ending, and the PiaResult adds its
        // error code, or its isSuccess flag when there is no error; a cancel, for example, gives
        // "Cancellation false".
        return data.getSerializableExtra(PROCESS_RESULT_INTENT_KEY.name()).getClass().getSimpleName() + " "
                + (pia.getError() == null ? pia.isSuccess() : pia.getError().getCode());
    }

    static String redirect(String url) {
        // Each call builds a fresh screen, so one redirect's ending cannot leak into the next.
        ThreeDSecureActivity page = open("<p>bank</p>");
        assertTrue(navigate(page, url));
        return outcome(page);
    }

    @Test
    public void bankPageCompletedEndsWithSuccess() throws Exception {
        terminal();
        Flows.Merchant merchant = new Flows.Merchant("m1");
        // The POST below only gets a page when this transaction is registered and still open on
        // the terminal.
        merchant.doRegisterPaymentRequest(false);
        // The card passes the Luhn check and starts with 4, and futureExpiry keeps it unexpired,
        // so the terminal answers with its 3-D Secure page instead of a redirect; that HTML
        // becomes the screen's content.
        String html = request("POST", "Terminal/default.aspx?merchantId=m1&transactionId=" + merchant.transactionId,
                "cardNumber=4111111111111111&expiryDate=" + futureExpiry() + "&securityCode=123");
        ThreeDSecureActivity page = open(html);
        // The screen loads the HTML as Base64-encoded data, so it is decoded before being compared
        // with what the terminal sent.
        assertEquals(html, new String(Base64.decode(shadowOf(page.webView).getLastLoadData().data, Base64.DEFAULT)));

        // Following the bank page's complete link must be taken over by the screen and must end it
        // with a success.
        assertTrue(navigate(page, follow(html, "complete")));
        assertEquals("Success true", outcome(page));
    }

    @Test
    public void redirectsEndTheScreenByTheirResponseCode() {
        // The screen decides by both URL and responseCode. At REDIRECT_URL, Cancel means a
        // cancellation and a numeric code such as 17 gives an unknown terminal error. The bare
        // cancel URL cancels, but with a code it reports a validation error. A missing
        // transactionId gives TRANSACTION_INFO_NULL, and a URL matching neither gives
        // UNIDENTIFIED_WEBVIEW_REDIRECT_URL.
        String tx = "?transactionId=T1&responseCode=";
        assertEquals("Cancellation false", redirect(REDIRECT_URL + tx + "Cancel"));
        assertEquals("Cancellation false", redirect(CANCEL));
        assertEquals("Failure UNKNOWN_TERMINAL_ERROR", redirect(REDIRECT_URL + tx + "17"));
        assertEquals("Failure TERMINAL_VALIDATION_ERROR", redirect(CANCEL + tx + "17"));
        assertEquals("Failure TRANSACTION_INFO_NULL", redirect(REDIRECT_URL + "?responseCode=OK"));
        assertEquals("Failure UNIDENTIFIED_WEBVIEW_REDIRECT_URL", redirect("https://bank.test/acs?responseCode=OK"));

        // A bank URL without a responseCode is left to the web view: navigate reports false and
        // the screen stays open.
        ThreeDSecureActivity page = open("<p>bank</p>");
        assertFalse(navigate(page, "https://bank.test/acs?step=2"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void noHtmlFailsAndTheCloseButtonCancels() {
        // With null HTML, the screen finishes during setup with THREE_D_SECURE_PAGE_NOT_FOUND.
        assertEquals("Failure THREE_D_SECURE_PAGE_NOT_FOUND", outcome(open(null)));

        ThreeDSecureActivity page = open("<p>bank</p>");
        // The toolbar's left view is the close button, and clicking it ends the screen as a
        // cancellation.
        page.toolbar.mLeftView.performClick();
        assertEquals("Cancellation false", outcome(page));
    }

    @Test
    public void bankIdLinkOpensTheAppWhenInstalledAndItsStorePageOtherwise() throws Exception {
        String link = "bankid:///?autostarttoken=abc";
        ActivityController<ThreeDSecureActivity> screen = screen("<p>bank</p>");
        ThreeDSecureActivity page = screen.get();
        // With no BankID app installed, the link leads to the app's store page instead.
        assertTrue(navigate(page, link));
        assertEquals("market://details?id=com.bankid.bus", shadowOf(page).getNextStartedActivity().getDataString());

        ComponentName bankId = new ComponentName("com.bankid.bus", "com.bankid.bus.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Once a launcher activity is registered for the package, the same link starts that
        // package with the link as its data.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(bankId);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(bankId, launcher);
        assertTrue(navigate(page, link));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.bankid.bus", started.getPackage());
        assertEquals(link, started.getDataString());
        // the bank's redirect comes while the BankID app is in front
        screen.pause().stop();
        assertTrue(navigate(page, REDIRECT_URL + "?transactionId=T1&responseCode=OK"));
        assertEquals("Success true", outcome(page));
    }

    @Test
    public void popupWindowsStackOnThePageAndCloseAgain() {
        ThreeDSecureActivity page = open("<p>bank</p>");
        // The presenter is cast to the base implementation to reach getCurrentWebView, the web
        // view now on top.
        SecureWebViewBasePresenterImpl presenter = (SecureWebViewBasePresenterImpl) page.webViewPresenter;
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        WebView.WebViewTransport transport = page.webView.new WebViewTransport();
        // onCreateWindow must accept the popup and return the new WebView through the transport in
        // the message. That WebView becomes current, is added to webContainer, and switches the
        // toolbar icon to the dismiss icon.
        assertTrue(chrome.onCreateWindow(page.webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        assertSame(popup, presenter.getCurrentWebView());
        assertSame(page.webContainer, popup.getParent());
        assertEquals(R.drawable.pia_ic_dismiss, icon(page));

        // Closing the popup returns to the main web view and detaches the popup; closing the main
        // one leaves no current web view and restores the close icon.
        chrome.onCloseWindow(popup);
        assertSame(page.webView, presenter.getCurrentWebView());
        assertNull(popup.getParent());
        chrome.onCloseWindow(page.webView);
        assertNull(presenter.getCurrentWebView());
        assertEquals(R.drawable.pia_ic_close, icon(page));
    }

    static int icon(ThreeDSecureActivity page) {
        // Reads which drawable resource the toolbar's left ImageView was created from.
        return shadowOf(((ImageView) page.toolbar.mLeftView).getDrawable()).getCreatedFromResId();
    }
}
