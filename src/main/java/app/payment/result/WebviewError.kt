/*
 * Lists the ways a webview redirect can end without a usable result, each case keeping the
 * redirect URL strings involved. The base type is java.io.Serializable and every case is also
 * Parcelable.
 */
package app.payment.result

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Serializable

@Serializable
sealed class WebviewError : java.io.Serializable {
    @Serializable
    @Parcelize
    data class RedirectURLWithUnrecognizedResponseCode(val webviewRedirectURL: String) : WebviewError(), Parcelable

    @Serializable
    @Parcelize
    data class RedirectWithCancellation(
        val webviewRedirectURL: String,
        val cancellationRedirectURL: String
    ) : WebviewError(), Parcelable

    @Serializable
    @Parcelize
    data class UnknownRedirectURL(val webviewRedirectURL: String) : WebviewError(), Parcelable

    @Serializable
    @Parcelize
    data class TerminalResponseMissingRedirectURL(val redirectURL: String) : WebviewError(), Parcelable
}
