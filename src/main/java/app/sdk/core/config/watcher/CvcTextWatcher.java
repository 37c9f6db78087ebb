/*
 * Limits the field to cvcLength characters, reports each accepted text and asks to move on once
 * the text is exactly full.
 */
package app.sdk.core.config.watcher;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the CVC to the brand's cvcLength digits; a complete CVC moves the form on.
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
            // The deletion fires afterTextChanged again with the shortened text, and that call
            // does the reporting. For example, with length 3, a fourth digit typed after 123 is
            // removed and 123 is reported once.
            s.delete(cvcLength, s.length());
            return;
        }
        listener.onTextChanged(s.toString());
        if (s.length() == cvcLength) {
            listener.focusNextInvalidField();
        }
    }
}
