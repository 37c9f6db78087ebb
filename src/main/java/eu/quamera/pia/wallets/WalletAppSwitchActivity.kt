package eu.quamera.pia.wallets

import android.content.Intent
import android.os.Handler

/**
 * The app switch of the wallets whose app opens straight from the wallet URL: Swish and Vipps.
 */
internal class WalletAppSwitchActivity : AppSwitchActivity() {

    override var mobileWallet = MobileWallet.SWISH

    /**
     * Opens the app once the screen has resumed: that first onResume is no return from the app.
     */
    override fun launchApp(wallet: WalletIntentData?) {
        Handler(mainLooper).post { super.launchApp(wallet) }
    }

    override fun openApp(wallet: WalletIntentData) {
        mobileWallet = MobileWallet.values().first { it.scheme == wallet.scheme }
        startActivity(Intent(Intent.ACTION_VIEW, wallet.walletURL))
    }
}
