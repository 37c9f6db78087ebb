/*
 * Runs a PayPal payment in a web view and finishes with both a PaymentResult and a PiaResult.
 * onCreate casts the base class's registrationResponse to launcher input and builds a
 * PayPalPresenterImpl wired to an interactor, a main-thread handler and a HandlerTask. It then
 * starts the interactor's RegisterTask on a new thread, but only when the shared
 * RegisterCallManager state shows no registration has begun. The presenter drives the screen
 * through the PayPalView methods: loadRedirectPage opens the payment page, and the redirect,
 * registration and card-data callbacks each end the activity through finishWithResult.
 */
package eu.quamera.pia.ui.webview;

import app.payment.result.PaymentError;
import app.payment.result.PaymentResult;
import app.payment.result.ProcessError;
import app.payment.result.WebviewError;
import sdk.internal.core.ui.interactor.PaymentInteractor;
import sdk.internal.core.ui.webview.PayPalPresenter;
import sdk.internal.core.ui.webview.PayPalPresenterImpl;
import sdk.internal.core.ui.webview.PayPalView;
import sdk.internal.core.ui.webview.secure.SecureWebViewBaseActivity;
import sdk.internal.core.util.RegisterCallManager;
import sdk.internal.core.util.RegisterCallState;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.card.MerchantDetails;
import eu.quamera.pia.card.PayPalActivityLauncherInput;
import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.network.model.PostCardDataResponse;

import org.jetbrains.annotations.NotNull;

public class PayPalActivity extends SecureWebViewBaseActivity implements PayPalView  {

    public PayPalActivityLauncherInput launcherInput;
    public MerchantInfo merchantInfo;
    public PayPalPresenter presenter;



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the base class's registrationResponse is PayPal launcher input.
        // readMerchantInfo prefers it over intent extras.
        launcherInput = (PayPalActivityLauncherInput) registrationResponse;
        presenter = new PayPalPresenterImpl(this, launcherInput);
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        PayPalPresenterImpl presenterImpl = (PayPalPresenterImpl) presenter;
        if (presenterImpl.view != null) {
            // readMerchantInfo throws when no merchant info is found, which aborts onCreate.
            presenterImpl.view.readMerchantInfo(bundle);
        }
        presenterImpl.interactor = new PaymentInteractor();
        // A handler on the main looper runs whatever HandlerTask posts on the UI thread.
        presenterImpl.handler = new Handler(Looper.getMainLooper());
        // HandlerTask is an inner class, so each instance is bound to this presenterImpl.
        presenterImpl.handlerTask = presenterImpl.new HandlerTask();
        presenterImpl.interactor.listener = presenterImpl;

        // start the registration call only once
        if (presenterImpl.view != null && RegisterCallManager.getInstance().resigterState == RegisterCallState.REGISTER_CALL_NOT_INITIATED) {
            presenterImpl.view.setProgressVisible(true);
            // Registration runs off the main thread. Its outcome reaches the presenter through
            // interactor.listener.
            new Thread(presenterImpl.interactor.new RegisterTask(launcherInput)).start();
            RegisterCallManager.getInstance().resigterState = RegisterCallState.REGISTER_CALL_INITIATED;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, merchantInfo);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // a payment that ended lets the next one register again
        if (isFinishing()) ((PayPalPresenterImpl) presenter).onDestroy();
        // let go of the screen once destroyed; a screen only stopped still takes the answers
        ((PayPalPresenterImpl) presenter).view = null;
        presenter = null;
    }

    /**
     * Builds merchant info from the launcher input's MerchantDetails when present, otherwise from
     * the intent extras. The inState argument is not read. If both sources fail, it throws
     * IllegalArgumentException with the localized missing-merchant message.
     */
    @Override
    public void readMerchantInfo(Bundle inState) {
        if (launcherInput != null) {
            MerchantDetails merchantDetails = launcherInput.getMerchantDetails();
            merchantInfo = new MerchantInfo(merchantDetails.getMerchantID(), merchantDetails.isTest());
        } else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(PiaSDK.BUNDLE_MERCHANT_INFO)) {
            merchantInfo = getIntent().getExtras().getParcelable(PiaSDK.BUNDLE_MERCHANT_INFO);
        }
        if (merchantInfo == null) {
            throw new IllegalArgumentException(getString(R.string.pia_error_msg_missing_required_data_merchant));
        }
    }

    /**
     * Wraps a web-view redirect problem as a ProcessError.Webview failure. It pairs that with a
     * PiaResult carrying the given error code.
     */
    public final void showError(WebviewError redirectResult, PiaErrorCode piaErrorCode) {
        finishWithResult(new PaymentResult.Failure<>(registrationResponse, new ProcessError.Webview(redirectResult)),
                new PiaResult(false, new PiaError(piaErrorCode)));
    }

    @Override
    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    @Override
    public boolean isSecureMode() {
        // PaytrailActivity returns true here.
        return false;
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        super.setProgress(isVisible);
    }

    @Override
    public void loadRedirectPage(String redirectUrl, String successRedirectUrl, String cancelRedirectUrl) {
        // The success and cancel URLs go into the base class fields before loadUrl, so they are
        // set before the page starts loading.
        super.redirectUrl = successRedirectUrl;
        super.cancelRedirectUrl = cancelRedirectUrl;
        loadUrl(redirectUrl,true);
    }

    @Override
    public void onCardDataPosted(final PostCardDataResponse result) {
        // This may be called from the interactor's thread. runOnUiThread moves the presenter
        // teardown and finishing onto the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((PayPalPresenterImpl) presenter).onDestroy();

                Pair<PaymentResult, PiaResult> resultPair;
                // Only SUCCESS gives a Success result. Any other status gives a Failure carrying
                // the terminal request error, plus a PiaResult with the response's own error.
                if (result.getStatus() == PostCardDataResponse.Status.SUCCESS) {
                    resultPair = Pair.create(new PaymentResult.Success(registrationResponse), new PiaResult(true));
                } else {
                    resultPair = Pair.<PaymentResult, PiaResult>create(new PaymentResult.Failure<>(registrationResponse,
                            new ProcessError.TerminalRequest(result.getTerminalRequestError())),
                            new PiaResult(false, result.getError()));
                }

                // The Pair just lets both branches reach this single finishWithResult call.
                finishWithResult(resultPair.first, resultPair.second);
            }
        });
    }

    @Override
    public void onPageLoaded(String url) {

    }

    @Override
    public void onPaymentSuccess() {
        ((PayPalPresenterImpl) presenter).onDestroy();

        finishWithResult(new PaymentResult.Success(registrationResponse), new PiaResult(true));
    }

    @Override
    public void onPaymentCancelled() {
        ((PayPalPresenterImpl) presenter).onDestroy();

        // A cancellation maps to PiaResult(false) with no PiaError attached.
        finishWithResult(new PaymentResult.Cancellation(registrationResponse, "User cancelled"), new PiaResult(false));
    }

    @Override
    public <T extends PaymentError & Parcelable> void onRegistrationFailed(@Nullable T registrationError) {
        // Every registration failure maps to TRANSACTION_INFO_NULL, whatever registrationError
        // holds.
        super.finishWithResult(
                new PaymentResult.Failure<>(registrationResponse, registrationError),
                new PiaResult(false, new PiaError(PiaErrorCode.TRANSACTION_INFO_NULL))
        );
    }

    /**
     * Each redirect callback below picks one WebviewError variant and one PiaErrorCode, then ends
     * the activity through showError.
     */
    @Override
    public void onTerminalValidationError(@NonNull final String url, @NotNull final String cancelRedirectUrl) {
        showError(new WebviewError.RedirectWithCancellation(url, cancelRedirectUrl),
                PiaErrorCode.TERMINAL_VALIDATION_ERROR);
    }

    @Override
    public void onUnknownTerminalError(@NotNull String url, @NotNull PiaError piaError) {
        showError(new WebviewError.RedirectURLWithUnrecognizedResponseCode(url),
                PiaErrorCode.UNKNOWN_TERMINAL_ERROR);
    }

    @Override
    public void onUnidentifiedRedirect(@NotNull String input, @NotNull PiaError piaError) {
        showError(new WebviewError.UnknownRedirectURL(input),
                PiaErrorCode.UNIDENTIFIED_WEBVIEW_REDIRECT_URL);
    }

    @Override
    public void onTransactionIdMissing(@org.jetbrains.annotations.Nullable String url) {
        showError(new WebviewError.TerminalResponseMissingRedirectURL(url),
                PiaErrorCode.TRANSACTION_INFO_NULL);
    }


}
