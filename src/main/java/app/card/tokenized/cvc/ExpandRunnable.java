/*
 * Reveals the fragment's CVC layout with a height animation when run; the fragment posts it after
 * a delay.
 */
package app.card.tokenized.cvc;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandRunnable implements Runnable {
    public final TokenCardCvcFragment fragment;

    public ExpandRunnable(TokenCardCvcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.cvcLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with unspecified specs gives the layout's natural height, which becomes the
        // end value. The height starts at 1 px, and HeightAnimationListener writes each frame's
        // value.
        fragment.cvcLayout.measure(widthSpec, heightSpec);

        LinearLayout layout = fragment.cvcLayout;
        int measuredHeight = layout.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(1, measuredHeight);
        animator.addUpdateListener(new HeightAnimationListener(layout));
        animator.start();
    }
}
