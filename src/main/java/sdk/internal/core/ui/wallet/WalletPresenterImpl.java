/*
 * Handles a wallet payment's registration answer: it moves to the main thread, hides progress and
 * opens the returned wallet URL, or ends with a failure when there is none. The view is held only
 * between attachView and detachView, and an answer arriving after detach is dropped.
 */
package sdk.internal.core.ui.wallet;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import eu.quamera.pia.data.exception.PiaError;
import eu.quamera.pia.data.exception.PiaErrorCode;
import eu.quamera.pia.data.model.PiaResult;
import eu.quamera.pia.data.model.TransactionInfo;
import sdk.internal.core.ui.interactor.PaymentInteractor;

/**
 * Opens the wallet URL the registration gives: a web address in the browser, an app link in the
 * wallet app; a registration without one ends with a failure.
 */
public class WalletPresenterImpl implements WalletPresenter, PaymentInteractor.Listener {
    public WalletView view;
    public PaymentInteractor interactor;

    public WalletPresenterImpl(WalletView view) {
        this.view = view;
    }

    @Override
    public void onRegistered(final TransactionInfo transactionInfo, Parcelable error) {
        // onRegistered may come on the registration's thread, so the view is only touched from the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the posted task, since the view can be detached between posting
                // and running.
                if (view == null) return;
                view.hideProgress();
                String walletUrl = transactionInfo == null ? null : transactionInfo.getWalletUrl();
                if (walletUrl == null) {
                    view.returnResult(new PiaResult(false, new PiaError(PiaErrorCode.TRANSACTION_INFO_NULL)));
                } else if (walletUrl.startsWith("http")) {
                    view.openUrlInBrowser(walletUrl);
                } else {
                    view.openUrlInWallet(walletUrl);
                }
            }
        });
    }

    @Override
    public void attachView(app.ui.base.View view) {
        this.view = (WalletView) view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void pause() { }
}
