/*
 * A list row that holds the ad view. Binding does nothing, so the row shows the view it was built
 * with.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class AdViewHolder3 extends RecyclerView.ViewHolder {
    final OfferCatAdapter adapter;

    AdViewHolder3(OfferCatAdapter adapter, View itemView) {

        super(itemView);
        this.adapter = adapter;
    }

    void bind() {
    }
}
