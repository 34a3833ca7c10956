/*
 * Closes the dialog it was built with when its view is tapped, and logs nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClickListener extends MuClickListener {

	final SimSettingsFragment owner;
	final AlertDialog dialog;

	DismissDialogClickListener(SimSettingsFragment owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onMuClick(View view) {
		this.dialog.dismiss();
	}

}
