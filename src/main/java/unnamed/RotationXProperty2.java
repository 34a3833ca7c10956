/*
 * Sets the view's rotation around the X axis to get(target).
 */
package unnamed;

import android.view.View;

final class RotationXProperty2 extends FloatProperty2 {

    @Override
    public void setProperty(View view, float target) {

        view.setRotationX(get(target));
    }
}
