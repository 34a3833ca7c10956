/*
 * Rebinds a refreshed install ad into the existing install view through bindInstallAd, with the
 * adSize defaulting to "small".
 */
package unnamed;

final class RefreshInstallAdListener implements anl {
    final PlacementAdLoader owner;

    RefreshInstallAdListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAppInstallAdLoaded(ank ad) {
        owner.bindInstallAd(ad, owner.config.optString("adSize", "small"));
    }
}
