// Stand-in for com.google.android.gms.ads.formats.NativeAdOptions.Builder (play-services-ads, not
// served); build() hands back the options as set.
package unnamed;

public final class anj {

    int imageOrientation;
    int adChoicesPlacement;

    public anj setImageOrientation(int orientation) {
        this.imageOrientation = orientation;
        return this;
    }

    public anj setAdChoicesPlacement(int placement) {
        this.adChoicesPlacement = placement;
        return this;
    }

    public anj build() {
        return this;
    }
}
