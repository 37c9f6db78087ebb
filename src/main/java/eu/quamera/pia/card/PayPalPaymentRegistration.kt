package eu.quamera.pia.card

/**
 * The merchant's registration of a PayPal payment.
 */
interface PayPalPaymentRegistration {
    fun registerPayment(callback: TransactionCallback)
}
