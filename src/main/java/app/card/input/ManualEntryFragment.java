/*
 * Collects a card number, expiry date and CVC, either typed by the user or prefilled from a
 * detected card, and hands submission to a host activity. The fragment is the view half of a
 * presenter pair. onCreate builds a CardFieldPresenter around this fragment, and bindViews
 * registers that presenter as the input listener and focus listener of all three fields, so field
 * validity, brand icon and button state are driven back through methods such as setFieldValid,
 * clearFieldError, showCardType and setSubmitEnabled. Theme colours are read fresh in onResume and
 * again whenever a field's background is rebuilt. The detected card survives recreation through
 * the saved-state bundle under the key that restoreState reads.
 */
package app.card.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.ui.base.BaseFragment;
import app.ui.base.Presenter;
import app.payment.sdk.ui.brand.CardBrand;
import app.payment.sdk.ui.host.HostListener;
import pia.sdk.internal.config.CardConfig;
import pia.sdk.internal.config.PaymentMode;
import app.sdk.core.config.watcher.CardNumberTextWatcher;
import app.sdk.core.config.watcher.CvcInputListener;
import app.sdk.core.config.watcher.CvcTextWatcher;
import app.sdk.core.config.watcher.ExpiryDateTextWatcher;

import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.cardio.CreditCard;
import eu.quamera.pia.ui.custom.PiaButton;
import eu.quamera.pia.ui.custom.PiaTextView;
import eu.quamera.pia.ui.themes.PiaTheme;
import eu.quamera.pia.utils.StringUtils;

import java.util.Locale;

/**
 * This fragment accepts input for card details manually.
 */
public class ManualEntryFragment extends BaseFragment implements CardFieldView {

    /**
     * Built in onCreate and cast to CardFieldPresenter in most methods, so it must hold that
     * concrete type or those casts throw ClassCastException.
     */
    public CardFieldCallback presenter;
    /**
     * Card used to prefill the form, loaded by restoreState. When it is null, fillDetectedCard
     * leaves every field untouched.
     */
    public CreditCard creditCard;
    // Views
    public EditText cardNumberField;
    public EditText expiryDateField;
    public EditText cvcField;
    public TextView securityCodeLabel;
    public LinearLayout saveCardCheckLayout;
    public SwitchCompat saveCardSwitch;
    /**
     * Assigned in onAttach only when the activity implements HostListener, otherwise it stays
     * null; markFormActive checks for null before using it.
     */
    public HostListener hostListener;
    public PiaTextView saveCardText;
    public PiaTextView cardNumberLabel;
    public PiaTextView expiryDateLabel;
    public PiaTextView cvcLabel;
    public RelativeLayout cardFormLayout;
    public PiaButton actionButton;
    /**
     * Kept in a field so that showCardType can change its cvcLength when the detected brand
     * changes.
     */
    public CvcTextWatcher cvcWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which casts this presenter and calls the view setup steps
        // through it.
        presenter = new CardFieldPresenter(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement HostListener leaves hostListener unset, and the
        // instanceof check prevents a cast failure.
        if (getActivity() instanceof HostListener) {
            hostListener = (HostListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pia_fragment_manual_entry, container, false);
        CardFieldPresenter cardFieldPresenter = (CardFieldPresenter) presenter;
        // Order matters here: restoreState must set creditCard and bindViews must bind the fields
        // before fillDetectedCard copies the detected card into those fields. markFormActive then
        // marks the form active on the host.
        cardFieldPresenter.view.restoreState(savedInstanceState);
        cardFieldPresenter.view.bindViews(view);
        cardFieldPresenter.view.fillDetectedCard();
        cardFieldPresenter.view.markFormActive();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tints the save card switch unless the SDK only saves a card
        if (PiaSDK.getInstance().getPiaMode() != PaymentMode.SAVE_CARD) {
            // Reapplies the track tint for the switch's current state, so the colours match the
            // theme after the fragment returns to the foreground.
            tintSwitch(saveCardSwitch.isChecked());
        }
        // Labels, background, fields and button are recoloured on every resume from a freshly read
        // UI theme, not cached values.
        saveCardText.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());
        cardNumberLabel.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());
        expiryDateLabel.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());
        cvcLabel.setTextColor(PiaTheme.getUiTheme(getActivity()).getLabelTextColor());
        cardFormLayout.setBackgroundColor(PiaTheme.getUiTheme(getActivity()).getBackgroundColor());
        styleTextField(cardNumberField);
        styleTextField(expiryDateField);
        styleTextField(cvcField);
        actionButton.setTextColor(PiaTheme.getUiTheme(getActivity()).getButtonTextColor());
        Drawable buttonBackground = actionButton.getBackground();
        // SRC_IN keeps the alpha of the button's own background shape but replaces its colour with
        // the theme's button background colour.
        buttonBackground.setColorFilter(PiaTheme.getUiTheme(getActivity()).getButtonBackgroundColor(), PorterDuff.Mode.SRC_IN);
        actionButton.setBackground(buttonBackground);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one restoreState reads, or the detected card is lost when the
        // fragment is recreated.
        outState.putParcelable("BUNDLE_DETECTED_CREDIT_CARD", creditCard);
        super.onSaveInstanceState(outState);
    }

    /***
     * Retrieves saved state from bundle
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        // On first creation there is no saved state, so the fragment arguments are used instead; a
        // caller can pass the detected card there under the same key.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            creditCard = savedInstanceState.getParcelable("BUNDLE_DETECTED_CREDIT_CARD");
        }
    }

    /***
     * Adds view and initializes listeners
     */
    @Override
    public void bindViews(View parent) {
        securityCodeLabel = parent.findViewById(R.id.cvc_tv);
        // No brand is known yet, so the label uses the name returned for null; showCardType
        // replaces it once a brand is detected.
        securityCodeLabel.setText(String.format(getString(R.string.pia_security_code), CardBrand.getSecurityCodeName(null)));
        saveCardCheckLayout = parent.findViewById(R.id.save_card_check_layout);
        saveCardText = parent.findViewById(R.id.save_card_text);
        cardNumberLabel = parent.findViewById(R.id.card_number_label_tv);
        expiryDateLabel = parent.findViewById(R.id.expiry_date_tv);
        // This is the same view as securityCodeLabel (both are cvc_tv): its text is set through
        // securityCodeLabel and its colour through cvcLabel.
        cvcLabel = parent.findViewById(R.id.cvc_tv);
        saveCardSwitch = parent.findViewById(R.id.save_card_check_box);
        cardFormLayout = parent.findViewById(R.id.card_form_rl);

        cardNumberField = parent.findViewById(R.id.card_number_et);
        cardNumberField.setCustomSelectionActionModeCallback(new CustomSelectionCallback());
        cardNumberField.setTextIsSelectable(false);
        // setAutofillHints exists only from API level 26, so older devices skip the hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cardNumberField.setAutofillHints(View.AUTOFILL_HINT_CREDIT_CARD_NUMBER);
        }
        // The presenter is cast to CvcInputListener for the watchers, so it must implement that
        // interface as well as act as a focus listener.
        cardNumberField.addTextChangedListener(new CardNumberTextWatcher((CvcInputListener) presenter, cardNumberField));
        cardNumberField.setOnFocusChangeListener((CardFieldPresenter) presenter);

        actionButton = parent.findViewById(R.id.action_button);
        ((CardFieldPresenter) presenter).setButtonEnabled(actionButton, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each margin is optional in the interface configuration and null means 0. For example,
        // left 16, right null and bottom 8 give margins of (16, 0, 0, 8).
        int leftMargin = PiaInterfaceConfiguration.getInstance().getActionButtonLeftMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonLeftMargin() : 0;
        int rightMargin = PiaInterfaceConfiguration.getInstance().getActionButtonRightMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonRightMargin() : 0;
        int bottomMargin = PiaInterfaceConfiguration.getInstance().getActionButtonBottomMargin() != null ? PiaInterfaceConfiguration.getInstance().getActionButtonBottomMargin() : 0;
        params.setMargins(leftMargin, 0, rightMargin, bottomMargin);
        // The button spans the full width and is pinned to the bottom of the parent layout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionButton.setLayoutParams(params);

        expiryDateField = parent.findViewById(R.id.expiry_date_et);
        expiryDateField.addTextChangedListener(new ExpiryDateTextWatcher((CvcInputListener) presenter));
        expiryDateField.setOnFocusChangeListener((CardFieldPresenter) presenter);

        cvcField = parent.findViewById(R.id.cvc_et);
        cvcWatcher = new CvcTextWatcher((CvcInputListener) presenter);
        cvcField.addTextChangedListener(cvcWatcher);
        cvcField.setOnFocusChangeListener((CardFieldPresenter) presenter);


        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button right after calling the host means a second tap does
                // nothing until something enables it again, so there is one onPayClicked call per
                // enable.
                if (actionButton.isEnabled()) {
                    hostListener.onPayClicked();
                    actionButton.setEnabled(false);
                }
            }
        });

        // CVC
        if (!CardConfig.cvcEnabled) {
            // The label and the input are both hidden, so neither is shown when CVC entry is
            // turned off in the card configuration.
            parent.findViewById(R.id.cvc_tv).setVisibility(View.GONE);
            parent.findViewById(R.id.cvc_et).setVisibility(View.GONE);
        }

        // In save-only mode the save toggle is hidden and the button shows the save text. In the
        // other modes it shows the order amount and currency from the host.
        if (PiaSDK.getInstance().getPiaMode() == PaymentMode.SAVE_CARD) {
            saveCardCheckLayout.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.pia_save_card_btn));
        } else {
            if (PiaInterfaceConfiguration.getInstance().isDisableSaveCardOption()) {
                saveCardCheckLayout.setVisibility(View.GONE);
            } else {
                saveCardCheckLayout.setVisibility(View.VISIBLE);
            }
            // The amount and currency come from hostListener.getOrder(), so this branch relies on
            // the host having been attached in onAttach.
            actionButton.setText(String.format(getString(R.string.pia_pay_btn_amount_and_currency), hostListener.getOrder().getAmount(), hostListener.getOrder().getCurrency()));
            // The listener is registered before setChecked below, so if the configured default
            // differs from the current state, tintSwitch runs for it.
            saveCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    tintSwitch(checked);
                }
            });
            saveCardSwitch.setChecked(PiaInterfaceConfiguration.getInstance().isSaveCardSwitchDefault());
        }
        // Custom save-card text replaces the layout's text only when the configuration supplies
        // one.
        if (PiaInterfaceConfiguration.getInstance().getSpannableSaveCardText() != null) {
            saveCardText.setText(PiaInterfaceConfiguration.getInstance().getSpannableSaveCardText());
        }
        // Gives the card number field the focus border from the start, as though it had just
        // gained focus.
        onFieldFocusChanged(cardNumberField, true);
    }

    /***
     * Method returns a given editable field
     * @param editableField Field view id
     * @return The field, or null for an unknown id
     */
    public final EditText getField(@IdRes int editableField) {
        // Any id other than these three returns null. focusField, setFieldValid, clearFieldError
        // and getFieldText dereference the result, so they must receive one of these ids.
        if (editableField == R.id.cvc_et) {
            return cvcField;
        } else if (editableField == R.id.expiry_date_et) {
            return expiryDateField;
        } else if (editableField == R.id.card_number_et) {
            return cardNumberField;
        }
        return null;
    }

    /***
     * Method styles an edit text field
     * @param editField Field to style
     */
    public final void styleTextField(EditText editField) {
        editField.setTextColor(PiaTheme.getUiTheme(getActivity()).getTextFieldTextColor());
        // The cast requires the field's background to be a GradientDrawable or null; any other
        // drawable type throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) editField.getBackground();
        if (drawable == null) {
            drawable = new GradientDrawable();
        }
        // GradientDrawable sizes are in pixels, so this gives a 3 px corner radius and, below, a 3
        // px border.
        drawable.setCornerRadius(3);
        drawable.setColor(PiaTheme.getUiTheme(getActivity()).getTextFieldBackgroundColor());
        drawable.setStroke(3, PiaTheme.getUiTheme(getActivity()).getTextFieldBorderColor());
        if (PiaInterfaceConfiguration.getInstance().getFieldRoundCorner() != null) {
            // measure(0, 0) uses unspecified specs, so the field reports a natural height even
            // before layout; the rounded background is sized from that height.
            editField.measure(0, 0);
            drawable = CardConfig.createRoundedBackground(drawable, editField.getMeasuredHeight(), PiaInterfaceConfiguration.getInstance().getFieldRoundCorner());
        }
        editField.setBackground(drawable);
        editField.setHintTextColor(PiaTheme.getUiTheme(getActivity()).getTextFieldHintColor());
    }

    /***
     * Method to tint the save card switch based on the theme set
     * @param checked Check or unchecked
     */
    public final void tintSwitch(boolean checked) {
        // MULTIPLY combines the theme colour with the drawable's own colours, so the result tints
        // the existing shading and does not flatten it.
        saveCardSwitch.getThumbDrawable().setColorFilter(PiaTheme.getUiTheme(getActivity()).getSwitchThumbColor(), PorterDuff.Mode.MULTIPLY);
        if (checked) {
            saveCardSwitch.getTrackDrawable().setColorFilter(PiaTheme.getUiTheme(getActivity()).getSwitchOnTintColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            saveCardSwitch.getTrackDrawable().setColorFilter(PiaTheme.getUiTheme(getActivity()).getSwitchOffTintColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    /***
     * Focuses the given field
     * @param editableField Field view id
     */
    @Override
    public void focusField(@IdRes int editableField) {
        // Requires a known field id, because getField returns null for any other.
        getField(editableField).requestFocus();
    }

    /***
     * Method displays an icon for card type
     * @param cardBrand Card type
     */
    @Override
    public void showCardType(CardBrand cardBrand) {
        // A supported brand gets its logo resource as the icon, and an unsupported brand clears
        // the icon.
        if (cardBrand != CardBrand.NOT_SUPPORTED_CREDIT_CARD) {
            setCardBrandIcon(null);
            int iconResourceId = cardBrand.logoRes;
            setCardBrandIcon(ContextCompat.getDrawable(getActivity(), iconResourceId));
        } else {
            setCardBrandIcon(null);
        }
        // Updates the CVC watcher's expected length to match the brand, for example 3 or 4 digits.
        cvcWatcher.cvcLength = cardBrand.getCvcLength();
        // An empty number field always gets the 3-digit hint. The 4-digit hint appears only when a
        // number is typed and its brand needs a length other than 3.
        if (cardBrand.getCvcLength() == 3 || cardNumberField.getText().toString().isEmpty()) {
            cvcField.setHint(getString(R.string.pia_hint_cvc_length_3));
        } else {
            cvcField.setHint(getString(R.string.pia_hint_cvc_length_4));
        }
        securityCodeLabel.setText(String.format(getString(R.string.pia_security_code), CardBrand.getSecurityCodeName(cardBrand)));
    }

    /***
     * Method sets the card icon at the end of the card number field
     * @param icon Icon to set
     */
    public final void setCardBrandIcon(Drawable icon) {
        // Places the icon in the end (right) slot at its intrinsic size; passing null removes it.
        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    /***
     * Marks the form as active on the host
     */
    @Override
    public void markFormActive() {
        if (hostListener != null) {
            hostListener.setFormActive(true);
        }
    }

    @Override
    public Context getViewContext() {
        // Returns the hosting activity, which is null while the fragment is not attached.
        return getActivity();
    }

    /***
     * Fills the form fields from the detected card, if any
     */
    @Override
    public void fillDetectedCard() {
        if (creditCard != null) {
            if (!creditCard.getFormattedCardNumber().isEmpty()) {
                // The formatted number goes in as two edits: the first three characters through
                // setText, then the rest through append. For example, "4111 1111" becomes "411"
                // followed by "1 1111".
                String pan1 = StringUtils.safeSubString(creditCard.getFormattedCardNumber(), 0, 3);
                String pan2 = StringUtils.safeSubString(creditCard.getFormattedCardNumber(), 3, creditCard.getFormattedCardNumber().length());
                cardNumberField.setText(pan1);
                cardNumberField.append(pan2);
            } else {
                cardNumberField.setText("");
            }
            // Month and year go in as two digits each: month 7 and year 2025 give "07/25".
            String regex = "^[0-9]{2}$";
            String month = String.format(Locale.US, "%02d", creditCard.expiryMonth);
            // Only the last two digits of the year are kept: 2025 becomes 25, and a stored 25
            // stays 25.
            String year = String.format(Locale.US, "%02d", creditCard.expiryYear % 100);
            // A month or year of 0 counts as missing. The regex also rejects values that do not
            // format to exactly two digits, such as month 123 or negative numbers, and in those
            // cases only the hint is shown.
            if (creditCard.expiryMonth != 0
                    && creditCard.expiryYear != 0
                    && month.matches(regex)
                    && year.matches(regex)) {
                expiryDateField.setText(String.format("%s/%s", month, year));
            } else {
                expiryDateField.setHint(getString(R.string.pia_hint_expiry_date));
            }
            // The CVC is always cleared when a detected card is applied, whatever the card holds.
            cvcField.setText("");
        }
    }

    /***
     * Every field is valid: the keyboard makes way for the pay button
     */
    @Override
    public void onAllFieldsValid() {
        closeKeyboard();
    }

    /***
     * Method hides keyboard
     */
    @Override
    public void closeKeyboard() {
        Activity activity = getActivity();
        // The keyboard is hidden through the focused view's window token; if nothing has focus,
        // nothing is done.
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /***
     * Method to set the field as valid/invalid based on entered card data
     * @param editableField Field view id
     * @param valid         Valid/invalid
     */
    @Override
    public void setFieldValid(@IdRes int editableField, boolean valid) {
        EditText editText = getField(editableField);
        // The old background is dropped first, then the error state is set, and a new background
        // matching the validity is built.
        editText.setBackground(null);
        if (valid) {
            editText.setError(null);
        } else {
            editText.setError(getFieldErrorMessage(editableField));
        }
        // The height is the current laid-out height, which is 0 if the field has not been laid out
        // yet.
        editText.setBackground(((CardFieldPresenter) presenter).createFieldBackground(valid, editText.getHeight()));
    }

    /***
     * Refreshes the CVC error message if the CVC field shows an error
     */
    @Override
    public void refreshCvcError() {
        // Only redraws an error that is already showing. For example, after the brand changes from
        // a 3-digit to a 4-digit CVC, the message is rebuilt with the new length.
        if (cvcField != null && cvcField.getError() != null) {
            String error = getFieldErrorMessage(R.id.cvc_et);
            cvcField.setError(error);
            cvcField.setBackground(((CardFieldPresenter) presenter).createFieldBackground(false, cvcField.getHeight()));
        }
    }

    /***
     * Cleans field error if present
     * @param editableField Field view id
     */
    @Override
    public void clearFieldError(@IdRes int editableField) {
        EditText editText = getField(editableField);
        editText.setError(null);
        editText.setBackground(null);
        CardFieldPresenter cardFieldPresenter = (CardFieldPresenter) presenter;
        boolean hasFocus = editText.hasFocus();
        GradientDrawable drawable = new GradientDrawable();
        float cornerRadius;
        // With no configured round corner the radius is 3 px; otherwise the configured value is
        // truncated to a whole number, so 7.5 becomes 7.
        if (PiaInterfaceConfiguration.getInstance().getFieldRoundCorner() == null) {
            cornerRadius = 3.0F;
        } else {
            cornerRadius = PiaInterfaceConfiguration.getInstance().getFieldRoundCorner().intValue();
        }
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(PiaTheme.getUiTheme(cardFieldPresenter.view.getViewContext()).getTextFieldBackgroundColor());
        // Only a focused field gets the border stroke; an unfocused one is drawn with fill colour
        // alone.
        if (hasFocus) {
            drawable.setStroke(3, PiaTheme.getUiTheme(cardFieldPresenter.view.getViewContext()).getTextFieldBorderColor());
        }
        editText.setBackground(drawable);
    }

    /**
     * Goes through the presenter's setButtonEnabled, the same call bindViews uses to disable the
     * button at start.
     */
    @Override
    public void setSubmitEnabled(boolean enabled) {
        ((CardFieldPresenter) presenter).setButtonEnabled(actionButton, enabled);
    }

    /***
     * Gets field text
     * @param editableField Field view id
     * @return Text of the field
     */
    @Override
    public String getFieldText(@IdRes int editableField) {
        // Requires one of the three field ids, otherwise getField returns null.
        return getField(editableField).getText().toString();
    }

    /***
     * Returns the presenter
     */
    @Override
    public Presenter getPresenter() {
        // Returns the CardFieldPresenter built in onCreate, which is null before onCreate runs.
        return presenter;
    }

    /***
     * Adds the border stroke to a field that has focus
     * @param editText Field
     * @param hasFocus Whether in focus or not
     */
    @Override
    public void onFieldFocusChanged(EditText editText, boolean hasFocus) {
        if (editText != null) {
            // The cast requires a GradientDrawable background. Losing focus leaves any existing
            // stroke unchanged, because only the focused case sets a stroke.
            GradientDrawable editTextBackground = (GradientDrawable) editText.getBackground();
            if (hasFocus) {
                editTextBackground.setStroke(3, PiaTheme.getUiTheme(getActivity()).getTextFieldBorderColor());
            }
            editText.setBackground(editTextBackground);
        }
    }

    /***
     * Method returns error message for a field
     * @param editableField Field view id
     * @return Error message
     */
    public final String getFieldErrorMessage(@IdRes int editableField) {
        // An unknown id returns the empty string rather than null.
        String fieldErrorMessage = "";
        if (editableField == R.id.cvc_et) {
            // The CVC message depends on the brand found in the number after
            // cleanPatternFromContent. An unsupported brand gets a generic message, and a
            // supported one gets a message naming its required CVC length.
            CardBrand cardBrand = CardBrand.fromCardNumber(StringUtils.cleanPatternFromContent(cardNumberField.getText().toString()));
            if (cardBrand == CardBrand.NOT_SUPPORTED_CREDIT_CARD) {
                fieldErrorMessage = getString(R.string.pia_validation_msg_invalid_cvc_not_supported_type);
            } else {
                // Locale.ENGLISH keeps the length digit in ASCII whatever the device locale is.
                fieldErrorMessage = String.format(Locale.ENGLISH, getString(R.string.pia_validation_msg_invalid_cvc), cardBrand.getCvcLength());
            }

        } else if (editableField == R.id.expiry_date_et) {
            fieldErrorMessage = getString(R.string.pia_validation_msg_invalid_expiry_date);
        } else if (editableField == R.id.card_number_et) {
            fieldErrorMessage = getString(R.string.pia_validation_msg_invalid_card_number);
        }
        return fieldErrorMessage;
    }
}
