/*
 * Failure variant of Result that carries only an error of type T.
 */
package eu.quamera.pia.wallets

data class Failure<T>(val error: T) : Result<Nothing, T>()
