/*
 * Sets a view's X translation to the given value passed through get.
 */
package unnamed;

import android.view.View;

final class TranslationXProperty extends FloatProperty {
    @Override
    public void setProperty(View view, float value) {
        view.setTranslationX(get(value));
    }
}
