/*
 * Logs the tap, then opens the fragment's due information dialog for the key this listener was
 * built with.
 */
package unnamed;

import android.view.View;

final class PostRecClickListener extends MuClickListener {

	final String key;
	final SimSettingsFragment owner;

	PostRecClickListener(SimSettingsFragment owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	@Override
	public void onMuClick(View view) {
		this.owner.logAction("post_rec");
		owner.showDueInfoDialog(this.key);
	}

}
