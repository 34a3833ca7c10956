/*
 * setProperty does nothing here; setRotationToward adds the angle of (x, y) in degrees, so x 0 and
 * y 1 add 90.
 */
package unnamed;

import android.view.View;

final class RotationTowardProperty extends FloatProperty2 {

    @Override
    public void setProperty(View view, float target) {
    }

    public void setRotationToward(View view, float target, double x, double y) {

        float rotation = get(target) + (float) Math.toDegrees(Math.atan2(y, x));
        view.setRotation(rotation);
    }
}
