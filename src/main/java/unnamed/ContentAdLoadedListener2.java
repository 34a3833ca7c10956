/*
 * Takes a content ad from the first native request and hands it to the owner along with the
 * placement's adSize, which defaults to "small".
 */
package unnamed;

final class ContentAdLoadedListener2 implements ann {
    final PlacementAdLoader owner;

    ContentAdLoadedListener2(PlacementAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onContentAdLoaded(anm ad) {
        owner.onContentAdLoaded(ad, owner.config.optString("adSize", "small"));
    }
}
