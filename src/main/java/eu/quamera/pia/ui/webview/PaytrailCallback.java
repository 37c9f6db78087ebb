/*
 * Receives registerPayment's outcome for a PaytrailActivity and moves it onto the UI thread.
 * Success passes the transaction id and redirect URL to a SuccessRunnable, and failure dismisses
 * the progress indicator and validates again.
 */
package eu.quamera.pia.ui.webview;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.card.TransactionCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PaytrailCallback implements TransactionCallback {
    public final Bundle savedBundle;
    public final PaytrailActivity activity;

    public PaytrailCallback(PaytrailActivity activity, Bundle saveInstanceState) {
        this.activity = activity;
        // Kept only for SuccessRunnable, which uses it when the activity's intent has no extras.
        this.savedBundle = saveInstanceState;
    }

    @Override
    public void successWithTransactionIDAndRedirectURL(@NotNull String transactionId, @NotNull Uri redirectUrl) {
        activity.runOnUiThread(new SuccessRunnable(this, transactionId, redirectUrl));
    }

    @Override
    public void failureWithError(@Nullable Parcelable error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PiaSDK.dismissProgressIndicator();
                // ends with the failure restoreAndValidate builds from the captured error
                activity.restoreAndValidate(activity.getIntent().getExtras());
            }
        });
    }
}
