/*
 * Rebinds a refreshed native content ad into the already built content view, using the configured
 * adSize, without inflating or inserting anything.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeContentAd;

final class RefreshContentAdListener implements NativeContentAd.OnContentAdLoadedListener {
    final PlacementAdLoader owner;

    RefreshContentAdListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd ad) {
        owner.bindContentAd(ad, owner.config.optString("adSize", "small"));
    }
}
