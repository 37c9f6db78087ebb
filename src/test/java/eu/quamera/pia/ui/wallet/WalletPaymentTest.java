/*
 * Runs Vipps and Swish payments through the deprecated start. start opens WalletPaymentActivity
 * from the recorded intent and waits until it has either launched the wallet app or finished.
 * install makes a wallet package appear in Robolectric's package manager, and result reads the
 * PiaResult the screen finished with. The return from the wallet is simulated by delivering a new
 * VIEW intent to the screen, with the app's status in the URI.
 */
package eu.quamera.pia.ui.wallet;

import static eu.quamera.pia.Flows.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import eu.quamera.pia.MerchantHost;
import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.RegisterPaymentHandler;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.wallets.PiASDK;

@RunWith(RobolectricTestRunner.class)
public class WalletPaymentTest {
    /**
     * The URL the merchant's handler returns as the transaction, which the screen must open as the
     * wallet app's intent data.
     */
    static final String WALLET_URL = "vipps://pay?token=t1";

    @Test
    public void vippsOpensTheWalletUrlAndStatus100IsSuccess() {
        install("no.dnb.vipps");
        ActivityController<WalletPaymentActivity> screen = start(false, false);
        Activity wallet = screen.get();
        assertEquals(Uri.parse(WALLET_URL), shadowOf(wallet).getNextStartedActivity().getData());

        // Vipps status 100 in the return URI is success, and afterwards no transaction is marked
        // in progress.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("merchant://vipps?status=100")));
        assertTrue(result(wallet).isSuccess());
        assertFalse(PiASDK.isTransactionInProgress());
    }

    @Test
    public void otherVippsStatusIsVippsErrorAndSwishReturnIsSuccess() {
        install("no.dnb.vipps");
        ActivityController<WalletPaymentActivity> vipps = start(false, false);
        // Any other Vipps status, here 302, gives VIPPS_ERROR and keeps that number as the wallet
        // error code.
        vipps.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("merchant://vipps?status=302")));
        PiaResult failed = result(vipps.get());
        assertFalse(failed.isSuccess());
        assertEquals(PiaErrorCode.VIPPS_ERROR, failed.getError().getCode());
        assertEquals(Integer.valueOf(302), failed.getError().getMobileWalletErrorCode());

        install("se.bankgirot.swish");
        ActivityController<WalletPaymentActivity> swish = start(true, false);
        // The Swish return carries no status and counts as success.
        swish.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("merchant://swish")));
        assertTrue(result(swish.get()).isSuccess());
    }

    @Test
    public void withoutTheAppFailsAtOnceAndTestModeWantsVippsTestApp() {
        install("no.dnb.vipps");
        // Only the production Vipps package is installed. So Swish, and Vipps in test mode, find
        // no app and finish at once with WALLET_APP_NOT_FOUND.
        assertEquals(PiaErrorCode.WALLET_APP_NOT_FOUND, result(start(true, false).get()).getError().getCode());
        assertEquals(PiaErrorCode.WALLET_APP_NOT_FOUND, result(start(false, true).get()).getError().getCode());

        // In test mode the screen looks for the package with the ".mt" suffix, so installing it
        // lets the wallet open.
        install("no.dnb.vipps.mt");
        WalletPaymentActivity found = start(false, true).get();
        assertFalse(found.isFinishing());
        assertEquals(Uri.parse(WALLET_URL), shadowOf(found).getNextStartedActivity().getData());
    }

    /** The deprecated start; the screen once it opened the app or finished. */
    static ActivityController<WalletPaymentActivity> start(boolean swish, boolean testMode) {
        MerchantHost host = Robolectric.buildActivity(MerchantHost.class).setup().get();
        Bundle args = new Bundle();
        args.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, new MerchantInfo("m1", testMode));
        // The handler ignores storeCard and returns a TransactionInfo built from the wallet URL.
        RegisterPaymentHandler merchant = storeCard -> new TransactionInfo(WALLET_URL);
        if (swish) PiaSDK.getInstance().startSwishProcess(host, args, merchant);
        else PiaSDK.getInstance().startVippsProcess(host, args, merchant);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(swish ? PiaSDK.PIA_SWISH_REQUEST : PiaSDK.PIA_VIPPS_REQUEST, started.requestCode);
        // Drops the intents recorded so far, so the wait below and the later checks see only what
        // the wallet screen starts.
        shadowOf(host).clearNextStartedActivities();
        ActivityController<WalletPaymentActivity> screen = Robolectric.buildActivity(WalletPaymentActivity.class, started.intent).setup();
        WalletPaymentActivity wallet = screen.get();
        // The screen either finishes when no app is found or opens the wallet app, so the wait
        // ends on whichever comes first.
        await(() -> wallet.isFinishing() || shadowOf(wallet).peekNextStartedActivity() != null);
        return screen;
    }

    static PiaResult result(Activity screen) {
        assertTrue(screen.isFinishing());
        // The screen finishes with RESULT_OK even when the payment failed, so the outcome is read
        // from the PiaResult.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getParcelableExtra("BUNDLE_COMPLETE_RESULT");
    }

    static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }
}
