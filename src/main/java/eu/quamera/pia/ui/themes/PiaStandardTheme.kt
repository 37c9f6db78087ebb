/*
 * Builds the SDK's default colour set for a given night mode by resolving the colour resources
 * through a configuration context whose night bits are replaced by uiMode. Each property is read
 * once at construction from that context, so later changes to the app's configuration do not
 * affect an instance, though each var can still be reassigned.
 */
package eu.quamera.pia.ui.themes

import android.content.Context
import android.content.res.Configuration
import eu.quamera.pia.R

/**
 * The SDK's default theme: its colours from the colour resources of the given ui mode
 * (values-night for the dark one).
 */
class PiaStandardTheme(context: Context, uiMode: Int) : PiaSDKTheme {
    /**
     * Copies the configuration so the context's own is left alone, clears the night bits and ORs
     * in uiMode; with a current NIGHT_NO and uiMode NIGHT_YES the result is NIGHT_YES with all
     * other bits kept. uiMode is expected to hold only night bits, as netsThemeForUIMode passes it
     * masked.
     */
    private val resources = context.createConfigurationContext(Configuration(context.resources.configuration).also {
        it.uiMode = uiMode or (it.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
    }).resources

    /**
     * Passes no theme, so each colour comes from the resource alone.
     */
    private fun color(id: Int) = resources.getColor(id, null)

    /**
     * Kotlin initialises these in declaration order after resources, which must stay above them
     * for color() to read it.
     */
    override var toolbarColor = color(R.color.pia_toolbar_color)
    override var toolbarTitleColor = color(R.color.pia_toolbar_title_color)
    override var toolbarItemsColor = color(R.color.pia_toolbar_items_color)
    override var webViewNavigationBarColor = color(R.color.pia_web_view_navigation_bar_color)
    override var webViewNavigationBarItemsColor = color(R.color.pia_web_view_navigation_bar_items_color)
    override var webViewLoaderColor = color(R.color.pia_web_view_loader_color)
    override var backgroundColor = color(R.color.pia_background_color)
    override var labelTextColor = color(R.color.pia_label_text_color)
    override var textFieldTextColor = color(R.color.pia_text_field_text_color)
    override var textFieldBackgroundColor = color(R.color.pia_text_field_background_color)
    override var buttonBackgroundColor = color(R.color.pia_button_background_color)
    override var buttonTextColor = color(R.color.pia_button_text_color)
    override var switchThumbColor = color(R.color.pia_switch_thumb_color)
    override var switchOnTintColor = color(R.color.pia_switch_on_tint_color)
    override var textFieldHintColor = color(R.color.pia_text_field_hint_color)
    override var textFieldBorderColor = color(R.color.pia_text_field_border_color)
    override var textFieldErrorColor = color(R.color.pia_text_field_error_color)
    override var textFieldSuccessColor = color(R.color.pia_text_field_success_color)
    override var cardIOBackgroundColor = color(R.color.pia_card_io_background_color)
    override var cardIOButtonBackgroundColor = color(R.color.pia_card_io_button_background_color)
    override var cardIOButtonTextColor = color(R.color.pia_card_io_button_text_color)
    override var cardIOPreviewFrameColor = color(R.color.pia_card_io_preview_frame_color)
    override var cardIOTextColor = color(R.color.pia_card_io_text_color)
    override var tokenCardCVCLayoutBackgroundColor = color(R.color.pia_token_card_cvc_layout_background_color)
    override var switchOffTintColor = color(R.color.pia_switch_off_tint_color)
}
