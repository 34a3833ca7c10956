/*
 * Logs the tap on the email field and opens the owner's single-choice picker over the same email
 * list the chooser was given.
 */
package unnamed;

import android.view.View;

import java.util.List;

final class SelectEmailClickListener extends MuClickListener {

	final List emails;
	final EmailSetupPage owner;

	SelectEmailClickListener(EmailSetupPage page, List emails) {
		this.owner = page;
		this.emails = emails;
	}

	@Override
	public void onMuClick(View view) {
		this.owner.activity.logAction("sel_email");
		this.owner.showEmailPicker(this.emails);
	}

}
