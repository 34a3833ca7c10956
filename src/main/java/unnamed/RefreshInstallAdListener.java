/*
 * Rebinds a refreshed native install ad into the already built install view, using the configured
 * adSize, without inflating or inserting any new layouts.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

final class RefreshInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final PlacementAdLoader owner;

    RefreshInstallAdListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        owner.bindInstallAd(ad, owner.config.optString("adSize", "small"));
    }
}
