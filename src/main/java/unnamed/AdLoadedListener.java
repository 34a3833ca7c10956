package unnamed;

import android.view.View;

final class AdLoadedListener implements AdLoadListener {

    final OfferCatAdapter adapter;

    AdLoadedListener(OfferCatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMuAdLoaded(View adView) {
        // Only the first loaded ad is inserted; later loads are ignored.
        if (!adapter.adLoaded) {
            adapter.self.adView = adView;
            adapter.adLoaded = true;

            // The ad goes second in the list, or first when the list is empty
            if(adapter.self.items.size() == 0)
                adapter.self.items.add(0, new AdOfferItem(adapter));
            else
                adapter.self.items.add(1, new AdOfferItem(adapter));

            // A full refresh is done because the insert shifts every later position.
            adapter.self.notifyDataSetChanged();
        }
    }
}
