/*
 * Shows a 3D Secure page from an HTML string in a secure web view and ends with a payment outcome.
 * onCreate builds the presenter, takes the intent extras over the saved state, then lets
 * restoreState read the HTML and loadHtml render it. If no HTML is found, the screen finishes at
 * once with a failure. The success, cancellation and redirect-error callbacks detach the presenter
 * and go through finishWithResult, which returns both a PaymentResult and a PiaResult in the
 * result intent. openBankIdApp hands off to the BankID app or its store page.
 */
package eu.quamera.pia.ui.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.payment.result.PaymentResult;
import app.payment.result.WebviewError;
import app.payment.result.ThreeDSError;
import app.ui.base.CancelClickListener;

import sdk.internal.core.ui.webview.CancelCallback;
import sdk.internal.core.ui.webview.ThreeDSecurePresenter;
import sdk.internal.core.ui.webview.ThreeDSecureView;
import sdk.internal.core.ui.webview.secure.SecureWebViewBaseActivity;

import eu.quamera.pia.PiaInterfaceConfiguration;
import eu.quamera.pia.R;
import eu.quamera.pia.card.CardProcessActivityLauncherInput;
import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.ui.webview.base.SecureWebViewBasePresenterImpl;
import eu.quamera.pia.utils.FileLogger;

import org.jetbrains.annotations.NotNull;

/**
 * 3D Secure pop up web view activity.<br>
 */
public class ThreeDSecureActivity extends SecureWebViewBaseActivity implements ThreeDSecureView {
    /**
     * Log tag
     */
    public static final String logTag = ThreeDSecureActivity.class.getSimpleName();
    /**
     * 3D secure page bundle key
     */
    private static final String BUNDLE_HTML_KEY = "bundle_html";
    /**
     * Holds the HTML code loaded into the 3D Secure web view.<br>
     */
    public String htmlContent;

    /**
     * Created in onCreate and set to null in onDestroy; the finishing callbacks call detach on it,
     * so they rely on it still being set.
     */
    public ThreeDSecurePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless registrationResponse is a CardProcessActivityLauncherInput.
        CardProcessActivityLauncherInput registrationResponse = (CardProcessActivityLauncherInput) this.registrationResponse;

        presenter = new ThreeDSecurePresenter(this);

        // fetch bundle
        Bundle bundle = savedInstanceState;
        // Intent extras are used whenever present, so on recreation the HTML passed at launch is
        // read again rather than the copy saved in onSaveInstanceState; the saved bundle is used
        // only when the intent has no extras.
        if (getIntent().getExtras() != null) bundle = getIntent().getExtras();

        // restore state
        if(presenter.view != null) {
            // restoreState fills htmlContent from the bundle and finishes with an error when it is
            // still null or empty.
            presenter.view.restoreState(bundle);
        }

        // load content
        if (presenter.view != null) {
            // presenter.view is checked again instead of reusing the first result, because
            // restoreState may already have called presenter.detach() and finished the screen.
            presenter.view.loadHtml();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save fetched HTML info into bundle
        outState.putString(BUNDLE_HTML_KEY, htmlContent);
        // The HTML is stored under BUNDLE_HTML_KEY before the base class saves its own state, so
        // restoreState can find it when the intent carries no extras.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, the presenter no longer points at this screen; the checks on
        // presenter.view in onCreate skip restoring and loading when it is null.
        presenter.view = null;
    }

    /**
     * To restore the 3D Secure activity state and finish with an error if no HTML is available.<br>
     *
     * @param savedInstanceState Restore instance values store in the bundle.<br>
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        // fetch html content from bundle
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_HTML_KEY)) {
            // A missing key leaves any htmlContent already on the field in place.
            this.htmlContent = savedInstanceState.getString(BUNDLE_HTML_KEY);
        }

        // without HTML content finish with an error
        if (htmlContent == null || htmlContent.isEmpty()) {
            // Empty is treated the same as null: "" ends here with THREE_D_SECURE_PAGE_NOT_FOUND,
            // and the value as found is passed to Missing3DSHtml.
            presenter.detach();

            finishWithResult(new PaymentResult.Failure<>(registrationResponse, new ThreeDSError.Missing3DSHtml(htmlContent)),
                    new PiaResult(false, new PiaError(
                            PiaErrorCode.THREE_D_SECURE_PAGE_NOT_FOUND,
                            "The HTML string for loading the 3D Secure webpage is null or empty")));
        }
    }

    /**
     * Turns desktop mode off on the base presenter, which needs webViewPresenter to be a
     * SecureWebViewBasePresenterImpl with its webView field set. It then renders htmlContent as
     * base64 data, so characters such as '#' or '%' in the page are not read as URL syntax.
     */
    @Override
    public void loadHtml() {

        ((SecureWebViewBasePresenterImpl) super.webViewPresenter).setDesktopMode(false);
        // htmlContent must be non-null here, or getBytes throws. NO_PADDING drops trailing '='
        // signs: "<p>" (3 bytes) encodes to PHA+, and "<p/>" (4 bytes) to PHAvPg instead of
        // PHAvPg==.
        String encodedHTML = Base64.encodeToString(htmlContent.getBytes(), Base64.NO_PADDING);
        webView.loadData(encodedHTML, "text/html", "base64");
    }

    @Override
    public boolean isDesktopModeEnabled() {
        return true;
    }

    /**
     * Opens the BankID app, or its Google Play page if the app is not installed.<br>
     *
     * @param url Link to open in the BankID app, or null to just launch it.<br>
     */
    @Override
    public void openBankIdApp(@Nullable String url) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which sends control to the store branch.
        final Intent bankIdIntent = getPackageManager().getLaunchIntentForPackage("com.bankid.bus");
        // check if bank ID app exists then run it
        if (bankIdIntent != null) {
            FileLogger.log(logTag, "App Switching", "Opening BankID app");
            if (url == null) {

                // NEW_TASK starts BankID in its own task rather than on top of this screen's task.
                bankIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                this.startActivity(bankIdIntent);
            } else {

                // With a link, ACTION_VIEW pinned to the BankID package delivers the URL to that
                // app alone instead of offering a chooser; the launch intent is not used in this
                // branch.
                Intent bankIdLinkIntent = new Intent(Intent.ACTION_VIEW);
                bankIdLinkIntent.setPackage("com.bankid.bus");
                bankIdLinkIntent.setData(Uri.parse(url));
                this.startActivity(bankIdLinkIntent);
            }
        } else {
            FileLogger.log(logTag, "App Switching", "Opening BankID on Google Play Market");
            // the app was not found on the device so open it on Google Play Market
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.bankid.bus"));
            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException err) {
                FileLogger.log(logTag, "App Switching", "Cannot open BankID in GooglePlay Market");

                String title = getString(R.string.pia_error_title);
                String message = getString(R.string.pia_bank_id_error_open);
                String ok = getString(R.string.pia_alert_ok_action);
                CancelCallback cancelCallback = new CancelCallback(this);

                AlertDialog.Builder builder;
                try {
                    builder = new AlertDialog.Builder(this);

                    if (title != null) builder.setTitle(title);

                    // Not cancelable, so the single button, handled by CancelClickListener with
                    // the callback above, is the only way to close it.
                    builder.setMessage(message).setCancelable(false).setPositiveButton(ok,
                            new CancelClickListener(cancelCallback));
                    final AlertDialog dialog = builder.create();
                    // show alert dialog box
                    dialog.show();

                    // Fonts are set after show() because the dialog's title, message and button
                    // views exist only once it is shown; this step is skipped when no label font
                    // is configured.
                    if (dialog.getWindow() != null && PiaInterfaceConfiguration.getInstance().getLabelFont() != null) {
                        ((TextView) dialog.getWindow().findViewById(android.R.id.title)).setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
                        ((TextView) dialog.getWindow().findViewById(android.R.id.message)).setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
                        ((Button) dialog.getWindow().findViewById(android.R.id.button1)).setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
                        ((Button) dialog.getWindow().findViewById(android.R.id.button2)).setTypeface(PiaInterfaceConfiguration.getInstance().getLabelFont());
                    }

                } catch (Exception e) {
                    // just ignore if we cannot show this warning message.
                }
            }
        }
    }

    @Override
    public void onPaymentSuccess() {
        presenter.detach();

        // Success carries registrationResponse back, and PiaResult(true) has no error attached.
        finishWithResult(new PaymentResult.Success(registrationResponse), new PiaResult(true));
    }

    @Override
    public void onPaymentCancelled() {

        presenter.detach();

        // Cancellation is reported as unsuccessful but without a PiaError, unlike the error paths.
        finishWithResult(new PaymentResult.Cancellation(registrationResponse, "User cancelled"), new PiaResult(false));
    }

    @Override
    public void onTerminalValidationError(@NonNull String url, @NotNull String cancelRedirectUrl) {

        // Each error callback wraps its URL in a WebviewError subtype inside ThreeDSWebview and
        // pairs it with a PiaErrorCode; here both the failing URL and the cancel redirect URL are
        // kept.
        finishWithError(new ThreeDSError.ThreeDSWebview(new WebviewError.RedirectWithCancellation(url, cancelRedirectUrl)),
                        PiaErrorCode.TERMINAL_VALIDATION_ERROR);
    }

    @Override
    public void onUnknownTerminalError(@NotNull String errorUrl, @NotNull PiaError error) {
        // Only the URL goes into the result; the PiaError sent back is built from
        // UNKNOWN_TERMINAL_ERROR alone.
        finishWithError(new ThreeDSError.ThreeDSWebview(new WebviewError.RedirectURLWithUnrecognizedResponseCode(errorUrl)),
                        PiaErrorCode.UNKNOWN_TERMINAL_ERROR);
    }

    @Override
    public void onUnidentifiedRedirect(@NotNull String failingUrl, @NotNull PiaError error) {
        finishWithError(new ThreeDSError.ThreeDSWebview(new WebviewError.UnknownRedirectURL(failingUrl)),
                        PiaErrorCode.UNIDENTIFIED_WEBVIEW_REDIRECT_URL);

    }

    @Override
    public void onTransactionIdMissing(@Nullable String originalUrl) {
        // originalUrl may be null and is passed on unchanged.
        finishWithError(new ThreeDSError.ThreeDSWebview(new WebviewError.TerminalResponseMissingRedirectURL(originalUrl)),
                        PiaErrorCode.TRANSACTION_INFO_NULL);
    }

    /**
     * Success, cancellation and failure all use result code RESULT_FIRST_USER, not RESULT_OK, so
     * the caller must read the extras.
     */
    @Override
    public void finishWithResult(@NonNull PaymentResult paymentResult, final @NotNull PiaResult result) {
        Intent data = new Intent();
        // Extras are keyed by the enum constant names, e.g. "PROCESS_RESULT_INTENT_KEY".
        data.putExtra(IntentKey.PROCESS_RESULT_INTENT_KEY.name(), paymentResult);
        data.putExtra(IntentKey.PIA_RESULT_INTENT_KEY.name(), result);
        // setResult must come before finish for the result to reach the caller.
        setResult(RESULT_FIRST_USER, data);
        this.finish();
    }

    /**
     * Shared tail of the error callbacks: detaches the presenter, then returns a Failure with the
     * given error and a PiaError built from the code alone. The bound requires the error to be
     * both a ThreeDSError and Parcelable.
     */
    public final <T extends ThreeDSError & Parcelable> void finishWithError(T error, PiaErrorCode errorCode) {
        presenter.detach();
        finishWithResult(new PaymentResult.Failure<>(registrationResponse, error),
                new PiaResult(false, new PiaError(errorCode)));
    }

    /**
     * The constant names are the literal extra keys, so renaming one changes what callers must
     * read.
     */
    public enum IntentKey {
        PIA_RESULT_INTENT_KEY,
        PROCESS_RESULT_INTENT_KEY;
    }
}
