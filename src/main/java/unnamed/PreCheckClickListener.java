/*
 * Logs the tap and opens the fragment's confirm-disable dialog, passing the fragment's current
 * postpaid flag.
 */
package unnamed;

import android.view.View;

final class PreCheckClickListener extends MuClickListener {

	final SimSettingsFragment owner;

	PreCheckClickListener(SimSettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onMuClick(View view) {
		this.owner.logAction("pre_check");
		owner.showConfirmDisableDialog(this.owner.postpaid);
	}

}
