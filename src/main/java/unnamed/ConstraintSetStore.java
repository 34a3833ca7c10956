package unnamed;

import android.support.constraint.ConstraintSet;
import android.support.constraint.motion.MotionLayout;
import android.util.SparseArray;

/**
 * A motion scene: its constraint sets by id, the transition now in force and the layout it moves.
 */
final class ConstraintSetStore {

    final SparseArray<ConstraintSet> constraintSets = new SparseArray<>();
    ConstraintTransition currentTransition;
    MotionLayout motionLayout;
}
