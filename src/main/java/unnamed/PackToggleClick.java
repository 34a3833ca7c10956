/*
 * Click handler that expands or collapses a pack list, logs "packs" on every tap, and rotates the
 * arrow to match the new state.
 */
package unnamed;

import android.view.View;

final class PackToggleClick extends MuClickListener {

SimDetailFragment fragment;
View toggleView;
View packList;
View arrowView;

    PackToggleClick(SimDetailFragment fragment,
                    View toggleView, View packList, View arrowView) {

        this.fragment = fragment;
        this.toggleView = toggleView;
        this.packList = packList;
        this.arrowView = arrowView;
    }

    @Override
    public void onMuClick(View view) {

        fragment.logAction("packs");

        // The toggle view's tag must already hold an Integer. When it is 1, the tap expands the
        // list, sets the arrow to -90 degrees and stores 0. When it is 0, the tap collapses the
        // list, sets the arrow to 90 degrees and stores 1.
        int toggleInt = (int) toggleView.getTag();
        if(toggleInt == 1) {

            SimDetailFragment.muInstance.screen.expand(packList);
            arrowView.setRotation(-90f);
            toggleView.setTag(0);
        }else {

            SimDetailFragment.muInstance.screen.collapse(packList);
            arrowView.setRotation(90f);
            toggleView.setTag(1);
        }
    }
}
