// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads, not served; the code names
// it by its short name): the ad callbacks, which do nothing by default.
package unnamed;

public abstract class amm {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
