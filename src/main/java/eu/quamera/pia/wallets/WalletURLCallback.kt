package eu.quamera.pia.wallets

import android.net.Uri

/**
 * The failure error is Any?, so handlers must cope with null or any type.
 */
interface WalletURLCallback {
    /**
     * Callback for successful wallet operation
     */
    fun successWithWalletURL(url: Uri)

    /**
     * Callback for failed wallet operation
     */
    fun failureWithError(error: Any?)
}
