/*
 * Logs a pre_rec tap and shows a USSD pull fragment, tagged UssdPullFragment, for the settings
 * fragment's SIM with the stored JSON.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.settings.SettingsActivity;
import in.zalridor.mu.ds.Json;

final class UssdPullClickListener extends MuClickListener {

	final Json json;
	final SimSettingsFragment owner;

	UssdPullClickListener(SimSettingsFragment owner, Json json) {
		this.owner = owner;
		this.json = json;
	}

	@Override
	public void onMuClick(View view) {

		// The cast means this listener works only while the fragment sits inside a
		// SettingsActivity.
		SettingsActivity activity = (SettingsActivity) this.owner.getActivity();
		this.owner.logAction("pre_rec");

		UssdPullFragment fragment = UssdPullFragment.newInstance(this.owner.getAoiScreenName(),
				this.owner.simSerial, this.json, true, false);
		fragment.show(activity.getSupportFragmentManager(), "UssdPullFragment");
	
	}
	
}
