package eu.quamera.pia.wallets

import android.content.Intent
import android.view.View
import android.webkit.WebView
import eu.quamera.pia.R

/**
 * Loads the wallet URL in a WebView and launches the MobilePay app with the redirect URL
 * that carries the wallet's scheme.
 */
internal class MobilepayActivity : AppSwitchActivity() {

    override val mobileWallet: MobileWallet
        get() = MobileWallet.MOBILEPAY

    override fun launchApp(wallet: WalletIntentData?) {
        // Without wallet data nothing is loaded and no failure is reported.
        wallet ?: return
        // the base class's onCreate gets here before a subclass's onCreate could set this page
        setContentView(R.layout.activity_mobilepay_webview)
        val webView = findViewById<View>(R.id.app_switch_webview) as WebView
        // The app opens only after the page redirects to a URL with the wallet's scheme, which
        // then replaces walletURL.
        webView.loadMobilePayURL(wallet) { result ->
            when (result) {
                is Success -> WalletIntentData(wallet.scheme, result.value)
                    .also { super.launchApp(it) }

                is Failure -> didFailToLaunchWalletApp(result.error)
            }
        }
    }

    /**
     * Hands the resolved URL to whichever installed app handles it.
     */
    override fun openApp(wallet: WalletIntentData) {
        startActivity(Intent(Intent.ACTION_VIEW).apply { data = wallet.walletURL })
    }
}
