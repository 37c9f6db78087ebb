package sdk.internal.core.ui.wallet;

import android.os.Bundle;

import eu.quamera.pia.data.model.PiaResult;

/**
 * The Vipps and Swish screen: it opens the registration's wallet URL and returns the wallet's
 * answer.
 */
public interface WalletView extends app.ui.base.View {
    void restoreMerchantInfo(Bundle savedInstanceState);

    void openUrlInBrowser(String url);

    void openUrlInWallet(String url);

    boolean isVippsInstalled();

    boolean isSwishInstalled();

    void returnResult(PiaResult result);
}
