/*
 * Click handler that logs the "add_pack" action on the owning fragment, then asks that fragment to
 * show its bill dialog.
 */
package unnamed;

import android.view.View;

final class AddPackClick extends MuClickListener {

    final SimDetailFragment fragment;

    AddPackClick(SimDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        this.fragment.logAction("add_pack");
        this.fragment.showBillDialog();
    }
}
