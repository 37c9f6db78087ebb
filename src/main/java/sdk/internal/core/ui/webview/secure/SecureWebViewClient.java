package sdk.internal.core.ui.webview.secure;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.ui.webview.base.SecureWebViewBasePresenterImpl;
import sdk.internal.core.ui.webview.ThreeDSecureView;

/**
 * Reads each navigation of the screen's web views: the transaction's redirect and cancel URLs end
 * the screen by their responseCode; a BankID link opens the BankID app; other pages load.
 */
public class SecureWebViewClient extends WebViewClient {
    public final SecureWebViewBasePresenterImpl presenter;
    /**
     * The screen whose outcomes the redirects are; kept while the presenter lets go of a stopped
     * screen, whose redirect (after a switch to BankID, say) still ends it.
     */
    public final SecureWebViewBaseActivity screen;

    public SecureWebViewClient(SecureWebViewBasePresenterImpl presenter) {
        this.presenter = presenter;
        this.screen = (SecureWebViewBaseActivity) presenter.view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        presenter.updateNavigationButtons();
        screen.setProgress(false);
        screen.onPageLoaded(url);
    }

    /**
     * @return true when the URL ended the screen or was handed to another app
     */
    public boolean handleUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        if ("bankid".equals(uri.getScheme()) && screen instanceof ThreeDSecureView) {
            ((ThreeDSecureView) screen).openBankIdApp(url);
            return true;
        }
        boolean atCancel = screen.cancelRedirectUrl != null && url.startsWith(screen.cancelRedirectUrl);
        boolean atRedirect = screen.redirectUrl != null && url.startsWith(screen.redirectUrl);
        String responseCode = uri.isHierarchical() ? uri.getQueryParameter("responseCode") : null;
        if (!atCancel && !atRedirect) {
            if (responseCode == null) return false;
            screen.onUnidentifiedRedirect(url, new PiaError(PiaErrorCode.UNIDENTIFIED_WEBVIEW_REDIRECT_URL));
        } else if ("Cancel".equalsIgnoreCase(responseCode) || atCancel && responseCode == null) {
            screen.onPaymentCancelled();
        } else if (uri.getQueryParameter("transactionId") == null) {
            screen.onTransactionIdMissing(url);
        } else if ("OK".equals(responseCode)) {
            screen.onPaymentSuccess();
        } else if (atCancel) {
            screen.onTerminalValidationError(url, screen.cancelRedirectUrl);
        } else {
            screen.onUnknownTerminalError(url, new PiaError(PiaErrorCode.UNKNOWN_TERMINAL_ERROR, responseCode));
        }
        return true;
    }
}
