/*
 * Rewrites the expiry field after each edit to at most four digits with a slash after the month.
 * It then reports the text and moves focus on once four digits are present.
 */
package app.sdk.core.config.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import eu.quamera.pia.utils.StringUtils;

/**
 * Formats the expiry as MM/YY while typed; with four digits the form moves on.
 */
public class ExpiryDateTextWatcher implements TextWatcher {
    public final CvcInputListener listener;
    public boolean formatting;

    public ExpiryDateTextWatcher(CvcInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String digits = StringUtils.cleanPatternFromContent(s.toString());
        digits = StringUtils.safeSubString(digits, 0, 4);
        // For example, 1227 becomes 12/27, and 123 becomes 12/3. Two digits or fewer stay without
        // a slash.
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(s.toString())) {
            formatting = true;
            // replace re-enters afterTextChanged, and the formatting flag makes that nested call
            // return, so the listener hears the text only once.
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
        listener.onTextChanged(s.toString());
        if (digits.length() == 4) {
            listener.focusNextInvalidField();
        }
    }
}
