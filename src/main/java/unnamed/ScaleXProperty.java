/*
 * Sets a view's horizontal scale to the value get maps from the progress.
 */
package unnamed;

import android.view.View;

final class ScaleXProperty extends FloatProperty {

  @Override
  public void setProperty(View view, float progress) {
    view.setScaleX(get(progress));
  }

}
