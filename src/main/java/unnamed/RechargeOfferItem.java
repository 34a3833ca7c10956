package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Helper class for {@link OfferAdapter} for handle recharge offers
 */
final class RechargeOfferItem extends OfferItem {

  Json offer;

  RechargeOfferItem(OfferAdapter adapter, Json offer) {
    // View type 1 selects the off_rech_item layout in OfferAdapter.
    super(adapter, 1);
    this.offer = offer;
  }
}
