/*
 * Sets the view's rotation around the Y axis to get(target).
 */
package unnamed;

import android.view.View;

final class RotationYProperty extends FloatProperty2 {

    @Override
    public void setProperty(View view, float target) {

        view.setRotationY(get(target));
    }
}
