// Stand-in for com.google.android.gms.ads.formats.NativeContentAdView (play-services-ads, not
// served): the frame a content ad is shown in; it holds the views and the ad set on it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeContentAdView extends FrameLayout {

    private View headlineView, bodyView, logoView, callToActionView, imageView;
    private NativeContentAd nativeAd;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setNativeAd(NativeContentAd ad) {
        nativeAd = ad;
    }
}
