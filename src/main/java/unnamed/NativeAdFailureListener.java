/*
 * Forwards failures of the first native ad request to the owner, which maps the error code to a
 * reason and reports it.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

final class NativeAdFailureListener extends AdListener {

    final PlacementAdLoader owner;

    NativeAdFailureListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        owner.onAdLoadError(errorCode);
    }
}
