package app.payment.sdk.util.validation;

/**
 * A CVC is valid when it has exactly the brand's number of digits.
 */
public class CvcRules {
    public int cvcLength = 3;

    public boolean isValid(String cvc) {
        return cvc != null && cvc.matches("[0-9]{" + cvcLength + "}");
    }
}
