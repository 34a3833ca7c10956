// Stand-in for com.google.android.gms.ads.AdLoader.Builder and the AdLoader it builds
// (play-services-ads, not served): it loads no native ad. Each loadAd is answered on the main thread,
// as the real SDK does, through the ad listener's onAdFailedToLoad with "no fill"; the install and
// content ad listeners are never called.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class amo {

    private amm listener;

    public amo(Context context, String adUnitId) {
    }

    public amo forAppInstallAd(anl listener) {
        return this;
    }

    public amo forContentAd(ann listener) {
        return this;
    }

    public amo withAdListener(amm listener) {
        this.listener = listener;
        return this;
    }

    public amo withNativeAdOptions(anj options) {
        return this;
    }

    public amo build() {
        return this;
    }

    public void loadAd(amp request) {
        final amm target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) target.onAdFailedToLoad(amp.ERROR_CODE_NO_FILL);
            }
        });
    }
}
