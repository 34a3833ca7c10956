package unnamed;

import android.view.View;

/**
 * A view property that oscillates over a motion: get(t) is the wave value of its keyframes at
 * progress t, and each subclass writes a value to one property of a view.
 */
abstract class FloatProperty {

    SplineKeyframes keyframes;
    CustomAttribute mCustom;

    abstract void setProperty(View view, float t);

    float get(float t) {
        return (float) keyframes.evaluate(t);
    }
}
