/*
 * Receives the native ad once it loads, stores the ad view on the adapter, inserts one ad row at
 * index 3 and refreshes the list.
 */
package unnamed;

import android.view.View;

final class AdLoadCallback implements AdLoadListener {
    private final AppDataAdapter self;

    public AdLoadCallback(AppDataAdapter self) {
        this.self = self;
    }

    @Override
    public void onMuAdLoaded(View adView) {
        // adLoaded blocks a second callback from adding a duplicate ad row.
        if (!self.adLoaded) {
            self.self.adView = adView;
            self.adLoaded = true;
            self.self.items.add(3, new AdRowItem(self));
            self.self.notifyDataSetChanged();
        }
    }
}
