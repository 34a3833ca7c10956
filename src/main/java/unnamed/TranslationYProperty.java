/*
 * Applies a value to a view's translationY after passing it through get.
 */
package unnamed;

import android.view.View;

final class TranslationYProperty extends FloatProperty {

  @Override
  public void setProperty(View object, float value) {
    object.setTranslationY(get(value));
  }
}
