/*
 * Handles the close button shown when no account email is found: it logs the tap, then finishes
 * the owning page's activity.
 */
package unnamed;

import android.view.View;

final class CloseNoEmailClickListener extends MuClickListener {

	final EmailSetupPage owner;

	CloseNoEmailClickListener(EmailSetupPage page) {
		this.owner = page;
	}

	@Override
	public void onMuClick(View view) {
		this.owner.activity.logAction("no_email_close");
		this.owner.activity.finish();
	}
	
}
