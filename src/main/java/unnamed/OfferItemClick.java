/*
 * Tap handler for a recharge offer row. It logs the offer's "pId" as a "pub_id" string and opens
 * the offer's "url" through the holder's openLink under the "item" source.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class OfferItemClick extends MuClickListener {

final OfferCategoryHolder holder;
final Json offer;

    OfferItemClick (OfferCategoryHolder holder, Json offer) {
        this.holder = holder;
        this.offer = offer;
    }

    @Override
    public void onMuClick(View view) {

        Bundle data = new Bundle();
        data.putString("pub_id", offer.getString("pId"));
        String url = offer.getString("url");
        holder.openLink("item", data, url);

    }
}
