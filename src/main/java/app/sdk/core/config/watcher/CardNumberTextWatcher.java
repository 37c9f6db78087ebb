/*
 * Runs on every edit of the card number field. It strips the text to digits through StringUtils
 * and rebuilds it with spaces. It writes the result back under the formatting flag, then reports
 * the text and checks the digit count against CardBrand.
 */
package app.sdk.core.config.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.payment.sdk.ui.brand.CardBrand;
import eu.quamera.pia.utils.StringUtils;

/**
 * Groups the card number's digits in fours as typed; once the number has a length its brand
 * allows, the form moves on.
 */
public class CardNumberTextWatcher implements TextWatcher {
    public final CvcInputListener listener;
    public final EditText field;
    /**
     * True only while this watcher rewrites the Editable, so the nested afterTextChanged call that
     * replace triggers returns at once.
     */
    public boolean formatting;

    public CardNumberTextWatcher(CvcInputListener listener, EditText field) {
        this.listener = listener;
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String digits = StringUtils.cleanPatternFromContent(s.toString());
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before every fourth digit except the first, so 12345 becomes 1234 5.
            if (i > 0 && i % 4 == 0) grouped.append(' ');
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
            field.setSelection(s.length());
        }
        listener.onTextChanged(s.toString());
        // For example, 13 digits starting with 4 match VISA, whose lengths include 13, so focus
        // moves on although 16 or 19 digits would also be allowed.
        if (CardBrand.fromCardNumber(digits).validLengths.contains(digits.length())) {
            listener.focusNextInvalidField();
        }
    }
}
