package eu.quamera.pia.card

import android.net.Uri
import android.os.Parcelable
import java.io.Serializable

/**
 * The input of a launcher start, handed to the SDK's screen under ParsingResultContract.key. It
 * asks the merchant's registration and keeps what came back: the transaction id for the
 * PaymentResult, or the registration's error.
 */
abstract class RegistrationResponseCapture : Serializable {
    var capturedTransactionID: String? = null

    @Transient
    var capturedRegistrationError: Parcelable? = null

    /**
     * Calls the merchant's registration; [storeCard]: the buyer chose to save the card.
     */
    protected abstract fun register(storeCard: Boolean, callback: TransactionCallback)

    @JvmOverloads
    fun registerPayment(callback: TransactionCallback, storeCard: Boolean = false) {
        register(storeCard, object : TransactionCallback {
            override fun successWithTransactionIDAndRedirectURL(transactionId: String, redirectUrl: Uri) {
                capturedTransactionID = transactionId
                callback.successWithTransactionIDAndRedirectURL(transactionId, redirectUrl)
            }

            override fun failureWithError(error: Parcelable?) {
                capturedRegistrationError = error
                callback.failureWithError(error)
            }
        })
    }
}
