/*
 * Grows a view's layout height frame by frame and hands it back to WRAP_CONTENT at the end;
 * PlacementAdLoader.animateHeight measures the target and starts it.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

final class AdHeightAnimation extends Animation {

    final PlacementAdLoader owner;
    final View view;
    final int height;

    AdHeightAnimation(PlacementAdLoader owner, View view, int height) {
        this.owner = owner;
        this.view = view;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // For a 300 px target at time 0.5 the height is 150. At exactly 1 the fixed height is
        // dropped so the view keeps its natural size.
        view.getLayoutParams().height = interpolatedTime == 1
                ? FrameLayout.LayoutParams.WRAP_CONTENT
                : (int) (height * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
