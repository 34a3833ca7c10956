/*
 * View holder for recharge offer rows that wires three listeners once in its constructor: a row
 * tap opening the offer url, a long-press copying the coupon code, and a tap on the terms view
 * opening the terms url. bindRechargeOffer then stores the current Json and refreshes the binding
 * and image.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;

/**
 * Helper class for {@link OfferAdapter} to provide {@link android.support.v7.widget.RecyclerView.ViewHolder} for handle recharge offers
 */
final class RechargeOfferViewHolder extends RechargeOfferBaseViewHolder {

  final View separator;
  private final ImageView image;
  /**
   * Reset on every bind; all three listeners read holder.offer, so they act on the row's current
   * offer.
   */
  Json offer;
  OfferAdapter adapter;

  RechargeOfferViewHolder(OfferAdapter adapter, OffRechItemBinding binding) {
    super(adapter, binding);
    this.adapter = adapter;

    View view = binding.getRoot();
    image = (ImageView) view.findViewById(R.id.image);
    separator = view.findViewById(R.id.separator);

    view.setOnClickListener(new RechargeOfferClickListener(this, adapter));
    view.setOnLongClickListener(new CouponCopyLongClickListener(this, adapter));

    TextView tnc = (TextView) view.findViewById(R.id.tnc);
    tnc.setOnClickListener(new TncClickListener(this, adapter));
  }

  void bindRechargeOffer(Json offer) {
    this.offer = offer;

    String desc = offer.getString("desc");
    String imageUrl = offer.getString("image");
    // The coupon code and terms url are optional and fall back to null.
    String couponCode = offer.optString("code", null);
    String tncUrl = offer.optString("tncUrl", null);

    RechargeOfferData rechOffer = new RechargeOfferData(desc, imageUrl, couponCode, tncUrl);
    bindRechOffer(rechOffer);

    ImageLoader.with(OfferAdapter.mu.app.getContext()).load(imageUrl).placeholder(R.drawable.news_placeholder).into(image);
  }
}
