package sdk.internal.core.ui.webview;

import android.os.Bundle;

import sdk.internal.core.ui.webview.secure.SecureWebViewBaseView;

/**
 * The 3-D Secure screen: it loads the terminal's HTML and opens BankID links in the BankID app.
 */
public interface ThreeDSecureView extends SecureWebViewBaseView {
    void restoreState(Bundle savedInstanceState);

    void loadHtml();

    boolean isDesktopModeEnabled();

    void openBankIdApp(String url);
}
