/*
 * Tests the saved-card payment screen through Robolectric against the terminal set up by
 * terminal() before each test. Each card token comes from a real registration and card post to
 * that terminal. Screens are opened either through the card process launcher or the deprecated
 * start. The tests cover the masked card and pay labels, expiry states, CVC length per brand,
 * layout on a phone-sized window, the device-credential and missing lock screen paths, and paying
 * with skip confirmation. The skip flag is cleared after each test because it lives on a shared
 * configuration.
 */
package app.card.tokenized.cvc;

import static eu.quamera.pia.Flows.*;
import static eu.quamera.pia.PiaSDK.*;
import static eu.quamera.pia.data.model.SchemeType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.*;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.payment.result.PaymentResult;
import eu.quamera.pia.*;
import eu.quamera.pia.card.*;
import eu.quamera.pia.data.model.*;
import eu.quamera.pia.ui.main.PiaActivity;

@RunWith(RobolectricTestRunner.class)
public class SavedCardTest {
    /**
     * Set 1100 days ahead, far enough to show the plain Expires label, while 20 days ahead shows
     * Expires soon.
     */
    static final String YEARS = expiry(1100);
    ActivityController<PiaActivity> screen;
    Flows.Merchant merchant = new Flows.Merchant("m5");

    @Before
    public void terminalUp() throws Exception {
        terminal();
    }

    @After
    public void noSkip() {
        PiaInterfaceConfiguration.getInstance().setSkipConfirmationSelected(false);
    }

    @Test
    public void savedCardPaysThroughTheLauncher() {
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        String token = savedToken();
        startCardProcessActivity(host.card, new CardProcess.TokenizedCardPayment(new MerchantDetails(new Pair<>("m5", PiaSDK.Environment.TEST)),
                new OrderInfo(10, "EUR"), new TokenCardInfo(token, MASTER_CARD, YEARS, true), merchant), true);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        var f = fragment(started);
        // The masked number ends with the token's last four characters.
        assertEquals("XXXX XXXX XXXX " + token.substring(token.length() - 4) + " Pay 10.00 EUR", f.maskedCardText.getText() + " " + f.payButton.getText());
        type(f.cvcEditText, "123");
        f.payButton.performClick();
        await(screen.get()::isFinishing);
        // The screen's result is handed to the host by hand, and the host must record success with
        // the merchant's transaction id.
        shadowOf(host).receiveResult(started, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        assertEquals(new PaymentResult.Success(merchant.transactionId), host.result);
    }

    @Test
    public void expiryStatesAndAnExpiredCardKeepsPayOff() {
        var f = open(VISA, YEARS, true, false);
        assertEquals("Expires " + YEARS, f.expiryLabel.getText() + " " + f.expiryText.getText());
        assertEquals(View.GONE, f.getView().findViewById(R.id.expired_error_icon).getVisibility());
        f = open(VISA, expiry(20), true, false);
        assertEquals("Expires soon " + expiry(20), f.expiryLabel.getText() + " " + f.expiryText.getText());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.expired_error_icon).getVisibility());
        // Forty days in the past reads Expired and keeps pay disabled even with a CVC entered.
        f = open(VISA, expiry(-40), true, false);
        assertEquals("Expired", f.expiryLabel.getText().toString());
        type(f.cvcEditText, "123");
        assertFalse(f.payButton.isEnabled());
    }

    @Test
    public void cvcLengthFollowsTheCardBrand() {
        var f = open(AMEX, YEARS, true, false);
        assertEquals(View.VISIBLE, f.cvcLayout.getVisibility());
        // Amex asks for a four-digit CID; three digits keep pay off.
        assertEquals("Security code (CID)", f.cvcInfoText.getText().toString());
        type(f.cvcEditText, "123");
        assertFalse(f.payButton.isEnabled());
        type(f.cvcEditText, "1234");
        assertTrue(f.payButton.isEnabled());
        f = open(VISA, YEARS, true, false);
        type(f.cvcEditText, "1234");
        // For Visa the fourth digit is dropped and three suffice.
        assertEquals("123", f.cvcEditText.getText().toString());
        assertTrue(f.payButton.isEnabled());
    }

    @Test
    public void cvcFieldHasAWidthAndTheHeaderReadsDownwardsOnAPhone() {
        for (SchemeType scheme : new SchemeType[]{VISA, AMEX}) {
            var f = open(scheme, YEARS, true, false);
            View decor = screen.get().getWindow().getDecorView();
            // Measures and lays out the whole window at an exact 720 by 1280 so sizes and
            // positions are real.
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            assertTrue(f.cvcLayout.getWidth() > 0 && f.cvcEditText.getWidth() > 0 && f.cvcEditText.getHeight() > 0);
            int[] logo = box(f.getView().findViewById(R.id.scheme_logo_img)), masked = box(f.maskedCardText), label = box(f.expiryLabel);
            // Checks vertical order: the logo ends at or above the masked number's top, which ends
            // at or above the expiry label's top.
            assertTrue(logo[1] <= masked[0] && masked[1] <= label[0]);
        }
    }

    /** A view's top and bottom in its window. */
    static int[] box(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // getLocationInWindow fills x then y, so at[1] is the top; adding the height gives the
        // bottom.
        return new int[]{at[1], at[1] + v.getHeight()};
    }

    @Test
    public void secureLockScreenAsksForTheDeviceCredential() {
        var keyguard = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
        // Both keyguard flags are on, so paying on a screen opened without CVC and with device
        // authentication asks for the device credential.
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        var f = open(MASTER_CARD, YEARS, false, true);
        credential(f, Activity.RESULT_CANCELED);
        assertEquals(f.getString(R.string.pia_failed_attempt_lock_screen), message());
        assertFalse(f.payButton.isEnabled());
        // A fresh screen answered with OK finishes with a successful result.
        credential(open(MASTER_CARD, YEARS, false, true), Activity.RESULT_OK);
        assertTrue(paid());
    }

    @Test
    public void noSecureLockScreenOffersTheSettings() {
        var f = open(MASTER_CARD, YEARS, false, true);
        // Clearing earlier starts makes the next started activity the one launched by the dialog's
        // positive button.
        shadowOf(screen.get()).clearNextStartedActivities();
        f.payButton.performClick();
        assertEquals(f.getString(R.string.pia_no_lock_screen_error), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button leads to the system screen for setting a new lock screen password.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(screen.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void skipConfirmationWithoutCvcPaysWithoutATap() {
        PiaInterfaceConfiguration.getInstance().setSkipConfirmationSelected(true);
        // With skip confirmation on and no CVC, the pay button is invisible and the screen pays
        // without a tap.
        assertEquals(View.INVISIBLE, open(MASTER_CARD, YEARS, false, false).payButton.getVisibility());
        assertTrue(paid());
    }

    /** Taps pay, answers the device-credential screen. */
    void credential(TokenCardCvcFragment f, int resultCode) {
        f.payButton.performClick();
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, asked.getAction());
        // Pausing before the result and resuming after mirrors the screen being covered by the
        // credential screen while it was open.
        screen.pause();
        shadowOf(screen.get()).receiveResult(asked, resultCode, null);
        screen.resume();
    }

    boolean paid() {
        await(screen.get()::isFinishing);
        // Reads the PiaResult put in the finished screen's result under BUNDLE_COMPLETE_RESULT.
        return ((PiaResult) shadowOf(screen.get()).getResultIntent().getParcelableExtra(BUNDLE_COMPLETE_RESULT)).isSuccess();
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The saved-card screen by the deprecated start. */
    TokenCardCvcFragment open(SchemeType scheme, String expiry, boolean cvc, boolean deviceAuth) {
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        Bundle b = new Bundle();
        b.putParcelable(BUNDLE_MERCHANT_INFO, new MerchantInfo("m5", true));
        b.putParcelable(BUNDLE_ORDER_INFO, new OrderInfo(10, "EUR"));
        // The last two flags choose whether a CVC is asked and whether device authentication is
        // used.
        b.putParcelable(BUNDLE_TOKEN_CARD_INFO, new TokenCardInfo(savedToken(), scheme, expiry, cvc, deviceAuth));
        getInstance().start(host, b, merchant);
        return fragment(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    /** The started screen's fragment, CVC field open. */
    TokenCardCvcFragment fragment(Intent started) {
        screen = Robolectric.buildActivity(PiaActivity.class, started).setup();
        // Advances the main looper by two seconds so posted and delayed work runs before the
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (TokenCardCvcFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
    }

    /** A card saved at the terminal, one it takes straight to OK. */
    static String savedToken() {
        // Registers a payment with true passed, posts a test card to the terminal form for that
        // transaction, then reads the transaction back and takes the text after tokenId=.
        String id = new Flows.Merchant("m5").doRegisterPaymentRequest(true).getTransactionId();
        request("POST", "Terminal/default.aspx?merchantId=m5&transactionId=" + id,
                "cardNumber=5555555555554444&expiryDate=" + futureExpiry() + "&securityCode=123");
        return request("GET", "merchant/transaction?transactionId=" + id, null).split("tokenId=")[1];
    }

    /** MM/yy, days from now. */
    static String expiry(int days) {
        Calendar c = Calendar.getInstance();
        // Days are added with DAY_OF_YEAR, which rolls over into later years; unlike the card form
        // test's helper, the format includes a slash.
        c.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("MM/yy").format(c.getTime());
    }
}
