/*
 * Drives the manual card entry form through Robolectric, opened by the deprecated PiaSDK start
 * from a host activity. The tests check number formatting, brand and Luhn checks, the expiry
 * window, brand-dependent CVC length, focus movement, and which card and storeCard flag reach the
 * host's registration callback. Static singletons and CardConfig settings are reset before and
 * after every test so each one starts from the same state.
 */
package app.card.input;

import static eu.quamera.pia.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.payment.sdk.ui.brand.CardBrand;
import eu.quamera.pia.MerchantHost;
import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.OrderInfo;
import eu.quamera.pia.ui.main.PiaActivity;
import pia.sdk.internal.config.CardConfig;

@RunWith(RobolectricTestRunner.class)
public class CardFormTest {
    /**
     * Holds each storeCard flag the registration callback receives; this list type tolerates adds
     * from another thread while the test reads it.
     */
    private final List<Boolean> registrations = new CopyOnWriteArrayList<>();
    private PiaActivity pia;
    private ManualEntryFragment form;

    @Before
    @After
    public void reset() {
        PiaSDK.instance = null;
        PiaInterfaceConfiguration.instance = null;
        CardConfig.cvcRequired = true;
        CardConfig.setTestMode(false);
    }

    /** The card screen as the deprecated start opens it: paying 10 EUR, or without an order saving a card. */
    private void open(boolean cvcRequired, boolean pay) {
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        Bundle extras = new Bundle();
        extras.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, new MerchantInfo("m1", true, cvcRequired));
        // Leaving out the order info is what puts the form in save-card mode.
        if (pay) extras.putParcelable(PiaSDK.BUNDLE_ORDER_INFO, new OrderInfo(10, "EUR"));
        PiaSDK.getInstance().start(host, extras, storeCard -> {
            registrations.add(storeCard);
            return null;
        });
        // The card screen is built from the intent the host started for a result, as the SDK
        // launches it.
        pia = Robolectric.buildActivity(PiaActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        form = (ManualEntryFragment) pia.getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
    }

    private boolean valid(EditText field, String text) {
        type(field, text);
        // Validity is read from the field presenter by field id, independent of the action
        // button's state.
        return ((CardFieldPresenter) form.presenter).isValid(field.getId());
    }

    /** An expiry MMYY the given number of months from now. */
    private static String expiry(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        // Calendar months are zero-based, hence the +1; year % 100 gives two digits, so zero-based
        // month 11 formats as 12 and %02d pads single digits.
        return String.format("%02d%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
    }

    @Test
    public void validCardEnablesPayAndOneTapHandsItToTheHost() {
        open(true, true);
        assertEquals(View.VISIBLE, form.saveCardCheckLayout.getVisibility());
        assertFalse(form.actionButton.isEnabled());
        type(form.cardNumberField, "4111111111111111");
        type(form.expiryDateField, futureExpiry());
        type(form.cvcField, "123");
        assertEquals("4111 1111 1111 1111", form.cardNumberField.getText().toString());
        assertEquals(futureExpiry().substring(0, 2) + "/" + futureExpiry().substring(2), form.expiryDateField.getText().toString());
        assertEquals("Pay 10.00 EUR", form.actionButton.getText().toString());
        assertTrue(form.actionButton.isEnabled());
        form.actionButton.performClick();
        // A second tap must not register again: only one entry is expected, false because the save
        // switch was left off.
        form.actionButton.performClick();
        await(pia::isFinishing);
        assertEquals(List.of(false), registrations);
        // The card reaches the screen as raw digits and an expiry without the slash the field
        // displays.
        assertEquals("4111111111111111 " + futureExpiry() + " 123", pia.card.cardNumber + " " + pia.card.expiryDate + " " + pia.card.securityCode);
    }

    @Test
    public void saveCardModeHidesTheSwitchAndSavesTheCard() {
        open(true, false);
        assertEquals(View.GONE, form.saveCardCheckLayout.getVisibility());
        assertEquals(pia.getString(R.string.pia_save_card_btn), form.actionButton.getText().toString());
        type(form.cardNumberField, "4111111111111111");
        type(form.expiryDateField, futureExpiry());
        type(form.cvcField, "123");
        form.actionButton.performClick();
        await(pia::isFinishing);
        assertEquals(List.of(true), registrations);
    }

    @Test
    public void brandFromPrefixWithItsNumberLengths() {
        for (String c : ("4=VISA 5019=DANKORT 5018=MAESTRO 6759=MAESTRO 55=MASTER_CARD 2221=MASTER_CARD 34=AMEX 37=AMEX"
                + " 36=DINERS_CLUB_INTERNATIONAL 35=JCB 9246=SGROUP 1234=NOT_SUPPORTED_CREDIT_CARD").split(" ")) {
            // Each pair is prefix=BRAND; the prefix padded with four zeros must map to that brand,
            // and the pair itself is the failure message.
            assertEquals(c, CardBrand.valueOf(c.split("=")[1]), CardBrand.fromCardNumber(c.split("=")[0] + "0000"));
        }
        open(true, true);
        // Visa accepts 13 and 19 digits but not 15; Amex accepts its 15-digit number but not 16;
        // the unsupported prefix is rejected.
        assertTrue(valid(form.cardNumberField, "4222222222222"));
        assertTrue(valid(form.cardNumberField, "4111111111111111003"));
        assertFalse(valid(form.cardNumberField, "411100000000001"));
        assertTrue(valid(form.cardNumberField, "378282246310005"));
        assertFalse(valid(form.cardNumberField, "3782000000000008"));
        assertFalse(valid(form.cardNumberField, "1234000000000006"));
    }

    @Test
    public void numberFailingLuhnShowsItsErrorAndKeepsPayOff() {
        open(true, true);
        type(form.expiryDateField, futureExpiry());
        type(form.cvcField, "123");
        assertTrue(valid(form.cardNumberField, "5555555555554444"));
        // Changing only the check digit of a valid number makes it fail.
        assertFalse(valid(form.cardNumberField, "5555555555554445"));
        assertFalse(valid(form.cardNumberField, "4111111111111112"));
        assertEquals(pia.getString(R.string.pia_validation_msg_invalid_card_number), form.cardNumberField.getError().toString());
        assertFalse(form.actionButton.isEnabled());
    }

    @Test
    public void expiryFromThisMonthToTheEndOfTenYearsAhead() {
        open(true, true);
        // 131 months from January reach December ten years later, so subtracting the current
        // zero-based month lands on that December from any month; one month more is rejected.
        int toLastValid = 131 - Calendar.getInstance().get(Calendar.MONTH);
        assertTrue(valid(form.expiryDateField, expiry(0)));
        assertTrue(valid(form.expiryDateField, expiry(toLastValid)));
        assertFalse(valid(form.expiryDateField, expiry(toLastValid + 1)));
        // Month values 13 and 00 are rejected even with a valid year.
        assertFalse(valid(form.expiryDateField, "13" + expiry(12).substring(2)));
        assertFalse(valid(form.expiryDateField, "00" + expiry(12).substring(2)));
        assertFalse(valid(form.expiryDateField, expiry(-1)));
        assertNotNull(form.expiryDateField.getError());
    }

    @Test
    public void cvcLengthFollowsTheBrandUnlessNotRequired() {
        open(true, true);
        type(form.cardNumberField, "378282246310005");
        type(form.expiryDateField, futureExpiry());
        assertFalse(valid(form.cvcField, "123"));
        // Focus moves off the CVC field before its error text is read.
        form.cardNumberField.requestFocus();
        assertEquals("The security code must have 4 digits", form.cvcField.getError().toString());
        assertFalse(form.actionButton.isEnabled());
        assertTrue(valid(form.cvcField, "1234"));
        type(form.cardNumberField, "4111111111111111");
        assertFalse(valid(form.cvcField, "12"));
        assertTrue(valid(form.cvcField, "1234"));
        // For Visa the fourth digit is dropped, so the field keeps three.
        assertEquals("123", form.cvcField.getText().toString());

        // With the CVC not required, the button enables once the number and expiry are valid.
        open(false, true);
        type(form.cardNumberField, "4111111111111111");
        type(form.expiryDateField, futureExpiry());
        assertTrue(form.actionButton.isEnabled());
    }

    @Test
    public void completeFieldMovesFocusToTheNextInvalidOneCircularly() {
        open(true, true);
        type(form.cardNumberField, "4111111111111111");
        assertTrue(form.expiryDateField.hasFocus());
        // Completing the CVC while the expiry is still empty moves focus back to the expiry field,
        // wrapping around the form.
        type(form.cvcField, "123");
        assertTrue(form.expiryDateField.hasFocus());
        // An expired date keeps focus in the field and the button off.
        type(form.expiryDateField, expiry(-1));
        assertTrue(form.expiryDateField.hasFocus());
        assertFalse(form.actionButton.isEnabled());
        type(form.expiryDateField, futureExpiry());
        assertTrue(form.actionButton.isEnabled());
    }
}
