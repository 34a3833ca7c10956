/*
 * Sets the view's horizontal scale factor to the value get(target) returns.
 */
package unnamed;

import android.view.View;

final class ScaleXProperty2 extends FloatProperty2 {

    @Override
    public void setProperty(View view, float target) {

        view.setScaleX(get(target));
    }
}
