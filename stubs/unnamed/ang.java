// Stand-in for com.google.android.gms.ads.formats.NativeAd.Image (play-services-ads, not served).
package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class ang {

    public abstract Drawable getDrawable();

    public abstract Uri getUri();
}
