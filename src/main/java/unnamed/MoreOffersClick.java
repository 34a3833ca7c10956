/*
 * Click handler for a category's "more" button. It logs the category, then opens OfferActivity
 * with the category, its title and the whole offer array, which is serialized to a string, as
 * intent extras.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.offer.OfferActivity;
import in.zalridor.mu.ds.JsonArray;

final class MoreOffersClick extends MuClickListener {

    final OfferCategoryHolder holder;
    final String cat;
    final String title;
    final JsonArray offers;

    MoreOffersClick(OfferCategoryHolder holder, String cat, String title, JsonArray offers) {
        this.holder = holder;
        this.cat = cat;
        this.title = title;
        this.offers = offers;
    }

    @Override
    public void onMuClick(View view) {

        Bundle data = new Bundle();
        data.putString("cat", cat);
        holder.adapter.owner.logAction("more", data);

        Intent intent = new Intent(holder.adapter.owner.getActivity(), OfferActivity.class);

        // A fresh Bundle is built for the intent, so the logged bundle carries only "cat". The
        // offers travel as JSON text because they are stored with putString.
        data = new Bundle();
        data.putString("cat", cat);
        data.putString("title", title);
        data.putString("offers", offers.toString());

        intent.putExtras(data);
        holder.adapter.owner.startActivity(intent);
    }
}
