// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAd and its
// OnAppInstallAdLoadedListener (play-services-ads, not served). The ad stand-ins load no ad, so none is
// ever made.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public abstract void destroy();

    public interface OnAppInstallAdLoadedListener {

        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
