/*
 * Tap handler for a recharge offer's terms link. It logs the offer's "pId" as "pub_id" and opens
 * the offer's "tncUrl" through the holder's openLink under the "tnc" source.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class TncClick extends MuClickListener {

final OfferCategoryHolder holder;
final Json offer;

    TncClick (OfferCategoryHolder holder, Json offer) {
        this.holder = holder;
        this.offer = offer;
    }

    @Override
    public void onMuClick(View view) {

        Bundle data = new Bundle();
        data.putString("pub_id", offer.getString("pId"));
        String url = offer.getString("tncUrl");
        holder.openLink("tnc", data, url);
    }
}
