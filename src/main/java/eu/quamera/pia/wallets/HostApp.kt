/*
 * Holds the state of one app switch for the whole process. prepareAppSwitch records the
 * progress-indicator choice and a weak listener, and persists the receiver activity name for each
 * wallet. AppSwitchActivity reads this state later to deliver its result.
 */
package eu.quamera.pia.wallets

import android.content.Context
import android.os.ResultReceiver
import java.lang.ref.WeakReference

object HostApp {

    var showsSDKProgressIndicator = false
        private set
    var resultReceiver: ResultReceiver? = null
    var appSwitchListener: WeakReference<MobileWalletListener>? = null
        private set

    fun prepareAppSwitch(
        wallet: MobileWallet,
        listener: MobileWalletListener,
        shouldShowProgressIndicator: Boolean,
        launchReceiverActivityName: String?,
        context: Context
    ) {
        showsSDKProgressIndicator = shouldShowProgressIndicator
        appSwitchListener = WeakReference(listener)
        setLaunchReceiverActivityNameForWallet(wallet, launchReceiverActivityName, context)
    }

    fun setLaunchReceiverActivityNameForWallet(wallet: MobileWallet, name: String?, context: Context) {
        // Keyed by the wallet scheme in preferences named after the package. commit writes
        // synchronously, and a null name removes the entry.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit().putString(wallet.scheme, name).commit()
    }
    fun redirectReceiverActivityName(wallet: MobileWallet, context: Context): String? =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString(wallet.scheme, null)
}
