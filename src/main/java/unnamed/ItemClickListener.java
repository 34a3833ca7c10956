/*
 * Toggles a usage row between expanded and collapsed, using the position captured when the row was
 * bound.
 */
package unnamed;

import android.view.View;

final class ItemClickListener extends MuClickListener {

    final UsageViewHolder holder;
    final int position;

    ItemClickListener(UsageViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onMuClick(View v) {

        if (holder.expanded)
            holder.collapse(position);
        else
            holder.expand(position);
    }
}
