package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Helper class for {@link OfferAdapter} for handle general offers
 */
final class GeneralOfferItem extends OfferItem {

  Json offer;

  GeneralOfferItem(OfferAdapter adapter, Json offer) {
    // View type 0 selects the off_item layout in OfferAdapter.
    super(adapter, 0);
    this.offer = offer;
  }
}
