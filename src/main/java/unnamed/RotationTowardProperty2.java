package unnamed;

import android.view.View;

final class RotationTowardProperty2 extends FloatProperty {
	
	@Override
	public void setProperty(View view, float t) {
	}
	
	// Rotates the view by the curve value plus the angle of the path direction (dx, dy)
	public void setRotationToward(View view, float t, double dx, double dy) {
		// atan2 copes with dx of zero: dx=0, dy=1 adds 90 degrees.
		view.setRotation(get(t) + (float) Math.toDegrees(Math.atan2(dy, dx)));
	}
}
