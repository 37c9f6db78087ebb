/*
 * Lists the ways a terminal network request can fail as a closed set of cases, each holding the
 * raw details needed to report it. Every case is Serializable and Parcelable, so it can travel in
 * intents and bundles.
 */
package app.payment.result

import android.net.Uri
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * An object that contains a list of all possible issues that can happen in a network request
 */
@Serializable
sealed class TerminalRequestError {

    @Serializable
    @Parcelize
    data class Networking(@Contextual val error: Throwable) : TerminalRequestError(), java.io.Serializable, Parcelable
    @Serializable
    @Parcelize
    data class BadRequest(val errorCode: Int, val rawResponse: String) : TerminalRequestError(), java.io.Serializable, Parcelable
    @Serializable
    @Parcelize
    data class ResponseContainsError(val response: String) : TerminalRequestError(), java.io.Serializable, Parcelable
    @Serializable
    @Parcelize
    data class UnrecognizedRedirectURL(@Contextual val redirectURL: Uri, val expectedRedirectURL: String, val rawResponse: String) : TerminalRequestError(), java.io.Serializable, Parcelable
}
