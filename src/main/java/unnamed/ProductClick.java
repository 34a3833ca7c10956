/*
 * Tap handler for a product offer row. It logs "pId" as an int under "pid", unlike recharge rows,
 * which log a "pub_id" string. It then opens the offer's "url" via openLink under "item".
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class ProductClick extends MuClickListener {

final OfferCategoryHolder holder;
final Json offer;

    ProductClick (OfferCategoryHolder holder, Json offer) {
        this.holder = holder;
        this.offer = offer;
    }

    @Override
    public void onMuClick(View view) {

        Bundle data = new Bundle();
        data.putInt("pid", offer.getInt("pId"));
        String url = offer.getString("url");
        holder.openLink("item", data, url);
    }
}
