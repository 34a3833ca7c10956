// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads, not served): a request for an
// ad, carrying nothing.
package unnamed;

public final class amp {

    /** Error code for a request that no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    amp() {
    }
}
