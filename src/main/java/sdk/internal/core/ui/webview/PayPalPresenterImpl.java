package sdk.internal.core.ui.webview;

import android.os.Handler;
import android.os.Parcelable;

import app.payment.result.RegistrationError;
import eu.quamera.pia.card.PayPalActivityLauncherInput;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.network.model.PostCardDataResponse;
import sdk.internal.core.ui.interactor.PaymentInteractor;
import sdk.internal.core.util.RegisterCallManager;
import sdk.internal.core.util.RegisterCallState;

/**
 * Brings the registration's and the terminal's answers back to the main thread with its handler:
 * a registered transaction is then posted to the terminal for PayPal, whose answer is the PayPal
 * page or the end of the payment; no transaction ends with the registration's error.
 */
public class PayPalPresenterImpl implements PayPalPresenter {
    public PayPalView view;
    public PayPalActivityLauncherInput launcherInput;
    public PaymentInteractor interactor;
    public Handler handler;
    public HandlerTask handlerTask;
    /**
     * The answers HandlerTask delivers.
     */
    public TransactionInfo transactionInfo;
    public Parcelable registrationError;
    public PostCardDataResponse response;

    public PayPalPresenterImpl(PayPalView view, PayPalActivityLauncherInput launcherInput) {
        this.view = view;
        this.launcherInput = launcherInput;
    }

    @Override
    public void onRegistered(TransactionInfo transactionInfo, Parcelable error) {
        this.transactionInfo = transactionInfo;
        this.registrationError = error;
        handler.post(handlerTask);
    }

    @Override
    public void onResult(PostCardDataResponse response) {
        this.response = response;
        handler.post(handlerTask);
    }

    /**
     * Ends the payment's registration: the next PayPal payment registers again.
     */
    public void onDestroy() {
        handler.removeCallbacks(handlerTask);
        RegisterCallManager.getInstance().resigterState = RegisterCallState.REGISTER_CALL_NOT_INITIATED;
    }

    public class HandlerTask implements Runnable {
        @Override
        public void run() {
            if (view == null) return;
            if (response != null && response.getStatus() == PostCardDataResponse.Status.PAYPAL) {
                view.setProgressVisible(false);
                view.loadRedirectPage(response.getRedirectHtml(), response.getRedirectOkUrl(), response.getRedirectCancelUrl());
            } else if (response != null) {
                view.onCardDataPosted(response);
            } else if (transactionInfo == null || transactionInfo.getTransactionId() == null) {
                onDestroy();
                view.onRegistrationFailed(new RegistrationError.RegistrationResponse(registrationError));
            } else {
                interactor.postPayPal(view.getMerchantInfo(), transactionInfo, PayPalPresenterImpl.this);
            }
        }
    }
}
