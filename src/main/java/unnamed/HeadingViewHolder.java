/*
 * A row holder that wraps a data binding and shows a heading string.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

class HeadingViewHolder extends RecyclerView.ViewHolder {

    final OfferCatAdapter adapter;
    private final OffCatItemBinding binding;

    HeadingViewHolder(OfferCatAdapter adapter, OffCatItemBinding binding) {

        super(binding.getRoot());
        this.adapter = adapter;
        this.binding = binding;
    }

    void setHeading(String text) {

        // Running the pending bindings right away makes the new heading take effect now rather
        // than on a later binding pass.
        binding.setHeading(text);
        binding.executePendingBindings();
    }
}
