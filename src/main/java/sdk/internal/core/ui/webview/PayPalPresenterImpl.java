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
 * After the registration, asks the terminal for the PayPal payment, and brings each answer back
 * to the main thread with its handler: the PayPal page, the terminal's end of the payment, or
 * the registration's error.
 */
public class PayPalPresenterImpl implements PayPalPresenter {
    public PayPalView view;
    public PayPalActivityLauncherInput launcherInput;
    public PaymentInteractor interactor;
    public Handler handler;
    public HandlerTask handlerTask;
    /**
     * The answer HandlerTask delivers next.
     */
    public PostCardDataResponse response;
    public Parcelable registrationError;

    public PayPalPresenterImpl(PayPalView view, PayPalActivityLauncherInput launcherInput) {
        this.view = view;
        this.launcherInput = launcherInput;
    }

    @Override
    public void onRegistered(TransactionInfo transactionInfo, Parcelable error) {
        if (transactionInfo == null || transactionInfo.getTransactionId() == null) {
            registrationError = error;
            handler.post(handlerTask);
        } else {
            interactor.postPayPal(view.getMerchantInfo(), transactionInfo, this);
        }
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
            if (response == null) {
                onDestroy();
                view.onTransactionInfoReady(new RegistrationError.RegistrationResponse(registrationError));
            } else if (response.getStatus() == PostCardDataResponse.Status.PAYPAL) {
                view.setProgressVisible(false);
                view.loadRedirectPage(response.getRedirectHtml(), response.getRedirectOkUrl(), response.getRedirectCancelUrl());
            } else {
                view.onCardDataPosted(response);
            }
        }
    }
}
