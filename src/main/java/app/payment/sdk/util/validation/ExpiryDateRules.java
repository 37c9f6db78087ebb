package app.payment.sdk.util.validation;

/**
 * Rules of the expiry field; CardFieldPresenter checks the month and the ten-year window.
 */
public class ExpiryDateRules {
}
