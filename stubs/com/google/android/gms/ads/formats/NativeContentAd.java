// Stand-in for com.google.android.gms.ads.formats.NativeContentAd and its
// OnContentAdLoadedListener (play-services-ads, not served). The ad stand-ins load no ad, so none is
// ever made.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();

    public abstract void destroy();

    public interface OnContentAdLoadedListener {

        void onContentAdLoaded(NativeContentAd ad);
    }
}
