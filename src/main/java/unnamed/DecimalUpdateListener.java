/*
 * Writes each value of a ValueAnimator into a TextView through the given DecimalFormat.
 * UiUtils.animateIncreaseNum attaches it with a pattern that keeps at most two decimals.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.text.DecimalFormat;

final class DecimalUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final UiUtils owner;
    final TextView target;
    final DecimalFormat format;

    DecimalUpdateListener(final UiUtils owner, final TextView target, final DecimalFormat format) {
        this.owner = owner;
        this.target = target;
        this.format = format;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        target.setText(String.valueOf(format.format(animation.getAnimatedValue())));
    }
}
