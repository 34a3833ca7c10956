/*
 * Toggles one account section of the SIM settings screen between expanded and collapsed, and logs
 * the direction with the account's name under acc_key. The header view's tag holds the state, so
 * one listener serves every tap. Content and footer are shown or hidden together while the arrow
 * rotates.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class CollapseToggleClickListener extends MuClickListener {

	final String accKey;
	final TextView arrow;
	final ViewGroup content;
	final ViewGroup footer;
	final ViewGroup header;
	final SimSettingsFragment owner;

	CollapseToggleClickListener(SimSettingsFragment owner, String accKey, ViewGroup header, ViewGroup content, ViewGroup footer, TextView arrow) {
		this.owner = owner;
		this.accKey = accKey;
		this.header = header;
		this.content = content;
		this.footer = footer;
		this.arrow = arrow;
	}

	@Override
	public void onMuClick(View view) {
		Bundle bundle = new Bundle(1);
		bundle.putString("acc_key", SimCallUtils.getAoiName(this.accKey));
		// A header with no tag yet counts as collapsed, so the first tap expands it.
		if ((this.header.getTag() == null) || (this.header.getTag() == "collapsed")) {
			this.owner.logAction("ussd_exp", bundle);
			this.content.setVisibility(View.VISIBLE);
	        this.footer.setVisibility(View.VISIBLE);
	        this.header.setTag("expanded");
	        // The arrow turns to 270 degrees when open and back to 90 when closed, each over 200
	        // ms.
	        arrow.animate()
	                .rotation(270f)
	                .setDuration(200);
		} else {
			this.owner.logAction("ussd_coll", bundle);
			// GONE rather than INVISIBLE, so the hidden parts take no space.
			this.content.setVisibility(View.GONE);
            this.footer.setVisibility(View.GONE);
            this.header.setTag("collapsed");
            this.arrow.animate()
                    .rotation(90f)
                    .setDuration(200);
		}
	}

}
