package eu.quamera.pia.wallets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.R
import java.lang.ref.WeakReference

abstract class AppSwitchActivity : Activity() {

    var isWaitingForRedirect = false
    abstract val mobileWallet : MobileWallet

    companion object {
        var instance: WeakReference<AppSwitchActivity>? = null
    }

    private fun didReceiveIntent(intent: Intent?) {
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
            launchApp(intent.walletData())
        }
    }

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
        if(wallet == null) return
        val schemeName = wallet.walletURL.scheme.toString()
        if(canOpenAppForScheme(schemeName)) {
            openApp(wallet)
            isWaitingForRedirect = true
        } else {
            val error = MobileWalletError.WALLET_APP_NOT_FOUND
            error.description = "The wallet app for scheme: $schemeName is not found in the device"
            didFailToLaunchWalletApp(error)
        }
    }

    fun <Result : RedirectResult> dismissWithResult(result: Result) {
        isWaitingForRedirect = false
        val resultReceiver = HostApp.resultReceiver
        if (HostApp.appSwitchListener?.get() != null) {
            // Deliver the result to the listener through the stored receiver
            val bundle = Bundle()
            bundle.setRedirectResult(result)
            resultReceiver!!.send(1004, bundle)
        } else {
            launchHostActivityWith(result)
        }
        finish()
    }

    fun <Result : RedirectResult> launchHostActivityWith(result: Result) {
        val activityName = HostApp.redirectReceiverActivityName(mobileWallet, this)
        if (activityName != null) {
            val intent = Intent(this, Class.forName(activityName))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setRedirectResultLaunchedBy(mobileWallet, result)
            startActivity(intent)
            if (HostApp.showsSDKProgressIndicator) {
                PiaSDK.addProgressIndicator(this)
            }
        }
    }

    abstract fun openApp(wallet: WalletIntentData)
}
