/*
 * Sets the view's rotation, in degrees, to get(target).
 */
package unnamed;

import android.view.View;

final class RotationProperty3 extends FloatProperty2 {

    @Override
    public void setProperty(View view, float target) {

        view.setRotation(get(target));
    }
}
