package sdk.internal.core.ui.webview;

import app.ui.card.process.PostCardDataCallback;
import sdk.internal.core.ui.interactor.PaymentInteractor;

/**
 * The PayPal screen's presenter: it takes the registration's and the terminal's answers.
 */
public interface PayPalPresenter extends PaymentInteractor.Listener, PostCardDataCallback {
}
