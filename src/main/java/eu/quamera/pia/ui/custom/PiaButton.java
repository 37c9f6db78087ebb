/*
 * A plain AppCompat button for the SDK's screens, built from layouts through the two-argument
 * constructor.
 */
package eu.quamera.pia.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The SDK's action button (pay, save).
 */
public class PiaButton extends AppCompatButton {

    public PiaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
