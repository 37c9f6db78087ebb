package app.payment.sdk.util.validation;

/**
 * Rules of the card number field; CardFieldPresenter checks the brand, length and Luhn sum.
 */
public class CardNumberRules {
}
