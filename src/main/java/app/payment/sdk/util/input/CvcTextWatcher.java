package app.payment.sdk.util.input;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the saved card's CVC to cvcLength digits and has it validated on each change.
 */
public class CvcTextWatcher implements TextWatcher {
    public final CvcInputListener listener;
    public int cvcLength = 3;

    public CvcTextWatcher(CvcInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > cvcLength) {
            s.delete(cvcLength, s.length());
            return;
        }
        listener.validateCvc(s.toString());
    }
}
