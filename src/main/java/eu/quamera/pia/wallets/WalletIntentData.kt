/*
 * Pairs a scheme string with a wallet Uri in one Parcelable value.
 */
package eu.quamera.pia.wallets

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties.
 */
@Parcelize
data class WalletIntentData(val scheme: String, val walletURL: Uri) : Parcelable
