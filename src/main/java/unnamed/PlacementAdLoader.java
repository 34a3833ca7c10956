/*
 * Builds and shows ads for one named placement, driven by that placement's entry under
 * placementLevelConfig in the shared ad config. getAdUnitId gates the banner, interstitial and
 * first native requests: a null result skips the request. requestAd either looks up a direct ad,
 * which arrives later in onResponse, or starts a native load. The native load's listeners call
 * onInstallAdLoaded or onContentAdLoaded, which inflate a wrapper and an inner layout chosen by
 * adSize, then bind, insert and start a refresh timer. Timer ticks reach onResponse, which reloads
 * and rebinds into the same views, so adView, installAdView and contentAdView carry state from the
 * first load to every refresh.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

public final class PlacementAdLoader {

    /**
     * Shared environment that this class and its listeners use for logging, UI settings, the ad
     * config, dates, strings and the async bus.
     */
    static MuEnvironment logger = MuEnvironment.get("MuAdManager");

    /**
     * Placement ids. The seven sim, sim1, sim2, recharge, inbox, data-usage and offer ids get
     * card-style wrappers, the USSD pull dialog gets its own inner layout, and landing-back
     * changes how interstitial closes are recorded.
     */
    public static final String GC_PL_APP_USAGE = "pl_app_usage";
    public static final String GC_PL_DATA_USAGE_MEDIUM = "pl_data_usage";
    public static final String GC_PL_INBOX = "pl_inbox";
    public static final String GC_PL_RECHARGE = "pl_recharge";
    public static final String GC_PL_SIM = "pl_sim";
    public static final String GC_PL_SIM1 = "pl_sim1";
    public static final String GC_PL_SIM2 = "pl_sim2";
    public static final String GC_PL_OFFER = "pl_offer";
    public static final String GC_PL_USSD_PULL_DIALOG = "pl_ussd_pull_dialog";
    public static final String GC_PL_NAYA_ITEM_BANNER = "pl_naya_item_banner";
    public static final String GC_PL_INBOX_BACK = "pl_inbox_back";
    public static final String GC_PL_LANDING_BACK = "pl_landing_back";

    BaseActivity activity;
    String placementId;
    /**
     * This placement's own config, read for adId, adSize, disabled, showDirectAd, refreshInSecs,
     * screenCountPerAd and the day and version gates.
     */
    Json config;
    /**
     * Id of the repeating refresh timer, or -1 while none runs. startTimer and stopTimer treat -1
     * as "not running", and onResponse matches incoming ids against this value.
     */
    private int refreshTimerId;
    /**
     * Set after the first height animation, so the grow-in animation runs at most once for each
     * loader.
     */
    private boolean animated;
    /**
     * When set, loaded ad views go to this listener instead of into container.
     */
    private AdLoadListener listener;
    /**
     * Id of the pending direct-ad lookup, matched against incoming ids in onResponse.
     */
    private int directAdRequestId;
    /**
     * Inner ad layout holding the headline, body, button and icon views. The bind and render
     * methods look their views up in it, so it must be inflated before any binding happens.
     */
    private View adView;
    private ViewGroup container;
    /**
     * Insert position in container; -1 appends the view at the end.
     */
    private int containerIndex;
    /**
     * True only on the loadNativeAdvanced paths, where it enables the height animation on
     * insertion. The USSD dialog path clears it.
     */
    private boolean nativeRequested;
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;
    /**
     * Wrapper views kept across loads so that refreshed ads bind into them. The bind methods
     * return early while the matching view is null.
     */
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * Record which ad types have loaded, so a refresh asks only for those types.
     */
    private boolean hasInstallAd;
    private boolean hasContentAd;


    private PlacementAdLoader() {
        // -1 marks that no refresh timer is running.
        this.refreshTimerId = -1;
    }

    public static PlacementAdLoader create(final BaseActivity activity, String placementId) {
        PlacementAdLoader adCreator = new PlacementAdLoader();
        adCreator.activity = activity;
        adCreator.placementId = placementId;
        // Reads this placement's config from placementLevelConfig, keyed by placementId.
        adCreator.config = logger.ui.getAdGcConfigJson().optJson("placementLevelConfig")
                .optJson(placementId);
        return adCreator;
    }

    /**
     * Returns a smart-banner AdView for the configured ad unit, or null when getAdUnitId gates the
     * placement. No ad request is made here, so the caller starts the load.
     */
    public AdView getBannerView() {
        String adId = getAdUnitId();
        if (logger.string.isEmpty(adId)) return null;

        final AdView adView = new AdView(activity);
        adView.setAdUnitId(adId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new BannerAdListener(this));
        return adView;
    }

    public InterstitialAd getInterstitialForScreenCount() {

        // Shows one interstitial every screenCountPerAd screens, default 4. With 4, counts 0, 1
        // and 2 are incremented and return null, and at count 3 an ad is created and begins
        // loading. The count is reset only when an ad opens, so until then every call loads a new
        // ad.
        int adFreq = config.optInt("screenCountPerAd", 4);
        int currentCt = logger.ui.uiSettings.getScreenCountPerAd();
        if (currentCt < adFreq - 1) {
            logger.ui.uiSettings.incrementScreenCountPerAd();
            return null;
        }

        final String adId = getAdUnitId();
        // When the placement is gated, the count is not incremented and stays where it is.
        if (logger.string.isEmpty(adId)) return null;

        final InterstitialAd mInterstitial = new InterstitialAd(activity);
        mInterstitial.setAdUnitId(adId);
        mInterstitial.loadAd(new AdRequest.Builder().build());
        mInterstitial.setAdListener(new InterstitialAdListener(this));
        return mInterstitial;
    }

    /**
     * Creates and starts loading an interstitial with no screen-count limit. Its listener finishes
     * the activity when the ad closes.
     */
    public InterstitialAd getGoogleInterstitial() {

        final String adId = getAdUnitId();
        if (logger.string.isEmpty(adId)) return null;

        final InterstitialAd mAd = new InterstitialAd(activity);
        mAd.setAdUnitId(adId);

        mAd.loadAd(new AdRequest.Builder().build());
        mAd.setAdListener(new GoogleInterstitialListener(this));
        return mAd;
    }

    /**
     * Returns a full-width, wrap-height frame at once and fills it later: requestAd appends the ad
     * to this frame with no height animation.
     */
    public View getUssdPullAdView() {
        FrameLayout dialogAdContainer = new FrameLayout(activity);
        dialogAdContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        this.container = dialogAdContainer;
        this.containerIndex = -1;
        this.nativeRequested = false;

        requestAd();
        return dialogAdContainer;
    }

    /**
     * Loads a native ad into container at containerIndex, where -1 appends, and animates the
     * height on the first insertion.
     */
    public void loadNativeAdvanced(ViewGroup container, int containerIndex) {
        this.container = container;
        this.containerIndex = containerIndex;
        this.nativeRequested = true;
        requestAd();
    }

    /**
     * Sends the loaded ad view to listener rather than to a container.
     */
    public void loadNativeAdvanced(AdLoadListener listener) {
        this.listener = listener;
        this.nativeRequested = true;
        requestAd();
    }

    /**
     * Releases both held native ads. The bind methods call this before storing a new ad, so each
     * refresh frees the previous ads.
     */
    public void destroyAd() {
        logger.log.trace("destroying ad: {}", placementId);
        if (installAd != null) installAd.destroy();
        if (contentAd != null) contentAd.destroy();
    }

    /**
     * Starts the first native load, or the direct-ad lookup when showDirectAd is true. Nothing
     * happens when getAdUnitId gates the placement.
     */
    private void requestAd() {
        logger.log.trace("loadNativeAdvanced for {}", placementId);

        final String adUnitId = getAdUnitId();
        if (logger.string.isEmpty(adUnitId)) return;

        if (config.optBoolean("showDirectAd", false)) {
            // The result arrives later in onResponse under this id, which then renders the direct
            // ad instead of a network ad.
            directAdRequestId = logger.ui.master.getGenericClientValue(logger, this, "ZALRIDOR_ADS", "DIRECT_AD_DATA");
            return;
        }

        // The response may be an install ad or a content ad. Each type has its own listener, and
        // failures go to NativeAdFailureListener.
        new AdLoader.Builder(activity, adUnitId)
                .forAppInstallAd(new InstallAdLoadedListener(this))
                .forContentAd(new ContentAdLoadedListener2(this))
                .withAdListener(new NativeAdFailureListener(this))
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setImageOrientation(2)
                        .setAdChoicesPlacement(1).build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }


    /**
     * Routes async results by id: a refresh timer tick triggers refreshAd, and the direct-ad
     * lookup result is rendered. Any other id is ignored.
     */
    private void onResponse(int requestId, ResponseCode code, Json response) {
        logger.log.trace("onResponse: {}, id: {}, code: {}, res: {}",
                placementId, requestId, code, response);

        if (requestId == refreshTimerId) {
            refreshAd();
        } else if (requestId == directAdRequestId) {
            renderDirectAd(response.optJson("genericClientValue"));
        }
    }


    /**
     * Reloads only the ad types already seen, through listeners that rebind into the existing
     * views instead of inflating new ones.
     */
    private void refreshAd() {
        logger.log.trace("refreshing ad: {}", placementId);

        logger.asserT(hasInstallAd || hasContentAd, "Atleast one type of ad should be chosen");

        // Reads adId directly rather than through getAdUnitId, so a refresh does not recheck the
        // disabled, day and version gates.
        AdLoader.Builder builder = new AdLoader.Builder(activity, config.getString("adId"));
        if (hasInstallAd) builder.forAppInstallAd(new RefreshInstallAdListener(this));
        if (hasContentAd) builder.forContentAd(new RefreshContentAdListener(this));

        builder.withAdListener(new RefreshAdListener(this))
                .withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(2)
                        .setAdChoicesPlacement(1).build())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Renders a direct ad from the JSON fields headline, body, button, iconUrl and, for the large
     * size, largeImgUrl. It uses the same inner layouts as native ads, and a click on the whole
     * view or on the button goes to DirectAdClickListener.
     */
    private void renderDirectAd(Json json) {

        String adSize = config.optString("adSize", "small");
        // The USSD pull dialog always uses its own layout, whatever adSize says.
        int layoutRes = GC_PL_USSD_PULL_DIALOG.equals(placementId) ? R.layout.ad_ussd_pull : getAdLayoutResId(adSize);

        adView = activity.getLayoutInflater().inflate(layoutRes, container, false);

        TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
        TextView buttonView = (TextView) adView.findViewById(R.id.ad_button);
        final ImageView iconView = (ImageView) adView.findViewById(R.id.ad_icon);

        headlineView.setText(json.getString("headline"));
        bodyView.setText(json.getString("body"));
        buttonView.setText(json.getString("button"));
        ImageLoader.with(activity).load(json.getString("iconUrl")).placeholder(R.color.app_light_grey).into(iconView);

        DirectAdClickListener clickListener = new DirectAdClickListener(this, json);
        adView.setOnClickListener(clickListener);
        buttonView.setOnClickListener(clickListener);

        if ("large".equals(adSize)) {
            final ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
            ImageLoader.with(activity).load(json.getString("largeImgUrl")).placeholder(R.color.app_light_grey).into(imageView);
        }

        // Card placements are wrapped in a full-width CardView with radius 2 and compat padding
        // before insertion.
        if (useCardLayout()) {
            CardView cardView = new CardView(activity);
            cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            cardView.setRadius(2f);
            cardView.setUseCompatPadding(true);
            cardView.addView(adView);
            addAdToContainer(cardView);
        } else {
            addAdToContainer(adView);
        }
    }

    /**
     * Lists the same seven placements that inflateInstallAdLayout and inflateContentAdLayout map
     * to the sim wrappers, so the three lists must change together.
     */
    private boolean useCardLayout() {
        switch (placementId) {
            case GC_PL_SIM:
            case GC_PL_SIM1:
            case GC_PL_SIM2:
            case GC_PL_RECHARGE:
            case GC_PL_INBOX:
            case GC_PL_DATA_USAGE_MEDIUM:
            case GC_PL_OFFER:
                return true;
        }
        return false;
    }


    /**
     * Builds the view for the first install ad: the wrapper, then the inner layout nested in its
     * native_ad_container, then binding and insertion. Binding must come after both installAdView
     * and adView are set, because bindInstallAd reads both.
     */
    void onInstallAdLoaded(NativeAppInstallAd ad, String adSize) {
        logger.log.trace("got nativeInstallAd: {}, for: {}", ad, placementId);
        hasInstallAd = true;

        // Starts the refresh timer only once per loader; later calls do nothing while the timer
        // runs.
        startTimer();

        LayoutInflater inflater = activity.getLayoutInflater();
        View installAdLayout = inflateInstallAdLayout(inflater);
        installAdView = (NativeAppInstallAdView) installAdLayout.findViewById(R.id.native_ad_install);

        int adLayoutResId = GC_PL_USSD_PULL_DIALOG.equals(placementId) ? R.layout.ad_ussd_pull : getAdLayoutResId(adSize);

        adView = inflater.inflate(adLayoutResId, container, false);

        FrameLayout adContainer = (FrameLayout) installAdView.findViewById(R.id.native_ad_container);
        adContainer.addView(adView);

        bindInstallAd(ad, adSize);

        addAdToContainer(installAdLayout);
    }

    /**
     * Fills the inner views from the ad and registers them with installAdView. Refresh also calls
     * this, reusing the same views. It returns early if no install view was ever built.
     */
    void bindInstallAd(NativeAppInstallAd ad, String adSize) {
        if (installAdView == null) return;
        // Frees the previously held ads, both install and content, before the new ad is stored.
        destroyAd();

        TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
        TextView buttonView = (TextView) adView.findViewById(R.id.ad_button);
        final ImageView iconView = (ImageView) adView.findViewById(R.id.ad_icon);

        headlineView.setText(ad.getHeadline());
        bodyView.setText(ad.getBody());
        buttonView.setText(toTitleCase(ad.getCallToAction()));

        // When there is no icon, the first image, if any, stands in. Missing images are reported
        // as data bugs rather than failing.
        if (ad.getIcon() == null) {
            logger.dataBugWithSupportingData("AD_IMAGE_NULL", "installAdLogo", "images: {}", ad.getImages() == null ? null : ad.getImages().size());
            if (ad.getImages() != null && !ad.getImages().isEmpty() && ad.getImages().get(0) != null) iconView.setImageDrawable(ad.getImages().get(0).getDrawable());
        } else {
            Drawable drawable = ad.getIcon().getDrawable();
            if (drawable == null)
                logger.dataBugWithSupportingData("AD_IMAGE_DRAWABLE_NULL", "installAdLogo", "uri: {}", ad.getIcon().getUri());
            else iconView.setImageDrawable(drawable);
        }

        // Registers the asset views with the native ad view before setNativeAd is called below.
        installAdView.setHeadlineView(headlineView);
        installAdView.setBodyView(bodyView);
        installAdView.setIconView(iconView);
        installAdView.setCallToActionView(buttonView);

        // Only the large size shows a big image, and the first image in the list is used.
        if ("large".equals(adSize)) {
            final ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
            if (ad.getImages() == null || ad.getImages().isEmpty()) {
                logger.dataBugWithSupportingData("AD_IMAGE_NULL", "installAdLargeImage", "icon: {}", ad.getIcon() != null ? ad.getIcon().getDrawable() : null);
            } else {
                NativeAd.Image largeImage = ad.getImages().get(0);
                if (largeImage == null)
                    logger.dataBugWithSupportingData("AD_IMAGE_DRAWABLE_NULL", "installAdLargeImage", "icon: {}", ad.getIcon() != null ? ad.getIcon().getDrawable() : null);
                else imageView.setImageDrawable(largeImage.getDrawable());
            }

            installAdView.setImageView(imageView);
        }
        // A NullPointerException from setNativeAd is reported as a code bug tagged with the
        // placement id and does not propagate.
        try {
            installAd = ad;
            installAdView.setNativeAd(installAd);
        } catch (NullPointerException npe) {
            logger.codeBug(new ResponseBugException(placementId + ", " + npe.toString()));
        }
    }

    /**
     * Mirrors onInstallAdLoaded for content ads, using the content wrapper and its
     * native_ad_content view.
     */
    void onContentAdLoaded(NativeContentAd ad, String adSize) {
        logger.log.trace("got nativeContentAd: {}, for: {}", ad, placementId);
        hasContentAd = true;

        startTimer();

        LayoutInflater inflater = activity.getLayoutInflater();
        View contentAdLayout = inflateContentAdLayout(inflater);
        contentAdView = (NativeContentAdView) contentAdLayout.findViewById(R.id.native_ad_content);

        int adLayoutResId = GC_PL_USSD_PULL_DIALOG.equals(placementId) ? R.layout.ad_ussd_pull : getAdLayoutResId(adSize);

        adView = inflater.inflate(adLayoutResId, container, false);

        FrameLayout adContainer = (FrameLayout) contentAdView.findViewById(R.id.native_ad_container);
        adContainer.addView(adView);

        bindContentAd(ad, adSize);

        addAdToContainer(contentAdLayout);
    }


    /**
     * Mirrors bindInstallAd, except that content ads have a logo instead of an icon, registered as
     * the logo view.
     */
    void bindContentAd(NativeContentAd ad, String adSize) {
        if (contentAdView == null) return;
        destroyAd();

        TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
        TextView buttonView = (TextView) adView.findViewById(R.id.ad_button);
        final ImageView iconView = (ImageView) adView.findViewById(R.id.ad_icon);

        headlineView.setText(ad.getHeadline());
        bodyView.setText(ad.getBody());
        buttonView.setText(toTitleCase(ad.getCallToAction()));

        if (ad.getLogo() == null) {
            logger.dataBugWithSupportingData("AD_IMAGE_NULL", "contentAdLogo", "images: {}", ad.getImages() == null ? null : ad.getImages().size());
            if (ad.getImages() != null && !ad.getImages().isEmpty() && ad.getImages().get(0) != null) iconView.setImageDrawable(ad.getImages().get(0).getDrawable());
        } else {
            Drawable drawable = ad.getLogo().getDrawable();
            if (drawable == null)
                logger.dataBugWithSupportingData("AD_IMAGE_DRAWABLE_NULL", "contentAdLogo", "uri: {}", ad.getLogo().getUri());
            else iconView.setImageDrawable(drawable);
        }

        contentAdView.setHeadlineView(headlineView);
        contentAdView.setBodyView(bodyView);
        contentAdView.setLogoView(iconView);
        contentAdView.setCallToActionView(buttonView);

        if ("large".equals(adSize)) {
            final ImageView imageView = (ImageView) adView.findViewById(R.id.ad_image);
            if (ad.getImages() == null || ad.getImages().isEmpty()) {
                logger.dataBugWithSupportingData("AD_IMAGE_NULL", "contentAdLargeImage", "icon: {}", ad.getLogo() != null ? ad.getLogo().getDrawable() : null);
            } else {
                NativeAd.Image largeImage = ad.getImages().get(0);
                if (largeImage == null)
                    logger.dataBugWithSupportingData("AD_IMAGE_DRAWABLE_NULL", "contentAdLargeImage", "icon: {}", ad.getLogo() != null ? ad.getLogo().getDrawable() : null);
                else imageView.setImageDrawable(largeImage.getDrawable());
            }

            contentAdView.setImageView(imageView);
        }
        try {
            contentAd = ad;
            contentAdView.setNativeAd(contentAd);
        } catch (NullPointerException npe) {
            logger.codeBug(new ResponseBugException(placementId + ", " + npe.toString()));
        }
    }


    /**
     * Starts a repeating refresh every refreshInSecs seconds. A value of 0 or a missing value
     * disables refresh, and a timer that is already running is left alone.
     */
    public void startTimer() {
        if (-1 != refreshTimerId) return;

        logger.log.trace("startTimer: {}", placementId);

        int timerSec = config.optInt("refreshInSecs", 0);
        if (timerSec == 0) return;

        // The long literal makes the product a long; for example, 30 seconds gives 30000 ms
        // between ticks.
        long millis = 1000L * timerSec;
        refreshTimerId = logger.asyncBus.setInterval(logger, this, placementId + "_timer", millis, 10 * 60 * 1000);
    }


    /**
     * Does nothing when no timer runs. Restoring -1 lets a later startTimer call start a new
     * timer.
     */
    public void stopTimer() {
        if (-1 == refreshTimerId) return;

        logger.log.trace("stopTimer: {}", placementId);
        logger.asyncBus.cancel(logger, refreshTimerId);
        refreshTimerId = -1;
    }


    /**
     * Picks the sim wrapper for card placements and the small wrapper otherwise. The view is
     * inflated against container for layout params but is not attached to it.
     */
    private View inflateInstallAdLayout(LayoutInflater inflater) {

        switch (placementId) {
            case GC_PL_SIM:
            case GC_PL_SIM1:
            case GC_PL_SIM2:
            case GC_PL_RECHARGE:
            case GC_PL_INBOX:
            case GC_PL_DATA_USAGE_MEDIUM:
            case GC_PL_OFFER:
                return inflater.inflate(R.layout.ad_install_sim, container, false);
        }

        return inflater.inflate(R.layout.ad_install_small, container, false);
    }

    /**
     * Uses the same placement split as the install variant, but with the content wrappers.
     */
    private View inflateContentAdLayout(LayoutInflater inflater) {

        switch (placementId) {
            case GC_PL_SIM:
            case GC_PL_SIM1:
            case GC_PL_SIM2:
            case GC_PL_RECHARGE:
            case GC_PL_INBOX:
            case GC_PL_DATA_USAGE_MEDIUM:
            case GC_PL_OFFER:
                return inflater.inflate(R.layout.ad_content_sim, container, false);
        }

        return inflater.inflate(R.layout.ad_content_small, container, false);
    }

    /**
     * Maps adSize to the inner layout; any unknown value falls back to small, the same as the
     * default.
     */
    private int getAdLayoutResId(String adSize) {
        switch (adSize) {
            case "small":
                return R.layout.ad_native_small;

            case "medium":
                return R.layout.ad_native_medium;

            case "large":
                return R.layout.ad_native_large;
        }
        return R.layout.ad_native_small;
    }


    /**
     * A listener takes precedence over the container. Otherwise the view is appended when the
     * index is -1, or inserted at containerIndex, and the first insertion on a native request
     * grows in over 600 ms.
     */
    private void addAdToContainer(View view) {
        if (listener != null) {
            listener.onMuAdLoaded(view);
            return;
        }

        if (containerIndex == -1) container.addView(view);
        else container.addView(view, containerIndex);

        if (nativeRequested && !animated) {
            animated = true;
            animateHeight(view, 600);
        }
    }


    private String getAdUnitId() {

        // disabled defaults to true, so a placement whose config lacks "disabled": false never
        // gets an ad unit id.
        if (config.optBoolean("disabled", true)) return null;

        // A disabledVersions list that contains the hard-coded version string turns the placement
        // off.
        if (config.optNewJsonArray("disabledVersions").contains("3.18.3")) return null;

        // Waits afterDays after install, compared as date stamps. For example, an install on day D
        // with afterDays 3 allows ads from day D+3 onward, and the default of 0 allows them at
        // once.
        int afterDays = config.optInt("afterDays", 0);
        int afterDaysTs = logger.date.getDateStampInt(logger.date.addDay(logger.android.getAppInstallTime(), afterDays));

        if (logger.date.getDateStampIntToday() < afterDaysTs) return null;

        // When the update list contains the same version string, the same wait also counts from
        // the last update time.
        if (config.optNewJsonArray("update").contains("3.18.3")) {
            afterDaysTs = logger.date.getDateStampInt(logger.date.addDay(logger.android.getAppLastUpdateTime(), afterDays));

            if (logger.date.getDateStampIntToday() < afterDaysTs) return null;
        }

        // A missing adId also yields null, which callers treat the same as a gated placement.
        return config.optString("adId", null);
    }


    /**
     * Maps error codes 0 to 3 to reason names; any other code reports err_unknown.
     */
    void onAdLoadError(int errCode) {
        String reason = "err_unknown";
        switch (errCode) {
            case 0:
                reason = "err_internal";
                break;
            case 1:
                reason = "err_invalid_req";
                break;
            case 3:
                reason = "err_no_fill";
                break;
            case 2:
                reason = "err_network";
                break;
        }
        reportAdFailure(reason);
    }

    private void reportAdFailure(String reason) {
        // Sends a data bug only when reportAdFailure is enabled in the ad config and the internet
        // is active; otherwise it only logs an error.
        if (logger.ui.getAdGcConfigJson().optBoolean("reportAdFailure", false) && logger.android.isInternetActive()) {
            logger.dataBug("AD_LOADING_FAILED", "Reason - {}, pl - {}", reason, placementId);
        } else {
            logger.log.error("Reason for ad load failed - {}", reason);
        }
    }


    /**
     * Measures the view's natural height at its parent's width, collapses it to 1 px, and lets
     * AdHeightAnimation grow it back over durationMillis. It reads the parent, so the view must
     * already be added, as addAdToContainer does.
     */
    private void animateHeight(View view, long durationMillis) {

        int parentWidth = ((View) view.getParent()).getWidth();
        // Before layout the parent width can be 0; in that case the width is left unconstrained so
        // that measuring still yields a height.
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = view.getMeasuredHeight();
        final int startHeight = 1;

        view.getLayoutParams().height = startHeight;

        Animation animation = new AdHeightAnimation(this, view, targetHeight);
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
    }

    // Converts String/CharSequence to Title Case
    private String toTitleCase(CharSequence input) {
        // A null input gives null.
        if (input == null) return null;

        StringBuilder titleCase = new StringBuilder(input);
        int len = titleCase.length();

        boolean nextTitleCase = true;

        // Title-cases the first non-whitespace character of each word and lowercases the rest, so
        // "INSTALL now" becomes "Install Now". Leading whitespace is skipped unchanged.
        for (int i = 0; i < len; i++) {
            char c = titleCase.charAt(i);

            if (nextTitleCase) {
                if (Character.isWhitespace(c)) continue;
                titleCase.setCharAt(i, Character.toTitleCase(c));
                nextTitleCase = false;
            } else if (Character.isWhitespace(c)) {
                nextTitleCase = true;
            } else {

                titleCase.setCharAt(i, Character.toLowerCase(c));
            }
        }

        return titleCase.toString();
    }
}
