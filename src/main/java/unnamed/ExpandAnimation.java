/*
 * Grows a view's height from zero toward a target height that UiUtils.expand measures beforehand.
 * On the last frame it switches to WRAP_CONTENT, so later content changes can still resize the
 * view.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ExpandAnimation extends Animation {
    final UiUtils owner;
    final View view;
    final int targetHeight;

    ExpandAnimation(final UiUtils owner, final View view, final int targetHeight) {
        super();
        this.owner = owner;
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
