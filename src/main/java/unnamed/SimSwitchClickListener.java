/*
 * Switches the SIM between prepaid and postpaid. It logs the target state and the SIM name, asks
 * vaaduka to remove every account of the SIM, then sets the postpaid flag to the opposite of the
 * given one and dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

final class SimSwitchClickListener extends MuClickListener {

	final AlertDialog dialog;
	final boolean postpaid;
	final SimSettingsFragment owner;

	SimSwitchClickListener(SimSettingsFragment owner, boolean postpaid, AlertDialog dialog) {
		this.owner = owner;
		this.postpaid = postpaid;
		this.dialog = dialog;
	}

	@Override
	public void onMuClick(View view) {
		Bundle bundle = new Bundle();
		// The logged state is the target, e.g. postpaid true logs prepaid and sets postpaid to
		// false.
		bundle.putString("sim_state", !this.postpaid ? "prepaid" : "postpaid");
		bundle.putString("sim_type", SimCallUtils.getAoiSimName(this.owner.simSerial));
		this.owner.logAction("sim_switch_res", bundle);
		SimSettingsFragment.__.ui.vaaduka.removeAllAccounts(SimSettingsFragment.__, this.owner, owner.simSerial);
		this.owner.delayedRequestId = SimSettingsFragment.__
				.ui
				.vaaduka
				.setSim(SimSettingsFragment.__, this.owner, this.owner.simSerial, "postpaid", !this.postpaid);
		this.dialog.dismiss();
	}

}
