/*
 * Handles a successful Paytrail registration on the UI thread. It dismisses the progress indicator
 * and stores a TransactionInfo on the activity. It then validates with the intent extras, or the
 * saved bundle when there are none, and loads the payment page.
 */
package eu.quamera.pia.ui.webview;

import android.net.Uri;
import android.os.Bundle;

import eu.quamera.pia.PiaSDK;
import eu.quamera.pia.data.model.TransactionInfo;

public class SuccessRunnable implements Runnable {
    public final String transactionId;
    public final Uri redirectUrl;
    public final PaytrailCallback callback;

    public SuccessRunnable(PaytrailCallback callback, String transactionId, Uri redirectUrl) {
        this.callback = callback;
        this.transactionId = transactionId;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public void run() {
        PiaSDK.dismissProgressIndicator();
        // Set before restoreAndValidate so the transaction check passes. The bundle replaces it
        // only if it carries BUNDLE_TRANSACTION_INFO.
        callback.activity.transactionInfo = new TransactionInfo(transactionId, redirectUrl.toString());
        Bundle bundle = callback.activity.getIntent().getExtras() == null ?
                callback.savedBundle : callback.activity.getIntent().getExtras();
        callback.activity.restoreAndValidate(bundle);
        callback.activity.loadPaymentPage(callback.activity.transactionInfo);
    }
}
