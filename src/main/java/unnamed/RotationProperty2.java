/*
 * Animation property that maps progress through get and applies the result as rotation around the
 * Y axis.
 */
package unnamed;

import android.view.View;

final class RotationProperty2 extends FloatProperty {

    @Override
    public void setProperty(View v, float progress) {
        v.setRotationY(get(progress));
    }
}
