package eu.quamera.pia.wallets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import app.payment.result.TrackedReference
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.card.CardProcess
import eu.quamera.pia.card.CardProcessActivityLauncherInput
import eu.quamera.pia.card.MerchantDetails
import eu.quamera.pia.card.PayPalActivityLauncherInput
import eu.quamera.pia.card.PayPalPaymentRegistration
import eu.quamera.pia.card.PaytrailActivityLauncherInput
import eu.quamera.pia.card.PaytrailPaymentRegistration
import eu.quamera.pia.ui.themes.PiaSDKTheme
import eu.quamera.pia.ui.themes.PiaStandardTheme
import java.lang.ref.WeakReference

/**
 * The SDK's state and starts behind PiaSDK: the themes by ui mode, the activity of the payment
 * in progress, the launcher starts and the mobile-wallet app switch.
 */
object PiASDK {

    val themes = HashMap<Int, PiaSDKTheme>()
    private var currentRunningActivity: WeakReference<Activity>? = null

    /**
     * The SDK's default theme for the light or dark ui mode.
     */
    @JvmStatic
    fun netsThemeForUIMode(uiMode: Int, context: Context): PiaSDKTheme =
        PiaStandardTheme(context, uiMode and UI_MODE_NIGHT_MASK)

    @JvmStatic
    fun setThemeForUIMode(theme: PiaSDKTheme, uiMode: Int) {
        themes[uiMode and UI_MODE_NIGHT_MASK] = theme
    }

    @JvmStatic
    fun setCurrentRunningActivity(activity: Activity?) {
        currentRunningActivity = activity?.let { WeakReference(it) }
    }

    /**
     * Whether a screen of another SDK payment is running.
     */
    @JvmStatic
    fun isTransactionInProgress() = currentRunningActivity?.get() != null

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun startCardProcess(
        launcher: ActivityResultLauncher<CardProcessActivityLauncherInput>,
        cardProcess: CardProcess,
        cvcRequired: Boolean?
    ) {
        launcher.launch(CardProcessActivityLauncherInput(TrackedReference(cardProcess)))
    }

    @JvmStatic
    fun startPayPalActivity(
        launcher: ActivityResultLauncher<PayPalActivityLauncherInput>,
        merchantDetails: MerchantDetails,
        registration: PayPalPaymentRegistration
    ) {
        launcher.launch(PayPalActivityLauncherInput(merchantDetails, TrackedReference(registration)))
    }

    @JvmStatic
    fun startPaytrailActivity(
        launcher: ActivityResultLauncher<PaytrailActivityLauncherInput>,
        merchantDetails: MerchantDetails,
        registration: PaytrailPaymentRegistration
    ) {
        launcher.launch(PaytrailActivityLauncherInput(merchantDetails, TrackedReference(registration)))
    }

    /**
     * Registers the wallet payment, then switches to the wallet's app; the listener hears how the
     * switch ended. False when the wallet's app is not on the device.
     */
    @JvmStatic
    fun initiateMobileWallet(
        walletPayment: PaymentProcess.WalletPayment,
        showsProgressIndicator: Boolean,
        registration: WalletPaymentRegistration
    ): Boolean {
        val activity = walletPayment.activity
        val wallet = walletPayment.wallet
        if (!activity.canOpenAppForWallet(wallet)) return false
        registration.registerPayment(object : WalletURLCallback {
            override fun successWithWalletURL(url: android.net.Uri) = activity.runOnUiThread {
                HostApp.prepareAppSwitch(wallet, walletPayment.listener, showsProgressIndicator,
                    walletPayment.redirectReceiverActivityName, activity)
                val appSwitch = if (wallet == MobileWallet.MOBILEPAY) MobilepayActivity::class.java
                else WalletAppSwitchActivity::class.java
                activity.startActivity(Intent(activity, appSwitch).apply {
                    setWalletData(WalletIntentData(wallet.scheme, url))
                    setResultReceiver(MobileWalletResultReceiver(WeakReference(walletPayment.listener), wallet))
                })
            }

            override fun failureWithError(error: Any?) = activity.runOnUiThread {
                walletPayment.listener.onMobileWalletAppSwitchFailure(wallet,
                    MobileWalletError.NETWORK_ERROR.apply { description = "The payment's registration failed"; data = error })
            }
        })
        return true
    }

    /**
     * Hands a wallet result that reached the merchant's receiver activity by intent to the
     * listener; false when the intent carries none.
     */
    @JvmStatic
    fun willHandleRedirectWithIntent(intent: Intent?, listener: MobileWalletListener): Boolean {
        for (wallet in MobileWallet.values()) {
            val result = intent?.redirectResultLaunchedBy(wallet) ?: continue
            MobileWalletResultReceiver(WeakReference(listener), wallet)
                .send(PiaSDK.PIA_APP_SWITCH_REDIRECT, Bundle().apply { setRedirectResult(result) })
            return true
        }
        return false
    }
}
