package eu.quamera.pia.card

import app.payment.result.TrackedReference

/**
 * PaytrailActivity's launcher input: the merchant and its registration, carried by reference.
 */
class PaytrailActivityLauncherInput(
    val merchantDetails: MerchantDetails,
    val registration: TrackedReference<PaytrailPaymentRegistration>
) : RegistrationResponseCapture() {

    override fun register(storeCard: Boolean, callback: TransactionCallback) {
        registration.reference?.registerPayment(callback) ?: callback.failureWithError(null)
    }
}
