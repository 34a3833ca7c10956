/*
 * Click handler that empties the selected tags, refreshes the filter views, then rebuilds the tag
 * sheet from scratch.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

final class ClearFilterClick extends MuClickListener {

    final InboxFragment owner;
    final View rootView;
    ClearFilterClick(InboxFragment owner, View rootView) {
        this.owner = owner;
        this.rootView = rootView;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("clear_filter");
        owner.selectedTags.clear();
        owner.refreshFilterViews(rootView);

        ViewGroup filterContainer = (ViewGroup) rootView.findViewById(
                R.id.layout_filters_container_inbox_theme);
        // The container is emptied before the new sheet is added, so views from the old selection
        // are not left beside the fresh ones.
        filterContainer.removeAllViews();
        filterContainer.addView(owner.buildTagSheet(rootView, filterContainer));
    }
}
