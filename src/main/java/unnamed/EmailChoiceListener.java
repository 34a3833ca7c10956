/*
 * Handles a pick in the single-choice email dialog: it stores the chosen address on the page,
 * shows it in the page's email field and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class EmailChoiceListener extends MuDialogClickListener {

	final ArrayAdapter adapter;

	EmailChoiceListener(EmailSetupPage page, ArrayAdapter adapter) {
		this.owner = page;
		this.adapter = adapter;
	}

	@Override
	public void onMuClick(DialogInterface dialog, int position) {
		// The adapter wraps the same list the dialog items were built from, so the clicked
		// position maps to the same address.
		this.owner.selectedEmail = (String) this.adapter.getItem(position);
        ((TextView) this.owner.view.findViewById(R.id.email)).setText(this.owner.selectedEmail);
        dialog.dismiss();
	}

	final EmailSetupPage owner;
	
}
