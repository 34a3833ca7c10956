/*
 * Binds one offer category card in a list. It reads the category's name, title and offer array,
 * shows at most adapter.category offers inline, and shows a "more" button when there are extra
 * offers. Recharge categories are matched case-insensitively against OfferFragment.CAT_RECH; they
 * get rows with a tap handler, a long-press copy and a terms link. Other categories get product
 * rows with a struck-through original price. Every row's link taps come back through openLink,
 * which logs the tap with the connectivity status and opens the browser only when online.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

final class OfferCategoryHolder extends HeadingViewHolder {

    private final LinearLayout container;
    private final View moreButton;
    private final View moreLabel;
    private final View root;
    final OfferCatAdapter adapter;

    OfferCategoryHolder(final OfferCatAdapter adapter, OffCatItemBinding binding) {
        super(adapter, binding);
        this.adapter = adapter;
        this.root = binding.getRoot();
        this.moreLabel = root.findViewById(R.id.label_more_offers);
        this.moreButton = root.findViewById(R.id.button_more_offers);
        this.container = (LinearLayout) root.findViewById(R.id.offer_container);
    }

    void bind(Json offerCat) {

        final String catName = offerCat.getString("cat");
        String catTitle = offerCat.getString("title");
        JsonArray offers = offerCat.getJsonArray("offers");

        // adapter.category acts as the inline cap. For example, with a cap of 3, three offers hide
        // the more controls and four offers show them.
        if (offers.size() <= adapter.category) {

            this.moreButton.setVisibility(View.GONE);
            this.moreLabel.setVisibility(View.GONE);

        } else {

            this.moreButton.setVisibility(View.VISIBLE);
            this.moreLabel.setVisibility(View.VISIBLE);
            // The listener keeps the full array, so the next screen gets every offer, not only the
            // inline ones.
            this.moreButton.setOnClickListener(new MoreOffersClick(this, catName, catTitle, offers));
        }

        // loopCount is the smaller of the cap and the offer count. With a cap of 3 it is 2 for two
        // offers and 3 for seven offers.
        final int loopCount;
        if (adapter.category < offers.size())
            loopCount = adapter.category;
        else
            loopCount = offers.size();

        // Holders are reused across binds, so rows from an earlier bind are cleared first;
        // otherwise the new rows would be appended after them.
        container.removeAllViews();

        if (OfferCatAdapter.log.string.equalsIgnoreCase(catName, OfferFragment.CAT_RECH)) {
            bindRechargeOffers(loopCount, offers);
        } else {
            bindProductOffers(loopCount, offers);
        }

        setHeading(catTitle);
    }

    private void bindRechargeOffers(int loopCount, JsonArray offers) {

        for (int i = 0; i < loopCount; i++) {

            // Only the final row hides its divider, so the card does not end with a trailing line.
            boolean last = (i == loopCount - 1);

            Json offerJson = (Json) offers.get(i);

            String desc = offerJson.getString("desc");
            String image = offerJson.getString("image");
            // code and tncUrl are optional and become null when absent; CouponLongClick turns a
            // missing or blank code into an invalid-code toast.
            String code = offerJson.optString("code", null);
            String tncUrl = offerJson.optString("tncUrl", null);

            RechargeOfferData rechOffer = new RechargeOfferData(desc, image, code, tncUrl);

            Context context = adapter.owner.getContext();
            View view = View.inflate(context, R.layout.recharge_offer_item, null);
            OffRechItemBinding offerBinding = DataBindingUtil.bind(view);
            offerBinding.setRechOffer(rechOffer);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_offer_rech_image);
            ImageLoader.with(context).load(image)
                    .placeholder(R.drawable.ic_new_photo)
                    .into(imageView);

            if (last) {
                View dividerView = view.findViewById(R.id.divider_offer_rech);
                dividerView.setVisibility(View.GONE);

            }

            view.setOnClickListener(new OfferItemClick(this, offerJson));

            // Recharge rows support a long press to copy the coupon code, in addition to the tap
            // and the terms link.
            view.setOnLongClickListener(new CouponLongClick(this, offerJson));

            TextView tnc = (TextView) view.findViewById(R.id.text_offer_rech_tnc_action);
            tnc.setOnClickListener(new TncClick(this, offerJson));

            this.container.addView(view);
        }
    }

    private void bindProductOffers(int loopCount, JsonArray offers) {

        for (int i = 0; i < loopCount; i++) {

            boolean last = (i == loopCount - 1);

            Json offerJson = (Json) offers.get(i);

            String desc = offerJson.getString("prod");
            String image = offerJson.getString("image");
            // discPer is read as an int and widened to the double that Offer takes.
            double percent = offerJson.getInt("discPer");
            int offerPrice = offerJson.getInt("price");
            int actualPrice = offerJson.getInt("mrp");
            String vendor = offerJson.getString("vendor");

            Offer offerProduct = new Offer(desc, image, percent, offerPrice, actualPrice, vendor);

            Context context = adapter.owner.getContext();
            View view = View.inflate(context, R.layout.offer_item, null);
            OfferItemBinding offerBinding = DataBindingUtil.bind(view);
            offerBinding.setOffer(offerProduct);

            TextView orPriceTxt = (TextView) view.findViewById(R.id.text_offer_original_price);
            // ORing in the flag adds the strike-through and keeps the TextView's existing paint
            // flags.
            orPriceTxt.setPaintFlags(orPriceTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ImageView imageView = (ImageView) view.findViewById(R.id.image_offer_image);
            ImageLoader.with(context).load(image)
                    .placeholder(R.drawable.ic_new_photo)
                    .into(imageView);

            if (last) {
                View dividerView = view.findViewById(R.id.divider);
                dividerView.setVisibility(View.GONE);

            }

            // Product rows get only a tap handler: there is no long-press copy and no terms link.
            view.setOnClickListener(new ProductClick(this, offerJson));

            this.container.addView(view);
        }
    }

    /**
     * When data is null, a new Bundle is created. The "int_sts" connectivity flag is logged even
     * when the link is not opened.
     */
    final void openLink(String source, Bundle data, String url) {

        boolean internet = OfferCatAdapter.log.android.isInternetActive();
        if (data == null) data = new Bundle();
        data.putBoolean("int_sts", internet);

        adapter.owner.logAction(source, data);

        // An offline tap ends after the toast, so no intent is started.
        if (!internet) {
            OfferCatAdapter.log.screen.showToast(R.string.pls_wait_connect_net);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Chrome is pinned only when it is installed; otherwise the system chooses a handler for
        // the ACTION_VIEW URL.
        if (OfferCatAdapter.log.android.isPackagePresent("com.android.chrome"))
            intent.setPackage("com.android.chrome");
        adapter.owner.startActivity(intent);
    }
}
