@file:JvmName("AppSwitchActivityKt")

package eu.quamera.pia.wallets

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver

private val walletDataKey get() = "WalletIntentData"
private val resultReceiverKey get() = "resultReceiverKey"
private val redirectResultKey get() = "redirectResultKey"
val LAUNCHER_REDIRECT_INTENT_KEY get() = "LAUNCHER_REDIRECT_INTENT_KEY"

fun Intent.walletData(): WalletIntentData? = getParcelableExtra(walletDataKey)
fun Intent.setWalletData(walletData: WalletIntentData) {
    putExtra(walletDataKey, walletData)
}
fun Intent.resultReceiver(): ResultReceiver? = getParcelableExtra(resultReceiverKey)
fun Intent.setResultReceiver(receiver: ResultReceiver) {
    putExtra(resultReceiverKey, receiver)
}
fun Bundle.redirectResult(): RedirectResult? = getSerializable(redirectResultKey) as? RedirectResult
fun Bundle.setRedirectResult(result: RedirectResult) {
    putSerializable(redirectResultKey, result)
}

fun Intent.redirectResultLaunchedBy(wallet: MobileWallet): RedirectResult? =
    getSerializableExtra("${LAUNCHER_REDIRECT_INTENT_KEY}_$wallet") as? RedirectResult

fun Intent.setRedirectResultLaunchedBy(wallet: MobileWallet, result: RedirectResult) {
    putExtra("${LAUNCHER_REDIRECT_INTENT_KEY}_$wallet", result)
}

fun Context.canOpenAppForWallet(wallet: MobileWallet): Boolean =
    if(wallet == MobileWallet.MOBILEPAY) {
        canOpenAppForScheme(wallet.scheme)
    } else {
        tryOrNull { packageManager.getPackageInfo(wallet.scheme, 0) } != null
    }


fun Context.canOpenAppForScheme(scheme: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("$scheme://")
    @Suppress("DEPRECATION")
    val results = packageManager.queryIntentActivities(
        intent, PackageManager.MATCH_DEFAULT_ONLY
    )
    return results.isNotEmpty()
}

/**
 * If called `expression` executes and returns its value as [T],
 * so this function returns `null` only when `expression` returns `null` value,
 * but if called and an exception is thrown then this function swallows it
 * and returns `null`.
 */
inline fun <T> tryOrNull(expression: () -> T): T? {
    return try {
        expression.invoke()
    } catch (e: Throwable) {
        null
    }
}
