/*
 * Applies the animated value, passed through get, as the view's X-axis rotation.
 */
package unnamed;

import android.view.View;

final class RotationXProperty extends FloatProperty {

    @Override
    public void setProperty(View object, float value) {
        object.setRotationX(get(value));
    }
}
