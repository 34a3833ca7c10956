/*
 * Click handler that toggles an expandable section. The state is an Integer tag on stateView: 1
 * means collapsed and 0 means expanded.
 */
package unnamed;

import android.view.View;

final class ExpandToggleClick extends MuClickListener {

    final JioSimFragment owner;
    final View stateView, contentView, arrowView;

    ExpandToggleClick(JioSimFragment owner, View stateView,
                      View contentView, View arrowView) {
        this.owner = owner;
        this.stateView = stateView;
        this.contentView = contentView;
        this.arrowView = arrowView;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("packs");
        // The tag must already hold an Integer before the first click, or the unboxing cast
        // throws.
        final int expanded = (int) stateView.getTag();
        if (expanded == 1) {

            JioSimFragment.mu.screen.expand(contentView);
            // An arrow at -90 degrees marks expanded and 90 marks collapsed. Flipping the tag
            // makes the next click reverse the change.
            arrowView.setRotation(-90f);
            stateView.setTag(0);

        } else {

            JioSimFragment.mu.screen.collapse(contentView);
            arrowView.setRotation(90f);
            stateView.setTag(1);
        }
    }
}
