package eu.quamera.pia.wallets

/**
 * A value, or the error that came instead of it.
 */
sealed class Result<out V, out E>

data class Success<V>(val value: V) : Result<V, Nothing>()
