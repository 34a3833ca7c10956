// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (play-services-ads, not served):
// a request for an ad, carrying nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code for a request that no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
