package sdk.internal.core.ui.webview.secure;

import app.ui.base.View;

/**
 * The web view screen's presenter, following the screen's resume, pause and stop.
 */
public interface SecureWebViewBasePresenter {
    void onResume(View view);

    void onStop();

    void onPause();
}
