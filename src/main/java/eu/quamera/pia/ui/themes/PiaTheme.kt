/*
 * Returns the cached theme for the Context's night-mode bits, first creating and storing a default
 * through PiASDK for that mode. JvmName exposes this to Java as PiaTheme.
 */
@file:JvmName("PiaTheme")

package eu.quamera.pia.ui.themes

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import eu.quamera.pia.wallets.PiASDK

internal val Context.uiTheme : PiaSDKTheme
    get() {
        val uiMode = resources.configuration.uiMode and UI_MODE_NIGHT_MASK
        if (PiASDK.themes[uiMode] == null) {
            val netsTheme = PiASDK.netsThemeForUIMode(uiMode, this)
            PiASDK.setThemeForUIMode(netsTheme, uiMode)
        }

        return PiASDK.themes[uiMode]!!
    }
