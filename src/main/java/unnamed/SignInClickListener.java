/*
 * Logs the sign-in tap and registers whichever address is currently in the owner's selectedEmail.
 */
package unnamed;

import android.view.View;

final class SignInClickListener extends MuClickListener {

	final EmailSetupPage owner;

	SignInClickListener(EmailSetupPage page) {
		this.owner = page;
	}

	@Override
	public void onMuClick(View view) {
		this.owner.activity.logAction("sign_in");
		this.owner.registerEmail(this.owner.selectedEmail);
	}

}
