package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.util.Xml;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Transitions contain the rules for a transformation of a constraintSet and the details of
 * how to interpolate values, read from a Transition XML element.
 */
public final class ConstraintTransition {
    int startId = 0;
    int endId = 0;
    int interpolatorType = 0;
    /**
     * Defaults apply when the XML omits an attribute: duration is 400 and the ids stay 0.
     */
    int duration = 400;
    float staggered = 0;
    ArrayList keyFrames = new ArrayList();
    OnSwipe onSwipe = null;
    ArrayList onClicks = new ArrayList();
    final ConstraintSetStore store;

    ConstraintTransition(ConstraintSetStore store) {
        this.store = store;
    }

    ConstraintTransition(ConstraintSetStore store, Context context, XmlPullParser xmlPullParser) {
        this.store = store;
        readAttributes(store, context, Xml.asAttributeSet(xmlPullParser));
    }

    public void addOnClick(Context context, XmlPullParser xmlPullParser) {
        onClicks.add(new TransitionClickHandler(context, this, xmlPullParser));
    }

    /**
     * The TypedArray is recycled right after use, so applyAttributes must not keep a reference to
     * it.
     */
    private void readAttributes(ConstraintSetStore store,Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.Transition);
        applyAttributes(store,context, a);
        a.recycle();
    }

    /**
     * Attributes are handled in the order the TypedArray reports them. Unknown indices are
     * ignored.
     */
    private void applyAttributes(ConstraintSetStore store, Context context, TypedArray a) {
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.Transition_constraintSetEnd) {
                // Falls back to the current endId when the attribute has no resource.
                endId = a.getResourceId(attr, endId);
                String type = context.getResources().getResourceTypeName(endId);
                // An id that points to a layout resource, rather than a constraint set, is loaded
                // into a ConstraintSet and stored under that same id in the store.
                if ("layout".equals(type)) {
                    ConstraintSet data = new ConstraintSet();
                    data.load(context, endId);
                    store.constraintSets.append(endId, data);
                }
            }
            else if (attr == R.styleable.Transition_constraintSetStart) {
                startId = a.getResourceId(attr, startId);
                String type = context.getResources().getResourceTypeName(startId);
                // Same as the end id: a layout id becomes a stored ConstraintSet under its own
                // id.
                if ("layout".equals(type)) {
                    ConstraintSet data = new ConstraintSet();
                    data.load(context, startId);
                    store.constraintSets.append(startId, data);
                }
            }
            else if (attr == R.styleable.Transition_interpolator) {
                // This is read with getInteger, while duration uses getInt.
                interpolatorType = a.getInteger(attr, interpolatorType);
            }
            else if (attr == R.styleable.Transition_duration) {
                duration = a.getInt(attr, duration);
            }
            else if (attr == R.styleable.Transition_staggered) {
                staggered = a.getFloat(attr,staggered);
            }
        }
    }

}
