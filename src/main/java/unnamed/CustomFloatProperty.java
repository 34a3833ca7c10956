/*
 * Passes the value returned by get(v) to mCustom.setInterpolatedValue for the view, wrapped in a
 * one-element array that every call reuses.
 */
package unnamed;

import android.view.View;

final class CustomFloatProperty extends FloatProperty {
    float[] value = new float[1];
    @Override
    public void setProperty(View object,float v) {
        value[0]=get(v);
        mCustom.setInterpolatedValue(object, value);
    }
}
