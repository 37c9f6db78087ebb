/*
 * Robolectric tests for the mobile wallet app switch. A merchant host starts a wallet payment
 * through PiaSDK, initiate() builds whichever AppSwitchActivity subclass the SDK launched, and the
 * tests drive the web view client inside it by hand. One MobileWalletListener records every
 * callback as text in heard, so each test compares the full sequence of calls, order included.
 * appFor() registers fake wallet apps in the shadow package manager before a switch can start. Two
 * tests cover MobileWalletResultReceiver and willHandleRedirectWithIntent, which reach the
 * listener without a screen.
 */
package eu.quamera.pia.wallets

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import eu.quamera.pia.Flows
import eu.quamera.pia.MerchantHost
import eu.quamera.pia.PiaSDK
import eu.quamera.pia.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class MobileWalletTest {
    /**
     * Within one test, every initiate() shares this list, so the outcomes of successive switches
     * append in order.
     */
    private val heard = mutableListOf<String>()
    private val listener = object : MobileWalletListener {
        override fun onMobileWalletRedirect(wallet: MobileWallet) { heard += "redirect $wallet" }
        override fun onMobileWalletRedirectInterrupted(wallet: MobileWallet) { heard += "interrupted $wallet" }
        override fun onMobileWalletAppSwitchFailure(wallet: MobileWallet, error: MobileWalletError) { heard += "failure $wallet $error" }
    }
    private lateinit var screen: ActivityController<out AppSwitchActivity>
    /**
     * Both getters read the current screen each time, so they follow screen after initiate()
     * replaces it.
     */
    private val webView get() = screen.get().findViewById<WebView>(R.id.app_switch_webview)
    private val client get() = shadowOf(webView).webViewClient

    @Before
    fun noOtherPaymentRunning() = PiASDK.setCurrentRunningActivity(null)

    @Test
    fun mobilePayPageOpensTheAppAndTheListenerHearsHowTheSwitchEnded() {
        // With no app resolving the mobilepayonline scheme, the SDK does not start a switch and
        // returns false.
        assertFalse(initiate())
        appFor("mobilepayonline")

        assertTrue(initiate())
        // The app-switch screen first loads the wallet page URL that the merchant's registration
        // returned.
        assertEquals(PAGE, shadowOf(webView).lastLoadedUrl)
        // A link in the wallet's scheme is handed to the app: the screen starts an activity with
        // exactly that URI.
        client.shouldOverrideUrlLoading(null, request("mobilepayonline://pay?id=1"))
        assertEquals(Uri.parse("mobilepayonline://pay?id=1"), shadowOf(screen.get()).nextStartedActivity.data)
        // Coming back through a new intent finishes the screen; this is the redirect heard first.
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("merchant://back")))
        assertTrue(screen.get().isFinishing)

        initiate()
        client.shouldOverrideUrlLoading(null, request("mobilepayonline://pay?id=2"))
        // Pausing and resuming after the switch, with no return intent, finishes the screen and is
        // heard as an interruption.
        screen.pause().resume()
        assertTrue(screen.get().isFinishing)

        initiate()
        // An HTTP 500 on the wallet page ends as a NETWORK_ERROR failure, the third call heard.
        client.onReceivedHttpError(null, request(PAGE), WebResourceResponse("text/html", "utf-8", 500, "Error", null, null))
        assertEquals(listOf("redirect MOBILEPAY", "interrupted MOBILEPAY", "failure MOBILEPAY NETWORK_ERROR"), heard)
    }

    @Test
    fun swishOpensTheAppAndOnlyTheBuyersReturnIsHeard() {
        packages.installPackage(PackageInfo().apply { packageName = "se.bankgirot.swish" })
        appFor("swish")
        // Given the app link directly, the screen starts the app at once and stays open until the
        // buyer returns.
        assertTrue(initiate(MobileWallet.SWISH, "swish://pay?token=t"))
        assertEquals(Uri.parse("swish://pay?token=t"), shadowOf(screen.get()).nextStartedActivity.data)
        assertFalse(screen.get().isFinishing)
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("merchant://back")))
        // Only the return is heard, as a single redirect, with nothing reported for the earlier
        // switch.
        assertEquals(listOf("redirect SWISH"), heard)
    }

    @Test
    fun resultReceiverHandsEachResultToItsListenerMethod() {
        // The receiver holds the listener through a WeakReference and reports every result as
        // coming from SWISH.
        val receiver = MobileWalletResultReceiver(WeakReference(listener), MobileWallet.SWISH)
        for (result in listOf(MobileWalletSuccess, MobileWalletFailure(MobileWalletError.WALLET_APP_NOT_FOUND), MobileWalletInterruption)) {
            // Each result is packed into its own Bundle and sent with the SDK's app-switch
            // redirect code; the listener gets them in send order.
            receiver.send(PiaSDK.PIA_APP_SWITCH_REDIRECT, Bundle().apply { setRedirectResult(result) })
        }
        assertEquals(listOf("redirect SWISH", "failure SWISH WALLET_APP_NOT_FOUND", "interrupted SWISH"), heard)
    }

    @Test
    fun willHandleRedirectWithIntentOnlyAnIntentCarryingAResult() {
        // An intent carrying a result launched by VIPPS is taken and reported, while a plain VIEW
        // intent is declined and reports nothing.
        val intent = Intent().apply { setRedirectResultLaunchedBy(MobileWallet.VIPPS, MobileWalletInterruption) }
        assertTrue(PiaSDK.willHandleRedirectWithIntent(intent, listener))
        assertFalse(PiaSDK.willHandleRedirectWithIntent(Intent(Intent.ACTION_VIEW, Uri.parse("merchant://other")), listener))
        assertEquals(listOf("interrupted VIPPS"), heard)
    }

    private val packages get() = shadowOf(RuntimeEnvironment.getApplication().packageManager)

    /**
     * Registers a resolver for VIEW intents on the bare scheme URI, using the scheme also as the
     * fake app's package name.
     */
    private fun appFor(scheme: String) = packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = scheme; name = "App" } })

    /** The merchant starts the payment, its server gives the wallet URL; the app-switch screen the SDK started. */
    private fun initiate(wallet: MobileWallet = MobileWallet.MOBILEPAY, url: String = PAGE): Boolean {
        val host = Robolectric.buildActivity(MerchantHost::class.java).setup().get()
        // A fresh host per call keeps each payment's started intents apart from earlier ones.
        val started = PiaSDK.initiateMobileWallet(PaymentProcess.WalletPayment(wallet, listener, host),
            object : WalletPaymentRegistration {
                // The registration calls back with the URL before returning, so the SDK has the
                // wallet URL within initiateMobileWallet.
                override fun registerPayment(callbackWithWalletURL: WalletURLCallback) =
                    callbackWithWalletURL.successWithWalletURL(Uri.parse(url))
            })
        if (started) {
            val intent = shadowOf(host).nextStartedActivity
            // The launched class is taken from the intent's component and checked to be an
            // AppSwitchActivity subclass, so the test works with whichever subclass the SDK
            // starts.
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(AppSwitchActivity::class.java), intent).setup()
            Flows.idle()
        }
        return started
    }

    /**
     * A minimal request in which only the URL varies, so the client sees each one as a plain
     * top-level GET without a gesture.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    companion object {
        const val PAGE = "https://wallet.test/pay"
    }
}
