/*
 * Declares how a payment registration is started, with its outcome reported through a
 * WalletURLCallback.
 */
package eu.quamera.pia.wallets

interface WalletPaymentRegistration {
    /**
     * Returns nothing, so the result reaches the caller only through the given callback.
     */
    fun registerPayment(callbackWithWalletURL: WalletURLCallback)
}
