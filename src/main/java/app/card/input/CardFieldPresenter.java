package app.card.input;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.payment.sdk.ui.brand.CardBrand;
import pia.sdk.internal.config.CardConfig;
import app.sdk.core.config.watcher.CvcInputListener;
import app.payment.sdk.util.validation.CardNumberRules;
import app.payment.sdk.util.validation.CvcRules;
import app.payment.sdk.util.validation.ExpiryDateRules;
import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.R;
import eu.quamera.pia.network.model.Card;
import eu.quamera.pia.ui.themes.PiaTheme;
import eu.quamera.pia.utils.StringUtils;

import java.util.Calendar;

/**
 * Validates card number, expiry date and, when enabled, CVC. Moves focus to the next invalid field
 * and enables submit once every field passes. focusIndex always indexes fieldIds.
 */
public class CardFieldPresenter
        implements CardFieldCallback, CvcInputListener, View.OnFocusChangeListener {

    private static final String TAG = "CardFieldPresenter";

    // true while all fields are valid and the submit button is enabled
    public boolean allFieldsValid;
    // View
    public CardFieldView view;
    // Input Rules
    public CardNumberRules cardNumberRules;
    public CvcRules        cvcRules;
    public ExpiryDateRules expiryRules;
    // Data
    public Card card;
    /**
     * KEEPING TRACK OF THE FOCUS WE ARE ACTULLY MOVING BETWEEEN INPUT FIELDS
     */
    public int focusIndex;

    public int[] fieldIds;

    public CardFieldPresenter(CardFieldView view) {
        allFieldsValid = false;
        // The CVC field joins the focus cycle only when CardConfig enables it.
        if (CardConfig.isCvcEnabled())
            fieldIds = new int[] {R.id.card_number_et, R.id.expiry_date_et, R.id.cvc_et};
        else fieldIds = new int[] {R.id.card_number_et, R.id.expiry_date_et};
        // initialize fields
        focusIndex = 0;

        this.view = view;
        cardNumberRules = new CardNumberRules();
        cvcRules = new CvcRules();
        expiryRules = new ExpiryDateRules();
    }

    @Override
    public void onTextChanged(String text) {
        // Any edit withdraws an earlier all-valid state, so submit stays disabled until
        // focusNextInvalidField finds every field valid again.
        if (allFieldsValid) {
            this.view.setSubmitEnabled(false);
        }
        allFieldsValid = false;
        // The edit is attributed to the field at focusIndex, which onFocusChange keeps in step
        // with the focused field.
        this.view.clearFieldError(fieldIds[focusIndex]);
        if (fieldIds[focusIndex] == R.id.card_number_et) {
            CardBrand cardBrand = CardBrand.fromCardNumber(
                    StringUtils.cleanPatternFromContent(text));
            this.view.showCardType(cardBrand);
            // The CVC is validated against the length of the brand detected while the number is
            // typed.
            cvcRules.cvcLength = cardBrand.cvcLength;
            this.view.refreshCvcError();
        }
    }

    @Override
    public void focusNextInvalidField() {
        // The current field is restyled either way, but focus moves only when it is valid.
        boolean isCurrentFieldValid = isValid(fieldIds[focusIndex]);
        view.setFieldValid(fieldIds[focusIndex], isCurrentFieldValid);
        if (isCurrentFieldValid) {
            // Scans the other fields circularly after the current one. With three fields and
            // focusIndex 1 the order is 2, then 0. The loop stops on returning to focusIndex,
            // already known valid.
            int startIndex = (focusIndex + 1) % fieldIds.length;
            int toFocusIndex = -1;
            for (int i = startIndex; i != focusIndex; i = (i + 1) % fieldIds.length) {
                if (!isValid(fieldIds[i])) {
                    toFocusIndex = i;
                    break;
                }
            }

            if (toFocusIndex != -1) {
                view.focusField(fieldIds[toFocusIndex]);
                focusIndex = toFocusIndex;
            } else {
                // No invalid field remains, so the form is complete and submit is enabled.
                view.onAllFieldsValid();
                allFieldsValid = true;
                this.view.setSubmitEnabled(true);
            }
        }
    }

    /**
     * Event listener for focus changes
     *
     * @param view    The view with a change in focus
     * @param hasFocus Whether the view received or lost focus
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (this.view == null) return; // the view has been stopped

        if (hasFocus) {
            // A view whose ID is not in fieldIds leaves focusIndex unchanged.
            for (int i = 0; i < fieldIds.length; i++) {
                if (fieldIds[i] == view.getId()) {
                    focusIndex = i;
                }
            }

            // Custom layout handling of the focus change
            this.view.onFieldFocusChanged((EditText) view, hasFocus);
        }

        // Validity is computed on both gain and loss. Styling is skipped only for an empty,
        // invalid field that just gained focus, so it is not flagged before typing.
        boolean isValid = isValid(view.getId());

        // clear the error state if gaining focus
        if (isValid || (hasFocus && !((EditText) view).getText().toString().isEmpty())
                || !hasFocus) {
            this.view.setFieldValid(view.getId(), isValid);
        }
    }

    @Override
    public void pause() {
        // do nothing
    }

    /**
     * Check if the field is valid
     *
     * @param fieldId the field to verify
     * @return true when the field is valid, false otherwise
     */
    public boolean isValid(int fieldId) {
        if (this.view == null) return false; // the view has been stopped

        if (fieldId == R.id.card_number_et) {
            String number = StringUtils.cleanPatternFromContent(view.getFieldText(fieldId));
            if (number.isEmpty()) return false;
            CardBrand cardBrand = CardBrand.fromCardNumber(number);
            if (cardBrand == CardBrand.NOT_SUPPORTED_CREDIT_CARD) return false;

            // the number length must be one of the lengths allowed for the brand
            if (!cardBrand.validLengths.contains(number.length())) return false;

            // Luhn checksum
            int sum = 0;
            boolean doubleDigit = false;
            try {
                // Luhn check from the rightmost digit: every second digit is doubled, and a result
                // above 9 becomes digit % 10 + 1. For example, 7 doubles to 14 and gives 5. The
                // sum must be a multiple of 10.
                for (int i = number.length() - 1; i >= 0; i--) {
                    int digit = Integer.parseInt(StringUtils.safeSubString(number, i, i + 1));
                    if (doubleDigit && (digit *= 2) > 9) {
                        digit = digit % 10 + 1;
                    }
                    sum += digit;
                    doubleDigit = !doubleDigit;
                }
                return sum % 10 == 0;
            } catch (NumberFormatException e) {
                // A non-digit left after cleaning makes the number invalid instead of throwing.
                Log.e(TAG, "validate: ", e);
                return false;
            }
        } else if (fieldId == R.id.expiry_date_et) {
            String date = StringUtils.cleanPatternFromContent(view.getFieldText(fieldId));
            // Needs at least MM plus two year digits.
            if (date.isEmpty() || date.length() < 4) return false;

            int month;
            int year;
            int currentYear;
            int currentMonth;
            try {
                month = Integer.parseInt(StringUtils.safeSubString(date, 0, 2));
                if (month < 1 || month > 12) {
                    return false;
                }
                // Everything after the month is a year offset from 2000, so "1228" means December
                // 2028.
                year = Integer.parseInt(StringUtils.safeSubString(date, 2, date.length())) + 2000;
                currentYear = Calendar.getInstance().get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence month - 1 below.
                currentMonth = Calendar.getInstance().get(Calendar.MONTH);
            } catch (NumberFormatException e) {
                return false;
            }
            // valid for the rest of the current year or up to ten years ahead
            return year == currentYear && month - 1 >= currentMonth
                    || year > currentYear && year <= currentYear + 10;
        }

        // Any other ID is valid only if it is the CVC field. With cvcRequired false, the CVC is
        // accepted whatever its content.
        return fieldId == R.id.cvc_et
                && (!CardConfig.cvcRequired || cvcRules.isValid(view.getFieldText(fieldId)));
    }

    /**
     * Returns a new drawable to be used as background depending on valid state
     *
     * @param isValid Whether the background is for a valid field or not
     * @return The corresponding drawable
     */
    public GradientDrawable createFieldBackground(boolean isValid, int fieldHeight) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Radius and stroke width are in pixels.
        gradientDrawable.setCornerRadius(3);
        gradientDrawable.setColor(
                PiaTheme.getUiTheme(view.getContext()).getTextFieldBackgroundColor());
        gradientDrawable.setStroke(3, isValid ? PiaTheme.getUiTheme(view.getContext())
                .getTextFieldSuccessColor() : PiaTheme.getUiTheme(view.getContext())
                .getTextFieldErrorColor());

        // When a corner setting is configured, the drawable returned by applyRoundCorners replaces
        // this one.
        if (PiaInterfaceConfiguration.getInstance().getFieldRoundCorner() != null) {
            gradientDrawable = CardConfig.createRoundedBackground(gradientDrawable, fieldHeight,
                    PiaInterfaceConfiguration.getInstance()
                            .getFieldRoundCorner());
        }

        return gradientDrawable;
    }

    /**
     * Helper method for enabling and disabling the Button
     *
     * @param button   The button to disable/enable
     * @param enabled The new enabled state of the button
     */
    public void setButtonEnabled(Button button, boolean enabled) {
        if (this.view == null) return; // the view has been stopped

        if (button != null) {
            if (enabled) {
                button.setAlpha(1.0f);
            } else {
                // Half alpha shows the disabled state alongside setEnabled.
                button.setAlpha(0.5f);
            }
            button.setEnabled(enabled);
        }
    }

    @Override
    public void attachView(app.ui.base.View view) {
        // The argument must be a CardFieldView, or the cast throws ClassCastException.
        this.view = (CardFieldView) view;
    }

    @Override
    public void detachView() {
        // Null marks the view as stopped; onFocusChange, isValid and setButtonEnabled then return
        // early.
        this.view = null;
    }
}
