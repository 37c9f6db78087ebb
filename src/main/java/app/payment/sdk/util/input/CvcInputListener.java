package app.payment.sdk.util.input;

/**
 * The saved-card screen's CVC input: validated as typed, checked again on pay.
 */
public interface CvcInputListener {
    void validateCvc(String cvc);

    void onPayClicked();
}
