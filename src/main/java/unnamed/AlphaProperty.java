/*
 * Sets a view's alpha to the value passed through the inherited get.
 */
package unnamed;

import android.view.View;

final class AlphaProperty extends FloatProperty {

  @Override
  public void setProperty(View view, float value) {
    view.setAlpha(get(value));
  }
}
