/*
 * Watches the scale-in of the done text in ReadingSmsStep. Only the end event acts, and at that
 * point the dialog starts its completion timer.
 */
package unnamed;

import android.view.animation.Animation;

final class ReadingAnimationListener implements Animation.AnimationListener {

    final ReadingSmsStep step;

    ReadingAnimationListener(ReadingSmsStep step) {
        this.step = step;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        step.callback.startCompletionTimer();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
