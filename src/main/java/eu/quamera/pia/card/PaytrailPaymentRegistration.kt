package eu.quamera.pia.card

/**
 * The merchant's registration of a Paytrail payment.
 */
interface PaytrailPaymentRegistration {
    fun registerPayment(callback: TransactionCallback)
}
