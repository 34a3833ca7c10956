// Stand-in for com.google.android.gms.ads.AdSize (play-services-ads, not served): the banner size.
package unnamed;

public final class ams {

    public static final ams SMART_BANNER = new ams();

    private ams() {
    }
}
