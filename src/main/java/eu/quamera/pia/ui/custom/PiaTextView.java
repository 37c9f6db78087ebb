/*
 * A plain AppCompat text view for the SDK's labels, built from layout XML through its constructor.
 */
package eu.quamera.pia.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The SDK's labels.
 */
public class PiaTextView extends AppCompatTextView {

    public PiaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
