package eu.quamera.pia.card

import android.net.Uri
import android.os.Parcelable

/**
 * How a merchant's registration answers: the registered transaction, or the failure with the
 * merchant's own error.
 */
interface TransactionCallback {
    fun successWithTransactionIDAndRedirectURL(transactionId: String, redirectUrl: Uri)

    fun failureWithError(error: Parcelable?)
}
