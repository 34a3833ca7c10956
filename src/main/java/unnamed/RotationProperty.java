/*
 * Sets the view's rotation to the value after passing it through the inherited get.
 */
package unnamed;

import android.view.View;

final class RotationProperty extends FloatProperty {

	@Override
	public void setProperty(View view, float value) {
		view.setRotation(get(value));
	}
}
