/*
 * Sets the view's vertical translation to the value get(target) returns.
 */
package unnamed;

import android.view.View;

final class TranslationYProperty2 extends FloatProperty2 {

    @Override
    public void setProperty(View view, float target) {

        view.setTranslationY(get(target));
    }
}
