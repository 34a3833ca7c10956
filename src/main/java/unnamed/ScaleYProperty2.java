package unnamed;

import android.view.View;

/**
 * Writes get(target) as the vertical scale factor, where 1 is unscaled.
 */
final class ScaleYProperty2 extends FloatProperty2 {

    @Override
    public void setProperty(View view, float target) {

        view.setScaleY(get(target));
    }
}
