package app.card.tokenized.cvc;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Writes each animated int to the target as its layout height in pixels.
 */
public class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final View target;

    public HeightAnimationListener(View view) {
        this.target = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        // The target must already have layout params.
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        layoutParams.height = value;
        target.setLayoutParams(layoutParams);
    }
}
