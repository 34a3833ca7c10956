// Stand-in for com.google.android.gms.ads.formats.NativeAdOptions and its Builder (play-services-ads,
// not served); build() hands back the options as set.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    final int imageOrientation;
    final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        imageOrientation = builder.imageOrientation;
        adChoicesPlacement = builder.adChoicesPlacement;
    }

    public static final class Builder {

        int imageOrientation;
        int adChoicesPlacement;

        public Builder setImageOrientation(int orientation) {
            this.imageOrientation = orientation;
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
