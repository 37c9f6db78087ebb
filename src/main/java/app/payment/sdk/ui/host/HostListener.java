package app.payment.sdk.ui.host;

import eu.quamera.pia.data.model.OrderInfo;

/**
 * Implemented by the card screen that hosts the new-card form and the saved-card fragment.
 */
public interface HostListener {
    /**
     * The new-card form's pay (or save) button was tapped with every field valid.
     */
    void onPayClicked();

    /**
     * The saved card is confirmed for payment.
     */
    void onPaymentConfirmed();

    /**
     * The saved-card screen is shown; false when it pays without waiting for input.
     */
    void onCardScreenShown(boolean expectsInput);

    void setFormActive(boolean active);

    /**
     * The order paid for: amount and currency.
     */
    OrderInfo getOrder();
}
