/*
 * Handles events for the interstitial from getInterstitialForScreenCount. Opening it resets the
 * screen counter that the method checks, and closing it finishes the activity. A load failure goes
 * to the owner's error reporting.
 */
package unnamed;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final PlacementAdLoader owner;

    InterstitialAdListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        owner.activity.finish();
        PlacementAdLoader.logger.log.trace("{} ad closed", owner.placementId);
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

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        PlacementAdLoader.logger.log.trace("{} ad opened", owner.placementId);
        // Resetting the count here means the next interstitial is created only after
        // screenCountPerAd more screens have been counted.
        PlacementAdLoader.logger.ui.uiSettings.resetScreenCountPerAd();
    }
}
