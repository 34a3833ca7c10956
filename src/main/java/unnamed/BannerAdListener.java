/*
 * Adapts banner ad events to the owning PlacementAdLoader. A successful load is only traced, while
 * a load failure is passed to the owner, which maps the error code to a reason and reports it.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

final class BannerAdListener extends AdListener {

    final PlacementAdLoader owner;

    BannerAdListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        PlacementAdLoader.logger.log.trace("{} banner ad loaded", owner.placementId);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        owner.onAdLoadError(errorCode);
    }
}
