package sdk.internal.core.ui.webview;

import app.ui.base.BaseActivity;

/**
 * The BankID dialog's answer: its OK cancels the payment.
 */
public class CancelCallback implements BaseActivity.DialogCallback {
    public final ThreeDSecureView view;

    public CancelCallback(ThreeDSecureView view) {
        this.view = view;
    }

    @Override
    public void onConfirm() {
        view.onPaymentCancelled();
    }

    @Override
    public void onCancel() { }
}
