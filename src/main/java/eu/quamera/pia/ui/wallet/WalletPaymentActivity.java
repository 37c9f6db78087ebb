/*
 * Starts a wallet-app payment for Swish or Vipps, picked by PiaSDK's payment mode, and returns a
 * PiaResult to the calling activity. onCreate links the presenter and a PaymentInteractor in both
 * directions. It then registers only if the chosen wallet app's package is found; otherwise it
 * finishes at once with WALLET_APP_NOT_FOUND. The wallet app answers through onNewIntent, and
 * every path that sets a result goes through returnResult. returnResult resets the shared
 * RegisterCallManager state, clears PiASDK's current activity and finishes.
 */
package eu.quamera.pia.ui.wallet;

import app.ui.base.BaseActivity;
import app.ui.base.Presenter;
import pia.sdk.internal.config.CardConfig;
import pia.sdk.internal.config.PaymentMode;
import sdk.internal.core.ui.interactor.PaymentInteractor;
import sdk.internal.core.ui.wallet.WalletPresenter;
import sdk.internal.core.ui.wallet.WalletPresenterImpl;
import sdk.internal.core.ui.wallet.WalletView;
import sdk.internal.core.util.RegisterCallManager;
import sdk.internal.core.util.RegisterCallState;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.wallets.PiASDK;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WalletPaymentActivity extends BaseActivity implements WalletView {
    public WalletPresenter presenter;
    public MerchantInfo merchantInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // FLAG_SECURE keeps the payment screen out of screenshots and screen recordings. Passing
        // the same bits as value and mask changes only these two flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallet_payment);
        presenter = new WalletPresenterImpl(this);
        // The cast holds because presenter was just built as a WalletPresenterImpl. Its view
        // reference is null-checked before each use.
        WalletPresenterImpl presenterImpl = (WalletPresenterImpl) presenter;
        if (presenterImpl.view != null)
        {
            presenterImpl.view.restoreMerchantInfo(savedInstanceState);
        }

        //load presenter with interactor
        PaymentInteractor interactor = new PaymentInteractor();
        // The interactor and presenter point at each other. Both links are set before register()
        // is called below, so the interactor has a listener when it answers.
        presenterImpl.interactor = interactor;
        interactor.listener = presenterImpl;
        if (presenterImpl.view != null) {
            presenterImpl.view.showProgress();

            //proceed only if the selected wallet app is installed
            if ((PiaSDK.getInstance().getPiaMode() == PaymentMode.PAY_WITH_SWISH && presenterImpl.view.isSwishInstalled()) ||
                    (PiaSDK.getInstance().getPiaMode() == PaymentMode.PAY_WITH_VIPPS && presenterImpl.view.isVippsInstalled())) {
                interactor.register(false, null);//normal request
            } else {
                // Without the app, no registration is started and the activity finishes right
                // away.
                presenterImpl.view.returnResult(new PiaResult(false, new PiaError(PiaErrorCode.WALLET_APP_NOT_FOUND)));
            }
        }
    }




    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    /**
     * On a first launch there is no saved state, so the intent extras are read instead. If neither
     * bundle has BUNDLE_MERCHANT_INFO, merchantInfo keeps its current value.
     */
    @Override
    public void restoreMerchantInfo(Bundle saveInstanceState) {

        if (saveInstanceState == null) {
            saveInstanceState = getIntent().getExtras();
        }

        if (saveInstanceState != null && saveInstanceState.containsKey(PiaSDK.BUNDLE_MERCHANT_INFO)) {
            merchantInfo = saveInstanceState.getParcelable(PiaSDK.BUNDLE_MERCHANT_INFO);
        }
    }

    /**
     * Any exception from starting the VIEW intent ends the payment with WALLET_APP_NOT_FOUND. For
     * example, an ActivityNotFoundException when nothing handles the URL.
     */
    @Override
    public void openUrlInBrowser(String url) {
        try {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e)
        {
            returnResult(new PiaResult(false, new PiaError(PiaErrorCode.WALLET_APP_NOT_FOUND)));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that becomes
     * false. CardConfig.testMode picks which of the two package names is checked.
     */
    @Override
    public boolean isVippsInstalled() {

        try {
            if (CardConfig.testMode) {
                getPackageManager().getPackageInfo("no.dnb.vipps.mt", 0);
            } else {
                getPackageManager().getPackageInfo("no.dnb.vipps", 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void returnResult(PiaResult piaResult) {
        // RegisterCallManager is a shared singleton. PayPalActivity starts a registration only
        // while it reads REGISTER_CALL_NOT_INITIATED, so resetting here lets the next payment
        // register.
        RegisterCallManager.getInstance().resigterState = RegisterCallState.REGISTER_CALL_NOT_INITIATED;
        Intent result = new Intent();
        result.putExtra(PiaSDK.BUNDLE_COMPLETE_RESULT, piaResult);
        // RESULT_OK is sent for failures too. The caller reads the outcome from the PiaResult
        // stored under BUNDLE_COMPLETE_RESULT.
        setResult(RESULT_OK, result);
        PiASDK.setCurrentRunningActivity(null);
        finish();

    }

    /**
     * Same check as for Vipps, with a single package name and no test-mode branch.
     */
    @Override
    public boolean isSwishInstalled() {

        try {
            getPackageManager().getPackageInfo("se.bankgirot.swish", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void openUrlInWallet(String url) {



        try {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch (Exception e)
        {
            returnResult(new PiaResult(false, new PiaError(PiaErrorCode.WALLET_APP_NOT_FOUND)));
        }
    }



    /**
     * The whole URI is URL-decoded before parsing so an encoded query can still yield the status
     * parameter. Example: status "100" gives PiaResult(true), while any other number, such as "5",
     * gives a VIPPS_ERROR that carries 5.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null && PiaSDK.getInstance().getPiaMode() == PaymentMode.PAY_WITH_VIPPS) {
            PiaResult result;
            Uri appData = intent.getData();
            if (appData != null) {

                try {
                    // Decode URL parameters to access in app.
                    String decodedUrl = URLDecoder.decode(appData.toString(), "UTF-8");
                    Uri decodedUri = Uri.parse(decodedUrl);
                    String status = decodedUri.getQueryParameter("status");
                    if (status.equals("100")) { //payment accepted
                        result = new PiaResult(true);
                    } else { //payment error
                        PiaError error = new PiaError(PiaErrorCode.VIPPS_ERROR, Integer.valueOf(status));
                        result = new PiaResult(false, error);
                    }

                    returnResult(result);
                } catch (UnsupportedEncodingException e) {
                    // URLDecoder.decode declares this checked exception, so it must be caught. It
                    // maps to REQUEST_FAILED.
                    returnResult(new PiaResult(false, new PiaError(PiaErrorCode.REQUEST_FAILED)));
                }
            }

        }

        else if (PiaSDK.getInstance().getPiaMode() == PaymentMode.PAY_WITH_SWISH) {
            returnResult(new PiaResult(true));

        }
        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saved so restoreMerchantInfo finds it when the activity is recreated.
        outState.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, merchantInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press finishes without setting a result here. The shared registration state is
        // reset so a later payment can register.
        RegisterCallManager.getInstance().resigterState = RegisterCallState.REGISTER_CALL_NOT_INITIATED;
    }
}
