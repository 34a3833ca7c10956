/*
 * Click handler for one filter tag view. The view's own tag string decides whether this click
 * selects or deselects it.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

final class TagToggleClick extends MuClickListener {

    final InboxFragment owner;
    final String tagName;
    final TextView tagView;

    TagToggleClick(InboxFragment owner, String tagName, TextView tagView) {
        this.owner = owner;
        this.tagName = tagName;
        this.tagView = tagView;
    }

    @Override
    public void onMuClick(View v) {
        final Bundle params = new Bundle(1);
        // The tag name is logged in lower case, so "Sports" is sent as "sports".
        params.putString("filter", tagName.toLowerCase());

        // Only the exact value "unselected" leads to selection; any other tag value leads to
        // deselection.
        if (InboxFragment.mu.string.equals((String) tagView.getTag(), "unselected")) {
            owner.logAction("sel_filter", params);
            owner.selectTag(tagView);
        } else {
            owner.logAction("unsel_filter", params);
            owner.deselectTag(tagView);
        }
    }
}
