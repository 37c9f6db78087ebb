/*
 * Single redirect result used when the app is returned to without a wallet redirect.
 */
package eu.quamera.pia.wallets

import kotlinx.serialization.Serializable

@Serializable
object MobileWalletInterruption : RedirectResult()
