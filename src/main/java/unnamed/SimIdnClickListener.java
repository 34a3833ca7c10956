/*
 * Logs the tap and opens the settings fragment's number dialog.
 */
package unnamed;

import android.view.View;

final class SimIdnClickListener extends MuClickListener {


	final SimSettingsFragment owner;

	SimIdnClickListener(SimSettingsFragment owner) {
		this.owner = owner;
		
	}

	@Override
	public void onMuClick(View view) {
		this.owner.logAction("d_sim_idn");
		this.owner.showNumberDialog();
	}
	
}
