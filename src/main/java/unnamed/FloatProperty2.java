package unnamed;

import android.view.View;

/**
 * A view property that follows a curve over a motion: get(t) is the curve's value at progress t,
 * and each subclass writes a value to one property of a view.
 */
abstract class FloatProperty2 {

    SplineCurve curve;
    private final double[] value = new double[1];

    abstract void setProperty(View view, float t);

    float get(float t) {
        curve.getPos(t, value);
        return (float) value[0];
    }
}
