/*
 * Manages the hand-off to an external wallet app and the return from it. onCreate and onNewIntent
 * read the incoming intent. An intent with a ResultReceiver and wallet data launches the wallet;
 * any other intent is the redirect coming back and counts as success. Resuming while still waiting
 * counts as an interruption. Every outcome goes through dismissWithResult, which sends the result
 * to the stored receiver if the listener is still alive, or otherwise starts the host activity
 * saved for the wallet, and then finishes. The extensions below define the keys that carry this
 * data in intents and bundles.
 */
package eu.quamera.pia.wallets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.R
import java.lang.ref.WeakReference

abstract class AppSwitchActivity : Activity() {

    /**
     * Set only after openApp and cleared in dismissWithResult. A redirect arriving through
     * onNewIntent clears it before onResume runs, so only a return without a redirect reaches
     * didInterruptRedirect.
     */
    var isWaitingForRedirect = false
    abstract val mobileWallet : MobileWallet

    companion object {
        /**
         * Held weakly so the static field does not keep a finished activity alive.
         */
        var instance: WeakReference<AppSwitchActivity>? = null
    }

    private fun didReceiveIntent(intent: Intent?) {
        // While PiASDK reports a transaction in progress, the intent is ignored and the activity
        // closes without delivering any result.
        if (PiASDK.isTransactionInProgress()) {
            finish()
            return
        }

        if(intent?.resultReceiver() == null) {
            // App opened with a redirect URL deeplink/universal link intent
            didOpenFromRedirect(intent)
        }
        else {
            // App opened with a WalletIntentData intent
            HostApp.resultReceiver = intent.resultReceiver()
            // The receiver is stored in HostApp rather than on this instance, so dismissWithResult
            // can still reach it when the redirect arrives through a later intent.
            launchApp(intent.walletData())
        }
    }

    /**
     * The redirect intent's contents are not inspected; arriving here at all is treated as
     * success.
     */
    fun didOpenFromRedirect(redirectIntent: Intent?) {
        dismissWithResult(MobileWalletSuccess)
    }
    open fun didInterruptRedirect() {
        dismissWithResult(MobileWalletInterruption)
    }
    fun didFailToLaunchWalletApp(error: MobileWalletError) {
        dismissWithResult(MobileWalletFailure(error))
    }

    override fun onBackPressed() {
        // Disable back button
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_app_switch)
        didReceiveIntent(intent)
        if (HostApp.showsSDKProgressIndicator) {
            PiaSDK.addProgressIndicator(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        didReceiveIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        if (isWaitingForRedirect) {
            didInterruptRedirect()
        }
    }

    open fun launchApp(wallet: WalletIntentData?) {
        // Without wallet data this returns without launching or dismissing.
        if(wallet == null) return
        val schemeName = wallet.walletURL.scheme.toString()
        if(canOpenAppForScheme(schemeName)) {
            openApp(wallet)
            isWaitingForRedirect = true
        } else {
            val error = MobileWalletError.WALLET_APP_NOT_FOUND
            // Enum entries are single instances, so this description stays changed for every later
            // use of WALLET_APP_NOT_FOUND.
            error.description = "The wallet app for scheme: $schemeName is not found in the device"
            didFailToLaunchWalletApp(error)
        }
    }

    fun <T : RedirectResult> dismissWithResult(result: T) {
        isWaitingForRedirect = false
        val resultReceiver = HostApp.resultReceiver
        // The listener is held weakly; if it was collected or never set, the result goes to the
        // host activity instead. The receiver is force-unwrapped here, so this branch expects
        // launchApp to have stored it.
        if (HostApp.appSwitchListener?.get() != null) {
            // Deliver the result to the listener through the stored receiver
            val bundle = Bundle()
            bundle.setRedirectResult(result)
            resultReceiver!!.send(PiaSDK.PIA_APP_SWITCH_REDIRECT, bundle)
        } else {
            launchHostActivityWith(result)
        }
        // Finishes in both branches, after the result has been handed on.
        finish()
    }

    fun <T : RedirectResult> launchHostActivityWith(result: T) {
        // Reads the class name that prepareAppSwitch saved under the wallet's scheme. With no
        // saved name nothing is launched, but the caller still finishes.
        val activityName = HostApp.redirectReceiverActivityName(mobileWallet, this)
        if (activityName != null) {
            val intent = Intent(this, Class.forName(activityName))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The extra key includes the enum name, for example
            // LAUNCHER_REDIRECT_INTENT_KEY_SWISH, so the reader must pass the same wallet to
            // redirectResultLaunchedBy.
            intent.setRedirectResultLaunchedBy(mobileWallet, result)
            startActivity(intent)
            if (HostApp.showsSDKProgressIndicator) {
                PiaSDK.addProgressIndicator(this)
            }
        }
    }

    abstract fun openApp(wallet: WalletIntentData)
}

/**
 * Getters returning constant strings; each reader below uses the same key as its writer.
 */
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
    // MATCH_DEFAULT_ONLY keeps only activities that accept an implicit view intent; any match
    // counts as installed.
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
