package eu.quamera.pia.card

import eu.quamera.pia.RegisterPaymentHandler
import eu.quamera.pia.data.model.OrderInfo
import eu.quamera.pia.data.model.TokenCardInfo

/**
 * A card payment started with PiaSDK.startCardProcessActivity: the merchant, what is paid and
 * the merchant's registration of the payment.
 */
sealed class CardProcess(val merchantDetails: MerchantDetails, val registration: RegisterPaymentHandler) {
    /**
     * Whether a card scanner may be offered to fill the form.
     */
    var allowsCardScanner = true
    open val order: OrderInfo? get() = null
    open val tokenCardInfo: TokenCardInfo? get() = null

    /**
     * Pays with a card the buyer types in.
     */
    class CardPayment(merchantDetails: MerchantDetails, override val order: OrderInfo, registration: RegisterPaymentHandler) :
        CardProcess(merchantDetails, registration)

    /**
     * Saves a card the buyer types in.
     */
    class CardTokenization(merchantDetails: MerchantDetails, registration: RegisterPaymentHandler) :
        CardProcess(merchantDetails, registration)

    /**
     * Pays with a card saved earlier.
     */
    class TokenizedCardPayment(
        merchantDetails: MerchantDetails,
        override val order: OrderInfo,
        override val tokenCardInfo: TokenCardInfo,
        registration: RegisterPaymentHandler
    ) : CardProcess(merchantDetails, registration)
}
