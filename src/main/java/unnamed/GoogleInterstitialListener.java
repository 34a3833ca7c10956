/*
 * Handles events for interstitials built by getGoogleInterstitial. Closing the ad finishes the
 * owning activity and updates the stored interstitial close timestamp. A load failure goes to the
 * owner's error reporting, and a successful load is only traced.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

final class GoogleInterstitialListener extends AdListener {

    final PlacementAdLoader owner;

    GoogleInterstitialListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        owner.activity.finish();

        // The landing-back placement resets the stored close timestamp, while every other
        // placement sets it.
        if (PlacementAdLoader.logger.string.equals(owner.placementId, PlacementAdLoader.GC_PL_LANDING_BACK)) {
            PlacementAdLoader.logger.ui.uiSettings.resetInterstitialCloseTs();
        } else {
            PlacementAdLoader.logger.ui.uiSettings.setInterstitialCloseTs();
        }
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        owner.onAdLoadError(errorCode);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        PlacementAdLoader.logger.log.trace("{} ad loaded", owner.placementId);
    }

}
