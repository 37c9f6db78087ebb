package eu.quamera.pia.wallets

import android.content.Intent

/**
 * The app switch of the wallets whose app opens straight from the wallet URL: Swish and Vipps.
 */
internal class WalletAppSwitchActivity : AppSwitchActivity() {

    override var mobileWallet = MobileWallet.SWISH

    override fun openApp(wallet: WalletIntentData) {
        mobileWallet = MobileWallet.values().first { it.scheme == wallet.scheme }
        startActivity(Intent(Intent.ACTION_VIEW, wallet.walletURL))
    }
}
