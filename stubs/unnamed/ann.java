// Stand-in for com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener
// (play-services-ads, not served).
package unnamed;

public interface ann {

    void onContentAdLoaded(anm ad);
}
