package app.payment.result

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Open value class for errors occurring during 3ds authentication within the registration phase of the payment flow
 * refer to [PaymentError]
 */
sealed class RegistrationError : PaymentError() {

    /**
     * Error from the webview call
     */
    @Serializable
    @Parcelize
    data class Webview(val webviewError: WebviewError) : RegistrationError(), java.io.Serializable,
        Parcelable

    /**
     * Error received when interacting with the remote server
     */
    @Serializable
    @Parcelize
    data class RegistrationResponse(val underlyingError: Parcelable?) : RegistrationError(),
        java.io.Serializable, Parcelable
}
