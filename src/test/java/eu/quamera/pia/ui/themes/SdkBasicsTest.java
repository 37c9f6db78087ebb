/*
 * Checks SDK pieces one at a time under Robolectric: themes per UI mode, the progress dialog,
 * error texts, parceling, the toolbar, field corners and StringUtils. reset runs before and after
 * every test. It clears the static singletons, themes and card settings the tests change, so
 * nothing carries over from one test to the next. form() opens the card form through the
 * deprecated start for the tests that need real views.
 */
package eu.quamera.pia.ui.themes;

import static eu.quamera.pia.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import app.card.input.ManualEntryFragment;
import app.payment.result.TrackedReference;
import eu.quamera.pia.MerchantHost;
import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.cardio.ui.CustomToolbar;
import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.OrderInfo;
import eu.quamera.pia.ui.main.PiaActivity;
import eu.quamera.pia.utils.StringUtils;
import eu.quamera.pia.wallets.PiASDK;
import pia.sdk.internal.config.CardConfig;
import pia.sdk.internal.ui.progress.LegacyProgressDialogFragment;
import pia.sdk.internal.ui.progress.ProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkBasicsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        PiASDK.INSTANCE.getThemes().clear();
        PiaInterfaceConfiguration.instance = null;
        PiaSDK.instance = null;
        PiaSDK.progressIndicator = null;
        // Puts cvcRequired back to true and test mode back to false around every test.
        CardConfig.cvcRequired = true;
        CardConfig.setTestMode(false);
    }

    /** The card form, as the deprecated start opens it. */
    private static ManualEntryFragment form() {
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        Bundle extras = new Bundle();
        extras.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, new MerchantInfo("m1", true));
        extras.putParcelable(PiaSDK.BUNDLE_ORDER_INFO, new OrderInfo(10, "EUR"));
        // The handler answers null, since these tests only look at the form and never press pay.
        PiaSDK.getInstance().start(host, extras, storeCard -> null);
        // Robolectric only records the start, so PiaActivity is built from the recorded intent to
        // get the fragment.
        PiaActivity pia = Robolectric.buildActivity(PiaActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        return (ManualEntryFragment) pia.getSupportFragmentManager().findFragmentById(R.id.pia_fragment_container);
    }

    @Test
    public void darkModeScreenGetsTheThemeSetForDarkMode() {
        // The standard themes for night off and night on differ in background colour. The dark one
        // is then given a colour no standard theme uses.
        PiaSDKTheme light = PiaSDK.netsStandardThemeForUIMode(Configuration.UI_MODE_NIGHT_NO, context);
        PiaSDKTheme dark = PiaSDK.netsStandardThemeForUIMode(Configuration.UI_MODE_NIGHT_YES, context);
        assertNotEquals(light.getBackgroundColor(), dark.getBackgroundColor());
        dark.setBackgroundColor(0xFF123456);
        // The mode key combines NIGHT_YES with TYPE_NORMAL. The "+night" qualifier then puts the
        // configuration in night mode, so the form's background must show the colour set on dark.
        PiaSDK.setThemeForUIMode(dark, Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL);
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(0xFF123456, ((ColorDrawable) form().cardFormLayout.getBackground()).getColor());
    }

    @Test
    public void progressIndicatorShowsAndGoesOnBothActivityKinds() {
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        // An AppCompatActivity gets a ProgressDialog in its support fragment manager, while a
        // plain Activity gets a LegacyProgressDialogFragment in the framework manager. Both are
        // found under the tag "progressDialog".
        PiaSDK.addProgressIndicator(host);
        // Idling lets the fragment transaction commit before the lookup, and again after dismissal
        // before checking that it is gone.
        idle();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("progressDialog") instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PiaSDK.dismissProgressIndicator();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        PiaSDK.addProgressIndicator(plain);
        idle();
        assertTrue(plain.getFragmentManager().findFragmentByTag("progressDialog") instanceof LegacyProgressDialogFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PiaSDK.dismissProgressIndicator();
        idle();
        assertNull(plain.getFragmentManager().findFragmentByTag("progressDialog"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachErrorCodeGivesItsText() {
        Set<String> texts = new HashSet<>();
        for (PiaErrorCode code : PiaErrorCode.values()) {
            String text = new PiaError(code).getMessage(context);
            // The code's name is the failure message, so a blank text points at the code that
            // lacks one.
            assertFalse(code.name(), text.trim().isEmpty());
            texts.add(text);
        }
        // REDIRECT_URL_NULL alone shares the generic text
        assertEquals(PiaErrorCode.values().length - 1, texts.size());
    }

    @Test
    public void errorAndMerchantComeBackWholeFromAParcelAndAWeakReferenceStillGivesItsObject() {
        // Both objects are written to one parcel and read back in the same order from position 0,
        // so the second reader starts where the first stopped.
        Parcel parcel = Parcel.obtain();
        new PiaError(PiaErrorCode.GENERIC_ERROR, 404).writeToParcel(parcel, 0);
        new MerchantInfo("m1", true, false).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The 404 written as the wallet error code must come back as the same Integer.
        assertEquals(Integer.valueOf(404), PiaError.CREATOR.createFromParcel(parcel).getMobileWalletErrorCode());
        MerchantInfo merchant = MerchantInfo.CREATOR.createFromParcel(parcel);
        assertEquals("m1 true false", merchant.getMerchantId() + " " + merchant.isTestMode() + " " + merchant.isCvcRequired());
        parcel.recycle();

        TrackedReference<String> process = new TrackedReference<>("process");
        // Calling makeWeak twice is allowed. The object is still returned because the literal
        // "process" is interned and so stays strongly reachable.
        process.makeWeak();
        process.makeWeak();
        assertEquals("process", process.getReference());
    }

    @Test
    public void toolbarCutsLongTitleAndCallsBackOnLeftView() {
        CustomToolbar toolbar = new CustomToolbar(context);
        String title = "Secure payment with your bank, step two";
        toolbar.setTitle(title);
        // The title is cut to its first 30 characters: "Secure payment with your bank, step two"
        // shows as "Secure payment with your bank,".
        assertEquals(title.substring(0, 30), toolbar.mTitle.getText().toString());
        View close = new View(context);
        int[] calls = {0};
        toolbar.setLeftView(close);
        toolbar.addCallback(() -> calls[0]++);
        // Clicking the view set as the left view must call the added callback exactly once.
        close.performClick();
        assertEquals(1, calls[0]);
    }

    @Test
    public void configuredFieldCornerReachesFieldBackgrounds() {
        // The corner is set on the configuration before the form opens, so the field backgrounds
        // are built with it.
        PiaInterfaceConfiguration.getInstance().setFieldRoundCorner(7f);
        ManualEntryFragment form = form();
        assertEquals(7f, ((GradientDrawable) form.cardNumberField.getBackground()).getCornerRadius(), 0);
        // This number differs from the valid test number only in its last digit, so the field gets
        // an error. The corner is checked again to show that the error background keeps it.
        type(form.cardNumberField, "4111111111111112");
        assertNotNull(form.cardNumberField.getError());
        assertEquals(7f, ((GradientDrawable) form.cardNumberField.getBackground()).getCornerRadius(), 0);
    }

    @Test
    public void safeSubStringKeepsItsBoundsInsideTheString() {
        // Bounds are kept inside the string. Indices 1 to 3 give "bc", and -2 to 9 give the whole
        // string. A start after the end, a start past the length, or a null string give "".
        assertEquals("bc", StringUtils.safeSubString("abcd", 1, 3));
        assertEquals("abcd", StringUtils.safeSubString("abcd", -2, 9));
        assertEquals("", StringUtils.safeSubString("abcd", 3, 1));
        assertEquals("", StringUtils.safeSubString("abcd", 6, 8));
        assertEquals("", StringUtils.safeSubString(null, 0, 2));
    }

    @Test
    public void cleanPatternFromContentDropsTheWatchersFormatting() {
        // The spaces of a formatted card number and the slash of an expiry are dropped, and null
        // gives "".
        assertEquals("4111111111111111", StringUtils.cleanPatternFromContent("4111 1111 1111 1111"));
        assertEquals("1228", StringUtils.cleanPatternFromContent("12/28"));
        assertEquals("", StringUtils.cleanPatternFromContent(null));
    }
}
