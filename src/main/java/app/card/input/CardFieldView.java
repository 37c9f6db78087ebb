package app.card.input;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.payment.sdk.ui.brand.CardBrand;

/**
 * Passive view for the card entry form, driven by CardFieldPresenter. Every int argument is an
 * EditText resource ID such as the card number, expiry date or CVC field. Field order, the focused
 * field and validity are kept by the presenter. The view renders styling, focus, the card logo and
 * the submit button, and reports text and focus changes back to it.
 */
public interface CardFieldView extends app.ui.base.View {

    /**
     * Moves the focus to the specified text field
     *
     * @param resId Text field resource ID
     */
    void focusField(int resId);

    /**
     * Notifies the view that all fields are valid
     */
    void onAllFieldsValid();

    /**
     * Restores the state of the view
     *
     * @param savedInstanceState saved state
     */
    void restoreState(Bundle savedInstanceState);

    /**
     * Displays the card logo corresponding to the recognized brand
     *
     * @param cardBrand the card brand to be displayed
     */
    void showCardType(CardBrand cardBrand);

    /**
     * Refreshes the CVC error message
     */
    void refreshCvcError();

    /**
     * Fills the form fields from the detected card
     */
    void fillDetectedCard();

    /**
     * Sets the enabled state of the submit button
     *
     * @param enabled The enabled state to set on the submit button
     */
    void setSubmitEnabled(boolean enabled);

    /**
     * Clears the current field error for specified text field resource ID
     *
     * @param resId text field resource ID
     */
    void clearFieldError(int resId);

    /**
     * Responds to a change in the focus of one of the fields.
     *
     * @param view     The view that received the focus
     * @param hasFocus Whether the focus is gained or lost
     */
    void onFieldFocusChanged(EditText view, boolean hasFocus);

    /**
     * Called by {@link CardFieldPresenter} to style the fields based on their current valid state.
     *
     * @param editTextId The view to style
     * @param isValid    Whether the current text is valid
     */
    void setFieldValid(int editTextId, boolean isValid);

    /**
     * Allows access to the context from presenter
     *
     * @return The context of the {@link CardFieldView}
     */
    Context getContext();

    /**
     * Returns the current text in the specified field
     */
    String getFieldText(int editTextId);

    /**
     * Binds the form's views and sets up their listeners
     */
    void bindViews(View rootView);

    /**
     * Marks the form as active on the host
     */
    void markFormActive();

    /**
     * Returns the context the presenter styles the fields with
     */
    Context getViewContext();

    /**
     * Hides the soft keyboard
     */
    void closeKeyboard();
}
