package eu.quamera.pia.card

import android.util.Pair
import eu.quamera.pia.PiaSDK
import java.io.Serializable

/**
 * The merchant of a launcher start: its id and the terminal environment.
 */
class MerchantDetails(details: Pair<String, PiaSDK.Environment>) : Serializable {
    val merchantID: String = details.first
    val environment: PiaSDK.Environment = details.second

    fun isTest() = environment == PiaSDK.Environment.TEST
}
