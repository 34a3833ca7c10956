/*
 * Dismisses the brightness dialog after logging the tap as "ok".
 */
package unnamed;

import android.view.View;

final class BrightnessOkClickListener extends MuClickListener {
	
	final BrightnessAppDialog dialog;
	
	BrightnessOkClickListener(BrightnessAppDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onMuClick(View clickedView) {
		dialog.logAction("ok");
		dialog.dismiss();
	}
}
