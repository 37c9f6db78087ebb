package eu.quamera.pia.card

import android.net.Uri
import app.payment.result.TrackedReference

/**
 * The card screen's launcher input: the card process, carried by reference since it holds the
 * merchant's registration.
 */
class CardProcessActivityLauncherInput(val cardProcess: TrackedReference<CardProcess>) : RegistrationResponseCapture() {

    override fun register(storeCard: Boolean, callback: TransactionCallback) {
        val info = cardProcess.reference?.registration?.doRegisterPaymentRequest(storeCard)
        val transactionId = info?.transactionId
        val redirectUrl = info?.redirectUrl
        if (transactionId != null && redirectUrl != null) {
            callback.successWithTransactionIDAndRedirectURL(transactionId, Uri.parse(redirectUrl))
        } else {
            callback.failureWithError(null)
        }
    }
}
