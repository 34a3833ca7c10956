/*
 * Moves the pack dialog from its hint to the entry view: it logs "next", then builds an entry view
 * and swaps it into the same container.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

final class NextPackClickListener extends MuClickListener{

  final MissingRatePackDialog dialog;
  final ViewGroup container;

  NextPackClickListener(MissingRatePackDialog dialog, ViewGroup container) {

    this.dialog = dialog;
    this.container = container;
  }

  @Override
  public void onMuClick(View v) {
    dialog.logAction("next");
    dialog.swapContent(container, dialog.createEntryView(container));
  }

}
