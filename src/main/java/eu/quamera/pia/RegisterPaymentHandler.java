package eu.quamera.pia;

import eu.quamera.pia.data.model.TransactionInfo;

/**
 * The merchant's registration of a payment with its own server, which registers it at the
 * terminal. The SDK calls it off the main thread.
 */
public interface RegisterPaymentHandler {
    /**
     * @param storeCard whether the buyer chose to save the card
     * @return the registered transaction (for a wallet, its wallet URL), or null when the
     * registration failed
     */
    TransactionInfo doRegisterPaymentRequest(boolean storeCard);
}
