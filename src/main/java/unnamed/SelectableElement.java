/*
 * Abstract base on top of MotionKeyBase for elements that can be picked. Subclasses implement
 * selection from a point plus start and end coordinates, hit testing against an area, and placing
 * attribute values relative to a view.
 */
package unnamed;

import android.graphics.RectF;
import android.view.View;

import java.util.HashSet;

// ---------------------------------------------------------------
// Base class of things you can select
// ---------------------------------------------------------------
abstract class SelectableElement extends MotionKeyBase {
    protected static final float SELECTION_SLOPE = 20;
    int mode = UNSET;

    abstract void select(int x, int y, float sx, float sy, float ex, float ey);

    public abstract boolean intersects(int x1, int y1, RectF area, RectF tmp, float tx, float ty);

    /**
     * Adds no attribute names, leaving the given set unchanged.
     */
    @Override
    void getAttributeNames(HashSet<String> s) {
    }

    abstract void positionAttributes(View view, RectF area, RectF rect, float tx, float ty, String[] attr, float[] value);
}
