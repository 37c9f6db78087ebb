/*
 * The supported wallets, each with the scheme or package name used to detect its app.
 */
package eu.quamera.pia.wallets

enum class MobileWallet (val scheme : String) {
    MOBILEPAY("mobilepayonline"),
    SWISH("se.bankgirot.swish"),
    VIPPS("no.dnb.vipps"),
    VIPPS_TEST("no.dnb.vipps.mt")
}
