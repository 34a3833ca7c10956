/*
 * Logs the prime toggle with the state it had before the tap, then asks the settings fragment to
 * flip it.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

final class JioSwitchClickListener extends MuClickListener {

	final boolean prime;
	final SimSettingsFragment owner;


	JioSwitchClickListener(SimSettingsFragment owner, boolean prime) {
		this.owner = owner;
		this.prime = prime;
	}

	@Override
	public void onMuClick(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("old_state", this.prime ? "prime" : "non_prime");
		this.owner.logAction("jio_switch", bundle);
		this.owner.toggleJioPrime();
	}

}
