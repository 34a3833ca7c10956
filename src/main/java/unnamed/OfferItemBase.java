/*
 * The base list entry, holding its adapter and the view type that getItemViewType returns.
 */
package unnamed;

class OfferItemBase {
    final OfferCatAdapter adapter;
    int viewType;

    OfferItemBase(OfferCatAdapter adapter, int viewType) {

        this.adapter = adapter;
        this.viewType = viewType;
    }
}
