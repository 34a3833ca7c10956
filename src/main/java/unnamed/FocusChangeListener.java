/*
 * Logs an action each time the watched view gains focus; losing focus logs nothing.
 */
package unnamed;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {

	final SimSettingsFragment owner;

	FocusChangeListener(SimSettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		if (focused) {
			this.owner.logAction("d_sim_idn_f_set_num");
		}
	}

}
