/*
 * Defines one object that both watches and filters edited text and reports its value and validity.
 */
package eu.quamera.pia.cardio;

import android.text.InputFilter;
import android.text.TextWatcher;

public interface Validator extends TextWatcher, InputFilter {

    String getValue();

    boolean isValid();

    boolean hasFullLength();
}
