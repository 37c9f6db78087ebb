package eu.quamera.pia.wallets

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import eu.quamera.pia.R

/**
 * Loads the wallet URL in a WebView and launches the MobilePay app with the redirect URL
 * that carries the wallet's scheme.
 */
internal class MobilepayActivity : AppSwitchActivity() {

    override val mobileWallet: MobileWallet
        get() = MobileWallet.MOBILEPAY

    override fun launchApp(wallet: WalletIntentData?) {
        // Without wallet data nothing is loaded and no failure is reported.
        wallet ?: return
        // the base class's onCreate gets here before a subclass's onCreate could set this page
        setContentView(R.layout.activity_mobilepay_webview)
        val webView = findViewById<View>(R.id.app_switch_webview) as WebView
        // The app opens only after the page redirects to a URL with the wallet's scheme, which
        // then replaces walletURL.
        webView.loadMobilePayURL(wallet) { result ->
            when (result) {
                is Success -> WalletIntentData(wallet.scheme, result.value)
                    .also { super.launchApp(it) }

                is Failure -> didFailToLaunchWalletApp(result.error)
            }
        }
    }

    /**
     * Hands the resolved URL to whichever installed app handles it.
     */
    override fun openApp(wallet: WalletIntentData) {
        startActivity(Intent(Intent.ACTION_VIEW).apply { data = wallet.walletURL })
    }
}

/**
 * @param mobilePayURLCallback receives the first URL loaded with the wallet's scheme,
 * or the first loading error
 */
fun WebView.loadMobilePayURL(
    wallet: WalletIntentData,
    mobilePayURLCallback: (Result<Uri, MobileWalletError>) -> Unit
) {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true

    // A WebViewClient may report several redirects or errors, so the result is delivered only once
    var pendingCallback: ((Result<Uri, MobileWalletError>) -> Unit)? = mobilePayURLCallback
    // Clearing in finally keeps a throwing listener from being called again by a later redirect or
    // error.
    fun callback(result: Result<Uri, MobileWalletError>) {
        try {
            pendingCallback?.invoke(result)
        } finally {
            pendingCallback = null
        }
    }

    webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Redirects with other schemes keep loading; only the wallet's scheme delivers a
            // result.
            if (wallet.scheme == request?.url?.scheme) {
                callback(Success(request.url))
                // the app switch opens this URL; the web view does not load it itself
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        // This fires for subresources too, so any HTTP error status before the scheme redirect
        // fails the whole load.
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            MobileWalletError.NETWORK_ERROR.apply {
                description = "Error loading request: ${request?.url}"
                data = errorResponse
            }.let { error ->
                callback(Failure(error))
            }
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Connection-level failures report the WebResourceError as data, while HTTP errors
            // carry the response.
            MobileWalletError.NETWORK_ERROR.apply {
                description = "Error loading request: ${request?.url}"
                data = error
            }.let { err ->
                callback(Failure(err))
            }
            super.onReceivedError(view, request, error)
        }
    }

    // Loading starts only after the client is set, so no early redirect or error is missed.
    loadUrl(wallet.walletURL.toString())
}
