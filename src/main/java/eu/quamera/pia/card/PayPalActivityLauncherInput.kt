package eu.quamera.pia.card

import app.payment.result.TrackedReference

/**
 * PayPalActivity's launcher input: the merchant and its registration, carried by reference.
 */
class PayPalActivityLauncherInput(
    val merchantDetails: MerchantDetails,
    val registration: TrackedReference<PayPalPaymentRegistration>
) : RegistrationResponseCapture() {

    override fun register(storeCard: Boolean, callback: TransactionCallback) {
        registration.reference?.registerPayment(callback) ?: callback.failureWithError(null)
    }
}
