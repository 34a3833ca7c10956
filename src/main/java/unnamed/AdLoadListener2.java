/*
 * Receives the loaded native ad view and splices it into the adapter's list at most once.
 */
package unnamed;

import android.view.View;

final class AdLoadListener2 implements AdLoadListener {

    final InboxListAdapter adapter;
    AdLoadListener2(InboxListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMuAdLoaded(View v) {

        // hasAd blocks a second insert when another ad arrives, and setItems reads it to put the
        // slot back after a reset.
        if (!adapter.hasAd) {

            adapter.self.adView = v;
            adapter.hasAd = true;
            // With 2 items the ad is appended at index 2; with 10 it goes to index 3.
            if(adapter.self.items.size() < 4)
                adapter.self.items.add(adapter.self.items.size(), new AdItem(adapter));
            else
                adapter.self.items.add(3, new AdItem(adapter));
            adapter.self.notifyDataSetChanged();
        }
    }
}
