/*
 * Handles a tap on the missing-permission notice by logging "perm_miss" and opening the fragment's
 * data-permission dialog.
 */
package unnamed;

import android.view.View;

final class PermissionMissClick extends MuClickListener {
    final SimDetailFragment owner;

    PermissionMissClick(SimDetailFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onMuClick(View view) {
        owner.logAction("perm_miss");
        owner.showDataPermissionDialog();
    }
}
