package sdk.internal.core.ui.webview.secure;

import android.view.ViewGroup;

import eu.quamera.pia.data.exception.PiaError;

/**
 * The web view screen: its web container and navigation, and the outcomes its redirects carry.
 */
public interface SecureWebViewBaseView extends app.ui.base.View {
    ViewGroup getWebContainer();

    void setBackEnabled(boolean enabled);

    void setForwardEnabled(boolean enabled);

    void setNavigationIcon(int drawableId);

    void onPageLoaded(String url);

    /**
     * The redirect URL with responseCode OK.
     */
    void onPaymentSuccess();

    /**
     * The close button, or a redirect that cancels.
     */
    void onPaymentCancelled();

    /**
     * The cancel redirect URL with a response code other than OK or Cancel.
     */
    void onTerminalValidationError(String url, String cancelRedirectUrl);

    /**
     * The redirect URL with a response code other than OK or Cancel.
     */
    void onUnknownTerminalError(String url, PiaError error);

    /**
     * A URL with a response code that is neither the redirect nor the cancel URL.
     */
    void onUnidentifiedRedirect(String url, PiaError error);

    /**
     * A redirect that names no transaction.
     */
    void onTransactionIdMissing(String url);
}
