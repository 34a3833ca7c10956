/*
 * Rebinds a refreshed content ad into the existing content view through bindContentAd, with the
 * adSize defaulting to "small".
 */
package unnamed;

final class RefreshContentAdListener implements ann {
    final PlacementAdLoader owner;

    RefreshContentAdListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onContentAdLoaded(anm ad) {
        owner.bindContentAd(ad, owner.config.optString("adSize", "small"));
    }
}
