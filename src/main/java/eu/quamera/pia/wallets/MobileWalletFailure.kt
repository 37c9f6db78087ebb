/*
 * Serializable redirect result that carries the wallet error which ended the app switch.
 */
package eu.quamera.pia.wallets

import kotlinx.serialization.Serializable

@Serializable
data class MobileWalletFailure (val error: MobileWalletError) : RedirectResult()
