/*
 * Drives a MotionLayout transition when a target view is clicked, with the target view id and
 * click mode read from the OnClick attributes of the XML element the parser is on. After
 * construction, attachToLayout registers the handler on the view with that id. onClick reads the
 * layout and current transition from the transition's store and, depending on mode, animates
 * toward an end, toggles, or jumps straight to a state.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.motion.MotionLayout;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

final class TransitionClickHandler implements View.OnClickListener {
    private final ConstraintTransition transition;
    /**
     * Stays 0 when the XML gives no target attribute.
     */
    int targetId;
    // 0: to end, 1: toggle, 2: to start, 3 and 4: set the transition's state
    int mode = 1;

    public TransitionClickHandler(Context context, ConstraintTransition transition, XmlPullParser parser) {
        this.transition = transition;
        TypedArray typedArray = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.OnClick);
        int indexCount = typedArray.getIndexCount();

        for (int i = 0; i < indexCount; i++) {
            int attrType = typedArray.getIndex(i);
            if (attrType == R.styleable.OnClick_target) {
                this.targetId = typedArray.getResourceId(attrType, this.targetId);
            } else if (attrType == R.styleable.OnClick_mode) {
                this.mode = typedArray.getInt(attrType, this.mode);
            }
        }

        // The TypedArray must be recycled once the attributes are read.
        typedArray.recycle();
    }

    public void attachToLayout(MotionLayout layout) {
        View targetView = layout.findViewById(this.targetId);
        if (targetView == null) {
            // When no view has the id, only an error is logged and no click listener is set.
            Log.e("MotionScene", " (*)  could not find id " + this.targetId);
        } else {
            targetView.setOnClickListener(this);
        }
    }

    /**
     * Always true when the given transition is this handler's own. Otherwise it holds only at
     * progress exactly 0 or 1: at 0, j must equal the destination id (endId going forward, startId
     * going backward); at 1, j must equal the origin id.
     */
    boolean isTransitionReady(ConstraintTransition transitionFalse, boolean forward, MotionLayout motionLayout) {
        if (this.transition == transitionFalse) {
            return true;
        } else {
            int startId = forward ? this.transition.startId : this.transition.endId;
            int endId = forward ? this.transition.endId : this.transition.startId;
            if (motionLayout.getProgress() == 0.0F) {
                return motionLayout.j == endId ? true : false;
            } else if (motionLayout.getProgress() == 1.0F) {
                return motionLayout.j == startId ? true : false;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        MotionLayout motionLayout2 = this.transition.store.motionLayout;
        ConstraintTransition transitionFalse = this.transition.store.currentTransition;
        switch(this.mode) {
            case 0:
                if (this.isTransitionReady(transitionFalse, true, motionLayout2)) {
                    motionLayout2.transitionToEnd();
                }
                break;
            case 1:
                // Toggles only while this is the current transition; progress 0.7 goes to start,
                // while 0.5 or less goes to end.
                if (this.transition.store.currentTransition == this.transition) {
                    if (motionLayout2.getProgress() > 0.5F) {
                        motionLayout2.transitionToStart();
                    } else {
                        motionLayout2.transitionToEnd();
                    }
                }
                break;
            case 2:
                if (isTransitionReady(transitionFalse, false, motionLayout2)) {
                    motionLayout2.transitionToStart();
                }
                break;
            case 3:
                // Jumps straight to the end state with no animation guard; mode 4 does the same
                // for the start state.
                motionLayout2.setState(this.transition.endId, -1, -1);
                break;
            case 4:
                motionLayout2.setState(this.transition.startId, -1, -1);
                break;
            default:
                break;
        }

    }
}
