/*
 * A list entry of view type 0 that carries one offer's Json for the adapter to bind.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

final class JsonOfferItem extends OfferItemBase {

    final OfferCatAdapter adapter5;

    Json json;

    JsonOfferItem(OfferCatAdapter adapter, Json json) {

        super(adapter, 0);

        this.adapter5 = adapter;
        this.json = json;
    }

}
