/*
 * Animates a view's height from startHeight down to zero and sets it to GONE on the final frame.
 * UiUtils.collapse builds it with the view's measured height.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CollapseAnimation extends Animation {
    final UiUtils owner;
    final View view;
    final int startHeight;

    CollapseAnimation(final UiUtils owner, final View view, final int startHeight) {
        super();
        this.owner = owner;
        this.view = view;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        if (interpolatedTime == 1)
            view.setVisibility(View.GONE);
        else {
            // At interpolatedTime 0.5 with startHeight 200 the height becomes 200 - 100 = 100.
            view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
