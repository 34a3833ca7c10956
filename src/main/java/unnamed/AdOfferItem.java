/*
 * A list entry that marks the ad slot. It carries view type 2 for its adapter.
 */
package unnamed;

final class AdOfferItem extends OfferItemBase {

    final OfferCatAdapter adapter4;

    AdOfferItem(OfferCatAdapter adapter) {

        super(adapter, 2);
        adapter4 = adapter;
    }
}
