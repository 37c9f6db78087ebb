/*
 * Data-free redirect result that the receiver answers with onMobileWalletRedirect.
 */
package eu.quamera.pia.wallets

import kotlinx.serialization.Serializable

@Serializable
internal object MobileWalletSuccess : RedirectResult()
