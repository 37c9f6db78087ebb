/*
 * Wallet error kinds. Description and data are mutable, and because each entry is a single
 * instance, every user shares them.
 */
package eu.quamera.pia.wallets

enum class MobileWalletError (var description: String, var data: Any?)
{
    INVALID_WALLET_URL("The wallet URL is invalid", null),
    WALLET_APP_NOT_FOUND("The wallet app was not found", null),
    NETWORK_ERROR("Network error", null),
}
