package sdk.internal.core.ui.webview;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.payment.result.PaymentError;
import eu.quamera.pia.data.model.MerchantInfo;
import eu.quamera.pia.network.model.PostCardDataResponse;
import sdk.internal.core.ui.webview.secure.SecureWebViewBaseView;

/**
 * The PayPal screen: the registration, the terminal's answer, then PayPal's page.
 */
public interface PayPalView extends SecureWebViewBaseView {
    void readMerchantInfo(Bundle inState);

    MerchantInfo getMerchantInfo();

    void setProgressVisible(boolean isVisible);

    void loadRedirectPage(String redirectUrl, String successRedirectUrl, String cancelRedirectUrl);

    /**
     * The terminal ended the payment without a PayPal page: SUCCESS or ERROR.
     */
    void onCardDataPosted(PostCardDataResponse result);

    /**
     * The registration gave no transaction; the argument is the registration's error.
     */
    <T extends PaymentError & Parcelable> void onRegistrationFailed(@Nullable T registrationError);
}
