/*
 * Sets the view's horizontal translation to the value get(target) returns.
 */
package unnamed;

import android.view.View;

final class TranslationXProperty2 extends FloatProperty2 {

    @Override
    public void setProperty(View view, float target) {

        view.setTranslationX(get(target));
    }
}
