/*
 * Forwards failures of a timed native refresh to the owner's error-code mapping and reporting.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

final class RefreshAdListener extends AdListener {
    final PlacementAdLoader owner;

    RefreshAdListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        owner.onAdLoadError(errorCode);
    }
}
