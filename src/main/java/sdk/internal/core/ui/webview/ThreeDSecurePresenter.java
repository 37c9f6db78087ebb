package sdk.internal.core.ui.webview;

/**
 * Holds the 3-D Secure screen until the screen stops or ends.
 */
public class ThreeDSecurePresenter {
    public ThreeDSecureView view;

    public ThreeDSecurePresenter(ThreeDSecureView view) {
        this.view = view;
    }

    public void detach() {
        view = null;
    }
}
