/*
 * Registers the payment on a new thread, then posts the card or the PayPal request to the terminal
 * through the API client. Registration goes through the launcher input when there is one, else
 * through the SDK's register handler, and each outcome reaches listener.onRegistered on the thread
 * the registration answers on. storeCard is kept from register for the later postCard, so register
 * must come first on the same instance, with listener already set.
 */
package sdk.internal.core.ui.interactor;

import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.payment.network.PiaApiClient;
import app.payment.network.ResponseCallback;
import app.ui.card.process.PostCardDataCallback;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.card.RegistrationResponseCapture;
import eu.quamera.pia.card.TransactionCallback;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.network.model.Card;

/**
 * Registers the payment off the main thread, by the launcher input's registration or, without
 * one, by the RegisterPaymentHandler of the deprecated start; then posts to the terminal.
 */
public class PaymentInteractor {

    public interface Listener {
        /**
         * The registration's answer, on the registration's thread: the transaction, or null with
         * the registration's error.
         */
        void onRegistered(@Nullable TransactionInfo transactionInfo, @Nullable Parcelable error);
    }

    public Listener listener;
    public boolean storeCard;

    /**
     * Registers on a new thread; storeCard: the buyer chose to save the card.
     */
    public void register(boolean storeCard, RegistrationResponseCapture launcherInput) {
        this.storeCard = storeCard;
        new Thread(new RegisterTask(launcherInput)).start();
    }

    public void postCard(MerchantInfo merchantInfo, TransactionInfo transactionInfo, Card card, PostCardDataCallback callback) {
        // Number, expiry, CVC and token go as the Card holds them, nulls included; the answer
        // reaches the given callback through ResponseCallback.
        new PiaApiClient().api.postCardData(merchantInfo.getMerchantId(), transactionInfo.getTransactionId(),
                card.cardNumber, card.expiryDate, card.securityCode, card.tokenId, storeCard)
                .enqueue(new ResponseCallback(callback, transactionInfo));
    }

    public void postPayPal(MerchantInfo merchantInfo, TransactionInfo transactionInfo, PostCardDataCallback callback) {
        new PiaApiClient().api.payWithPayPal(merchantInfo.getMerchantId(), transactionInfo.getTransactionId())
                .enqueue(new ResponseCallback(callback, transactionInfo));
    }

    /**
     * Serves both as the thread body and as the launcher input's registration callback, so either
     * path ends in one onRegistered call.
     */
    public class RegisterTask implements Runnable, TransactionCallback {
        public final RegistrationResponseCapture launcherInput;

        public RegisterTask(RegistrationResponseCapture launcherInput) {
            this.launcherInput = launcherInput;
        }

        @Override
        public void run() {
            if (launcherInput != null) {
                launcherInput.registerPayment(this, storeCard);
            } else {
                // The handler's answer is passed on with no error, and a null transaction from it
                // is left to the listener to judge.
                listener.onRegistered(PiaSDK.getInstance().getRegisterPaymentHandler().doRegisterPaymentRequest(storeCard), null);
            }
        }

        @Override
        public void successWithTransactionIDAndRedirectURL(@NonNull String transactionId, @NonNull Uri redirectUrl) {
            // The redirect URL is stored as a string beside the transaction ID.
            listener.onRegistered(new TransactionInfo(transactionId, redirectUrl.toString()), null);
        }

        @Override
        public void failureWithError(@Nullable Parcelable error) {
            listener.onRegistered(null, error);
        }
    }
}
