package unnamed;

/**
 * Helper class to indicate multiple view types
 */
class OfferItem {

  /**
   * 0 means general offer, 1 means recharge offer; OfferAdapter picks the layout from it.
   */
  int viewType;
  final OfferAdapter adapter;

  OfferItem(OfferAdapter adapter, int itemType) {
    this.adapter = adapter;
    viewType = itemType;
  }

}
