/*
 * Callback contract for MotionLayout transitions, reporting progress between two state ids and
 * completion at a final state.
 */
package unnamed;

import android.support.constraint.motion.MotionLayout;

public interface MotionTransitionListener {

  void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress);

  void onTransitionCompleted(MotionLayout motionLayout, int currentId);
}
