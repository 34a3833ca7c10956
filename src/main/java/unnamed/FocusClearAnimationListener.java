/*
 * Clears focus from the trigger's view once the animation started by HHViewTrigger.playAnimation
 * ends; start and repeat events are ignored.
 */
package unnamed;

import android.view.animation.Animation;

final class FocusClearAnimationListener implements Animation.AnimationListener {

  final HHViewTrigger owner;

  FocusClearAnimationListener(HHViewTrigger owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {
    owner.view.clearFocus();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }
}
