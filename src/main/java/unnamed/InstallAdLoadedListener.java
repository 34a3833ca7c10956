/*
 * Passes the first native install ad returned by a request to the owner, which inflates, binds and
 * inserts it using the placement's adSize setting, or small when that setting is absent.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

final class InstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

    final PlacementAdLoader owner;

    InstallAdLoadedListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        owner.onInstallAdLoaded(ad, owner.config.optString("adSize", "small"));
    }
}
