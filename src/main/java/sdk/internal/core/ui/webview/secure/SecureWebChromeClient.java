/*
 * Serves popup windows that a page opens. Each request gets a fresh web view from the presenter's
 * createWebView, handed back through the request message, and a page closing its window removes
 * the presenter's current web view.
 */
package sdk.internal.core.ui.webview.secure;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import eu.quamera.pia.ui.webview.base.SecureWebViewBasePresenterImpl;

/**
 * Opens a page's popup windows as new web views on the presenter's stack and closes them again.
 */
public class SecureWebChromeClient extends WebChromeClient {
    public final SecureWebViewBasePresenterImpl presenter;

    public SecureWebChromeClient(SecureWebViewBasePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView popup = SecureWebViewBasePresenterImpl.createWebView(presenter);
        // Returning false reports that no window was created, so the page's request is dropped.
        if (popup == null) return false;
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        presenter.removeCurrentWebView();
    }
}
