/*
 * Host-app callbacks for the three outcomes: a redirect arrived, the redirect was interrupted, or
 * the wallet app launch failed with an error.
 */
package eu.quamera.pia.wallets

interface MobileWalletListener {
    fun onMobileWalletRedirect(wallet: MobileWallet)
    fun onMobileWalletRedirectInterrupted(wallet: MobileWallet)
    fun onMobileWalletAppSwitchFailure(wallet: MobileWallet, error: MobileWalletError)
}
