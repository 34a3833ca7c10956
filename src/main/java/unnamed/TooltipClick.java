/*
 * Click handler that logs "gt_tt" and asks the owner fragment to open the talktime screen.
 */
package unnamed;

import android.view.View;

final class TooltipClick extends MuClickListener {

    final JioSimFragment owner;

    TooltipClick(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("gt_tt");
        owner.openTalktimeScreen();
    }
}
