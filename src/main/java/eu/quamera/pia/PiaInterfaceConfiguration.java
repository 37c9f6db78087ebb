/*
 * Holds one process-wide set of screen options behind getInstance, which creates it on the first
 * call. The setters change that shared object, so anything set before a screen reads it applies
 * there. The object-typed fields stay null until set, and the booleans start false.
 */
package eu.quamera.pia;

import android.graphics.Typeface;
import android.text.SpannableString;

/**
 * What a merchant sets of the SDK's screens: field corners, label font, action-button margins
 * and the save-card and confirmation options. Unset values keep the screens' defaults.
 */
public class PiaInterfaceConfiguration {

    /**
     * Public and static, so it can be replaced or set back to null directly. The next getInstance
     * then makes a fresh object with every option unset.
     */
    public static PiaInterfaceConfiguration instance;

    /**
     * Boxed, so null can mean "not set", whereas a primitive zero would be read as a real radius.
     */
    public Float fieldRoundCorner;
    public Typeface labelFont;
    /**
     * The three margins are boxed for the same reason: null can be told apart from an explicit 0.
     */
    public Integer actionButtonLeftMargin;
    public Integer actionButtonRightMargin;
    public Integer actionButtonBottomMargin;
    /**
     * The booleans have no "unset" state; they are false until a setter changes them.
     */
    public boolean disableSaveCardOption;
    public boolean saveCardSwitchDefault;
    public SpannableString spannableSaveCardText;
    public boolean skipConfirmationSelected;

    /**
     * Every call after the first returns the same object until instance is changed.
     */
    public static PiaInterfaceConfiguration getInstance() {
        if (instance == null) {
            instance = new PiaInterfaceConfiguration();
        }
        return instance;
    }

    public Float getFieldRoundCorner() {
        return fieldRoundCorner;
    }

    public void setFieldRoundCorner(Float fieldRoundCorner) {
        this.fieldRoundCorner = fieldRoundCorner;
    }

    public Typeface getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(Typeface labelFont) {
        this.labelFont = labelFont;
    }

    public Integer getActionButtonLeftMargin() {
        return actionButtonLeftMargin;
    }

    public void setActionButtonLeftMargin(Integer actionButtonLeftMargin) {
        this.actionButtonLeftMargin = actionButtonLeftMargin;
    }

    public Integer getActionButtonRightMargin() {
        return actionButtonRightMargin;
    }

    public void setActionButtonRightMargin(Integer actionButtonRightMargin) {
        this.actionButtonRightMargin = actionButtonRightMargin;
    }

    public Integer getActionButtonBottomMargin() {
        return actionButtonBottomMargin;
    }

    public void setActionButtonBottomMargin(Integer actionButtonBottomMargin) {
        this.actionButtonBottomMargin = actionButtonBottomMargin;
    }

    public boolean isDisableSaveCardOption() {
        return disableSaveCardOption;
    }

    public void setDisableSaveCardOption(boolean disableSaveCardOption) {
        this.disableSaveCardOption = disableSaveCardOption;
    }

    public boolean isSaveCardSwitchDefault() {
        return saveCardSwitchDefault;
    }

    public void setSaveCardSwitchDefault(boolean saveCardSwitchDefault) {
        this.saveCardSwitchDefault = saveCardSwitchDefault;
    }

    public SpannableString getSpannableSaveCardText() {
        return spannableSaveCardText;
    }

    public void setSpannableSaveCardText(SpannableString spannableSaveCardText) {
        this.spannableSaveCardText = spannableSaveCardText;
    }

    public boolean isSkipConfirmationSelected() {
        return skipConfirmationSelected;
    }

    public void setSkipConfirmationSelected(boolean skipConfirmationSelected) {
        this.skipConfirmationSelected = skipConfirmationSelected;
    }
}
