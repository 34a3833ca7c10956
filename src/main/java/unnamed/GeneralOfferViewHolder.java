/*
 * Displays one general offer in the list. The constructor finds the image and separator views,
 * sets up the price styling and attaches the click listener once; each bind then turns the offer's
 * Json into an Offer for the data binding and loads its image.
 */
package unnamed;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;

/**
 * Helper class for {@link OfferAdapter} to provide {@link android.support.v7.widget.RecyclerView.ViewHolder} for handle general offers
 */
final class GeneralOfferViewHolder extends OfferViewHolder {

  final View separator;
  private final ImageView image;
  Json offer;
  OfferAdapter adapter;

  GeneralOfferViewHolder(OfferAdapter adapter, OfferItemBinding binding) {
    super(adapter, binding);
    this.adapter = adapter;

    View view = binding.getRoot();
    image = (ImageView) view.findViewById(R.id.image);
    separator = view.findViewById(R.id.separator);

    TextView offPrice = (TextView) view.findViewById(R.id.off_price);
    // The strike-through flag is added to the existing paint flags once here, so it stays on every
    // row this holder is reused for.
    offPrice.setPaintFlags(offPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    view.setOnClickListener(new GeneralOfferClickListener(this, adapter));
  }

  void bindGeneralOffer(Json offer) {
    // Holders are reused, so this field is replaced on every bind and always refers to the offer
    // currently shown.
    this.offer = offer;

    String title = offer.getString("prod");
    String imageUrl = offer.getString("image");
    // The discount is read as an int and widened to double for the Offer constructor.
    double discPer = offer.getInt("discPer");
    int price = offer.getInt("price");
    int mrp = offer.getInt("mrp");
    String vendor = offer.getString("vendor");

    Offer product = new Offer(title, imageUrl, discPer, price, mrp, vendor);
    bindOffer(product);

    // The placeholder stays in the image view until the image at imageUrl has loaded.
    ImageLoader.with(OfferAdapter.mu.app.getContext()).load(imageUrl).placeholder(R.drawable.news_placeholder).into(image);

  }
}
