package app.payment.sdk.util.input;

/**
 * Keeps the saved card's CVC to cvcLength digits and has it validated on each change.
 */
public class CvcTextWatcher extends app.sdk.core.config.watcher.CvcTextWatcher {

    public CvcTextWatcher(final CvcInputListener listener) {
        super(new app.sdk.core.config.watcher.CvcInputListener() {
            @Override
            public void onTextChanged(String text) {
                listener.validateCvc(text);
            }

            @Override
            public void focusNextInvalidField() { }
        });
    }
}
