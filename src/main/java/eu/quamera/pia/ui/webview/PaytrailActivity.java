/*
 * Runs a Paytrail payment in a secure web view that is opened from a transaction id and redirect
 * URL. Without launcher input, merchant and transaction info come from the intent extras, or from
 * saved state when there are none, and the page loads at once. With launcher input, merchant info
 * comes from MerchantDetails and a progress indicator is shown. registerPayment then answers
 * through a PaytrailCallback that re-enters restoreAndValidate and loadPaymentPage on the UI
 * thread. restoreAndValidate throws on a missing merchant id and finishes with a Failure on
 * missing transaction data.
 */
package eu.quamera.pia.ui.webview;

import app.payment.network.PiaApiClient;
import app.payment.result.PaymentResult;
import app.payment.result.WebviewError;
import app.payment.result.RegistrationError;
import sdk.internal.core.ui.webview.secure.SecureWebViewBaseActivity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.R;
import eu.quamera.pia.card.MerchantDetails;
import eu.quamera.pia.card.PaytrailActivityLauncherInput;
import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.data.model.TransactionInfo;
import eu.quamera.pia.ui.webview.base.SecureWebViewBasePresenterImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PaytrailActivity extends SecureWebViewBaseActivity {
    public PaytrailActivityLauncherInput launcherInput;

    public MerchantInfo merchantInfo;
    public TransactionInfo transactionInfo;

    @Override
    public void onCreate(Bundle inState) {
        // Window flags are set before super.onCreate, ahead of any content the base class sets,
        // because requestWindowFeature must come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(inState);
        launcherInput = (PaytrailActivityLauncherInput) registrationResponse;
        if (launcherInput == null) {
            // Intent extras win whenever they exist; saved state is used only when the intent has
            // none.
            Bundle bundle = getIntent().getExtras() == null ? inState : getIntent().getExtras();
            restoreAndValidate(bundle);
            // restoreAndValidate may already have finished the activity for missing transaction
            // data. This check keeps loadPaymentPage from reading a null transactionInfo.
            if (!isFinishing()) loadPaymentPage(transactionInfo);
            return;
        }

        MerchantDetails merchantDetails = launcherInput.getMerchantDetails();
        merchantInfo = new MerchantInfo(merchantDetails.getMerchantID(), merchantDetails.isTest());

        PiaSDK.addProgressIndicator(this);
        // inState is handed to the callback so SuccessRunnable can fall back to it when the intent
        // has no extras.
        launcherInput.registerPayment(new PaytrailCallback(this, inState));
    }

    /**
     * Both fields are overwritten only when the bundle carries their key. A value set earlier,
     * from MerchantDetails or by SuccessRunnable, therefore survives a bundle without it. An empty
     * merchant id such as "" throws just as null does.
     */
    public final void restoreAndValidate(Bundle inState) {
        if (inState != null && inState.containsKey(PiaSDK.BUNDLE_MERCHANT_INFO)) {
            merchantInfo = inState.getParcelable(PiaSDK.BUNDLE_MERCHANT_INFO);
        }

        if (merchantInfo == null || merchantInfo.getMerchantId() == null || merchantInfo.getMerchantId().isEmpty()) {
            throw new IllegalArgumentException(getString(R.string.pia_error_msg_missing_required_data_merchant));
        }

        if (inState != null && inState.containsKey(PiaSDK.BUNDLE_TRANSACTION_INFO)) {
            transactionInfo = inState.getParcelable(PiaSDK.BUNDLE_TRANSACTION_INFO);
        }

        if (transactionInfo == null || transactionInfo.getTransactionId() == null || transactionInfo.getTransactionId().isEmpty() ||
          transactionInfo.getRedirectUrl() == null || transactionInfo.getRedirectUrl().isEmpty()) {
            // On the extras path there is no launcher input, so the captured registration error is
            // null.
            RegistrationError.RegistrationResponse registrationError = new RegistrationError.RegistrationResponse(launcherInput == null ? null : launcherInput.getCapturedRegistrationError());
            // finishWithResult does not return from this method, so callers check isFinishing
            // before going on.
            finishWithResult(new PaymentResult.Failure<>(registrationResponse, registrationError),
                    new PiaResult(false, new PiaError(PiaErrorCode.TRANSACTION_INFO_NULL)));
        }
    }

    @Override
    public void onPageLoaded(String url) {

    }

    @Override
    public void onPaymentSuccess() {

        finishWithResult(new PaymentResult.Success(registrationResponse), new PiaResult(true));
    }

    @Override
    public void onPaymentCancelled() {

        finishWithResult(new PaymentResult.Cancellation(registrationResponse, "User cancelled"), new PiaResult(false));
    }

    @Override
    public void onTerminalValidationError(@NonNull String url, @NotNull String cancelRedirectUrl) {
        showError(new WebviewError.RedirectWithCancellation(url, cancelRedirectUrl), PiaErrorCode.TERMINAL_VALIDATION_ERROR);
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
    public void onTransactionIdMissing(@Nullable String url) {
        showError(new WebviewError.TerminalResponseMissingRedirectURL(url),
                PiaErrorCode.TRANSACTION_INFO_NULL);
    }

    /**
     * Uses RegistrationError.Webview where PayPalActivity uses ProcessError.Webview.
     */
    public final void showError(WebviewError redirectResult, PiaErrorCode piaErrorCode) {
        finishWithResult(new PaymentResult.Failure<>(registrationResponse, new RegistrationError.Webview(redirectResult)),
                new PiaResult(false, new PiaError(piaErrorCode)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putParcelable(PiaSDK.BUNDLE_MERCHANT_INFO, merchantInfo);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isSecureMode() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.webViewPresenter = null;
    }

    @Override
    public void onStop() {
        // The presenter is released on every stop, not only when the activity finishes.
        super.onStop();
        ((SecureWebViewBasePresenterImpl) webViewPresenter).release();
    }

    public final void loadPaymentPage(TransactionInfo transactionInfo) {
        // The redirect and cancel URLs are stored before loadUrl so they are in place when the
        // page loads.
        redirectUrl = transactionInfo.getRedirectUrl();
        cancelRedirectUrl = transactionInfo.getCancelRedirectUrl();

        String baseURL = System.getProperty(PiaApiClient.TERMINAL_URL_PROPERTY, merchantInfo.isTestMode() ? "https://test.checkout.example/" : "https://checkout.example/");
        String url = baseURL + "Terminal/default.aspx?merchantId=" + merchantInfo.getMerchantId() + "&transactionId=" + transactionInfo.getTransactionId();
        loadUrl(url, true);
    }
}
