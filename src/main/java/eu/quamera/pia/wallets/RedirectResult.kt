package eu.quamera.pia.wallets

import java.io.Serializable

/**
 * How an app switch to a wallet ended; carried back in a Bundle or an Intent.
 */
sealed class RedirectResult : Serializable
