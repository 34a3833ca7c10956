// Stand-in for com.google.android.gms.ads.AdRequest.Builder (play-services-ads, not served).
package unnamed;

public final class amr {

    public amp build() {
        return new amp();
    }
}
