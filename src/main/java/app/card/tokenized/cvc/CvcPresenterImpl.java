/*
 * Holds CVC validation state for the tokenized-card screen and turns each validation result into
 * view updates. The fragment creates it with itself as the view. Typed text reaches validateCvc,
 * and onPayClicked checks the field again. Both store the outcome in valid and toggle the pay
 * button through the view.
 */
package app.card.tokenized.cvc;

import android.widget.Button;

import eu.quamera.pia.data.model.TokenCardInfo;

import app.payment.sdk.util.input.CvcInputListener;
import app.payment.sdk.util.validation.CvcRules;

public class CvcPresenterImpl implements CvcPresenter, CvcInputListener {

    public CvcView view;
    public CvcRules validator;
    public boolean valid;
    public TokenCardInfo cardInfo;

    /**
     * cardInfo and validator.cvcLength are filled in later by the fragment's loadCardInfo.
     */
    public CvcPresenterImpl(CvcView view) {
        valid =  false;
        this.view = view;
        validator = new CvcRules();
    }

    @Override
    public void attachView(app.ui.base.View view) {
        this.view = (CvcView) view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void pause() { }

    /**
     * An enabled button is drawn fully opaque and a disabled one at half alpha. Nothing happens
     * once the view is detached or when button is null.
     */
    public void setButtonEnabled(Button button, boolean enabled) {
        if (view == null) { return; }
        if(button != null){
            if(enabled){
                button.setAlpha(1.0f);
            } else {
                button.setAlpha(0.5f);
            }
            button.setEnabled(enabled);
        }
    }

    @Override
    public void validateCvc(String text) {
        valid = validator.isValid(text);
        view.resetFieldStyle();
        view.setPayEnabled(valid);
    }

    @Override
    public void onPayClicked() {
        // Reads the field again instead of trusting valid, so the result matches the text at click
        // time.
        if(validator.isValid(view.getCvcText())) {
            valid = true;
            view.hideKeyboard();
        } else {
            valid = false;
        }
        view.showCvcValidation(valid);
        view.setPayEnabled(valid);
    }
}
