/*
 * Animation listener that makes its view visible both when the animation starts and when it ends;
 * repeats leave visibility unchanged.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

final class FadeInListener implements Animation.AnimationListener {
    final View view;

    FadeInListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Visible from the start, so the animation is seen while it runs.
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
