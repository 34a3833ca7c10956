/*
 * Animatable property that sets a view's vertical scale to the inherited get of the float value.
 */
package unnamed;

import android.view.View;

final class ScaleYProperty extends FloatProperty {

    @Override
    public void setProperty(View view, float value) {
        view.setScaleY(get(value));
    }
}
