// Stand-in for com.google.android.gms.ads.AdSize (play-services-ads, not served): the banner size.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
