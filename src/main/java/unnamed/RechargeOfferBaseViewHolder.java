/*
 * Base holder for recharge offer rows that owns the recharge item binding; bindRechOffer sets the
 * data and executes pending bindings at once, so a reused row is correct on its next draw.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Base class for all recharge offers {@link RecyclerView.ViewHolder}
 */
class RechargeOfferBaseViewHolder extends RecyclerView.ViewHolder {

  private final OffRechItemBinding binding;

  final OfferAdapter adapter;

  RechargeOfferBaseViewHolder(OfferAdapter adapter, OffRechItemBinding binding) {
    super(binding.getRoot());
    this.adapter = adapter;
    this.binding = binding;
  }

  public void bindRechOffer(RechargeOfferData rechargeOffer) {
    binding.setRechOffer(rechargeOffer);
    binding.executePendingBindings();
  }
}
