// Stand-in for com.google.android.gms.ads.AdListener (play-services-ads, not served): the ad
// callbacks, which do nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
