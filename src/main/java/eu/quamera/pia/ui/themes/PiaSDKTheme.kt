/*
 * Declares the mutable Int colors used to style the SDK screens: toolbar, web view, labels, text
 * fields, buttons, switches, card scanner screens and the token card CVC layout. The uiTheme
 * extension keeps one instance per night-mode value.
 */
package eu.quamera.pia.ui.themes

interface PiaSDKTheme {
    var toolbarColor : Int
    var toolbarTitleColor : Int
    var toolbarItemsColor : Int
    var webViewNavigationBarColor : Int
    var webViewNavigationBarItemsColor : Int
    var webViewLoaderColor : Int
    var backgroundColor : Int
    var labelTextColor : Int
    var textFieldTextColor : Int
    var textFieldBackgroundColor : Int
    var buttonBackgroundColor : Int
    var buttonTextColor : Int
    var switchThumbColor : Int
    var switchOnTintColor : Int
    var textFieldHintColor : Int
    var textFieldBorderColor : Int
    var textFieldErrorColor : Int
    var textFieldSuccessColor : Int
    var cardIOBackgroundColor : Int
    var cardIOButtonBackgroundColor : Int
    var cardIOButtonTextColor : Int
    var cardIOPreviewFrameColor : Int
    var cardIOTextColor : Int
    var tokenCardCVCLayoutBackgroundColor : Int
    /**
     * The switch uses three colors: a thumb color plus separate on and off tints.
     */
    var switchOffTintColor : Int
}
