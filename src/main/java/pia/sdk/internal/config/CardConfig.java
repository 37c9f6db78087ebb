package pia.sdk.internal.config;

import android.graphics.drawable.GradientDrawable;

/**
 * Process-wide settings of the payment in progress, written by PiaSDK's start calls.
 */
public class CardConfig {

    /**
     * The test-mode flag: the test terminal and the Vipps test app are used while it is set.
     */
    public static boolean testMode = false;
    /**
     * Whether the new-card form shows and asks for the CVC field.
     */
    public static boolean cvcEnabled = true;
    /**
     * Whether a CVC must be valid before the card can be paid with.
     */
    public static boolean cvcRequired = true;

    public static void setTestMode(boolean testMode) {
        CardConfig.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isCvcEnabled() {
        return cvcEnabled;
    }

    /**
     * Gives a field background the configured corner, at most half the field's height once the
     * height is known (a height of 0 or less leaves the corner as configured).
     */
    public static GradientDrawable createRoundedBackground(GradientDrawable drawable, int height, float corner) {
        drawable.setCornerRadius(height > 0 ? Math.min(corner, height / 2f) : corner);
        return drawable;
    }
}
