package app.payment.result

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

/**
 * Open value class for errors occurring during 3ds authentication within the process phase of the payment flow
 * refer to [PaymentError]
 */
sealed class ThreeDSError : PaymentError() {

    /**
     * Error received as part of the payment flow indicating that the process couldn't get the necessary html
     * to authenticate
     */
    @Serializable
    @Parcelize
    data class Missing3DSHtml(val html: String?) : ThreeDSError(), java.io.Serializable, Parcelable

    /**
     * Error that carries the error of the request to the terminal in a generic manner
     */
    @Serializable
    @Parcelize
    data class TerminalRequest<T>(val terminalRequestError: T) : ThreeDSError(), java.io.Serializable, Parcelable
            where T : TerminalRequestError, T : Parcelable

    /**
     * Error received when interacting with the registration server
     */
    @Serializable
    @Parcelize
    data class RegistrationResponse(val underlyingError: Parcelable?) : ThreeDSError(),
        java.io.Serializable, Parcelable

    /**
     * Error from the webview call
     */
    @Serializable
    @Parcelize
    data class ThreeDSWebview(val webviewError: WebviewError) : ThreeDSError(), java.io.Serializable, Parcelable
}
