// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener
// (play-services-ads, not served).
package unnamed;

public interface anl {

    void onAppInstallAdLoaded(ank ad);
}
