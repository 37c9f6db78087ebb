package eu.quamera.pia.wallets

import android.app.Activity

/**
 * A payment the merchant's app starts with PiaSDK.
 */
sealed class PaymentProcess {
    /**
     * A mobile-wallet payment: the wallet, who is told how the app switch ended, the calling
     * activity, and optionally the merchant's activity that receives the result by intent.
     */
    class WalletPayment @JvmOverloads constructor(
        val wallet: MobileWallet,
        val listener: MobileWalletListener,
        val activity: Activity,
        val redirectReceiverActivityName: String? = null
    ) : PaymentProcess()
}
