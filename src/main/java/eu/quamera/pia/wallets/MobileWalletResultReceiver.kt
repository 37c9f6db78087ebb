/*
 * Turns a bundle sent to this receiver into one callback on a weakly held listener, passing the
 * wallet it was built with.
 */
package eu.quamera.pia.wallets

import android.os.Bundle
import android.os.ResultReceiver
import eu.quamera.pia.PiaSDK
import java.lang.ref.WeakReference

internal class MobileWalletResultReceiver(
    val listener: WeakReference<MobileWalletListener>,
    val wallet: MobileWallet
) : ResultReceiver(null) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        super.onReceiveResult(resultCode, resultData)
        // A null bundle leaves result null, so no callback fires.
        val result = resultData?.redirectResult()
        // Nothing is delivered once the listener is collected; a failure first dismisses the SDK
        // progress indicator.
        listener.get()?.apply {
            (result as? MobileWalletSuccess)?.let {
                onMobileWalletRedirect(wallet)
            }

            (result as? MobileWalletFailure)
                ?.also { PiaSDK.dismissProgressIndicator() }
                ?.let { onMobileWalletAppSwitchFailure(wallet, it.error) }

            (result as? MobileWalletInterruption)?.let {
                onMobileWalletRedirectInterrupted(wallet)
            }
        }
    }
}
