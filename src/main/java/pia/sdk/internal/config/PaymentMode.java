package pia.sdk.internal.config;

/**
 * The payment the SDK runs; PiaSDK sets it on each start and the screens read it.
 */
public enum PaymentMode {
    PAY_WITH_NEW_CARD,
    SAVE_CARD,
    PAY_WITH_TOKEN_CARD,
    PAY_WITH_PAYTRAIL,
    PAY_WITH_VIPPS,
    PAY_WITH_SWISH
}
