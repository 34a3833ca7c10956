/*
 * Takes an install ad from the first native request and hands it to the owner along with the
 * placement's adSize, which defaults to "small".
 */
package unnamed;

final class InstallAdLoadedListener implements anl {

    final PlacementAdLoader owner;

    InstallAdLoadedListener(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onAppInstallAdLoaded(ank ad) {
        owner.onInstallAdLoaded(ad, owner.config.optString("adSize", "small"));
    }
}
