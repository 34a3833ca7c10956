/*
 * Holder for the ad row: it wraps the already loaded ad view, so binding has nothing to set.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class AdViewHolder2 extends RecyclerView.ViewHolder {

    final InboxListAdapter adapter;
    AdViewHolder2(InboxListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }

    void bind() {}
}
