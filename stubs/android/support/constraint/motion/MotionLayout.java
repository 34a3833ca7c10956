// Stand-in for android.support.constraint.motion.MotionLayout (constraint-layout 2.0, not served; the
// 1.1.3 that is served has no motion package). A ConstraintLayout that keeps a transition's progress
// and the id of its current state (field j, the name the code reads), and jumps to the start or the
// end of the transition at once, without animating.
package android.support.constraint.motion;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class MotionLayout extends ConstraintLayout {

    /** The id of the current state; -1 before any is set. */
    public int j = -1;

    private float progress;

    public MotionLayout(Context context) {
        super(context);
    }

    public MotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getProgress() {
        return progress;
    }

    public void transitionToStart() {
        progress = 0f;
    }

    public void transitionToEnd() {
        progress = 1f;
    }

    /** Makes id the current state; width and height (-1: any) are not used here. */
    public void setState(int id, int screenWidth, int screenHeight) {
        j = id;
    }
}
