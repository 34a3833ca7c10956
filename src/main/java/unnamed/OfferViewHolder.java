/*
 * Base holder that keeps the adapter and the item binding, and binds an Offer with
 * executePendingBindings so the views update immediately instead of on the next frame.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Base class for {@link GeneralOfferViewHolder}.
 */
class OfferViewHolder extends RecyclerView.ViewHolder {

  private final OfferItemBinding binding;
  final OfferAdapter adapter;

  OfferViewHolder(OfferAdapter adapter, OfferItemBinding binding) {
    super(binding.getRoot());
    this.adapter = adapter;
    this.binding = binding;
  }

  public void bindOffer(Offer offerProduct) {
    binding.setOffer(offerProduct);
    binding.executePendingBindings();
  }
}
