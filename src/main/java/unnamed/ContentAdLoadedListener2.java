/*
 * Passes the first native content ad returned by a request to the owner, which inflates, binds and
 * inserts it using the placement's adSize setting, or small when that setting is absent.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeContentAd;

final class ContentAdLoadedListener2 implements NativeContentAd.OnContentAdLoadedListener {
    final PlacementAdLoader owner;

    ContentAdLoadedListener2(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd ad) {
        owner.onContentAdLoaded(ad, owner.config.optString("adSize", "small"));
    }
}
