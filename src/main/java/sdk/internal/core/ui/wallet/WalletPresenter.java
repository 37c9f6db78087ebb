/*
 * Marker type for the wallet screen's presenter; it adds nothing to Presenter.
 */
package sdk.internal.core.ui.wallet;

import app.ui.base.Presenter;

public interface WalletPresenter extends Presenter {
}
