// Stand-in for com.google.android.gms.ads.formats.NativeAppInstallAd (play-services-ads, not served).
// The ad stand-ins load no ad, so none is ever made.
package unnamed;

import java.util.List;

public abstract class ank {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract ang getIcon();

    public abstract List<ang> getImages();

    public abstract void destroy();
}
