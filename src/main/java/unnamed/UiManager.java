/*
 * Lazily created holder of UI-side client handles, with two handshake flags that other code can
 * query. After the payload stage it listens for master data syncs and re-requests the ads and
 * offers generic-client values. A successful response whose request id matches updates adGcConfig
 * or showOffers.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Collection;

/**
 * Holds the UI-side clients, built in two stages. muInit creates the bridge, navigator, analytics,
 * util client and uiState; init(uiState, uiSettings, adGcConfig, showOffers) creates the rest.
 */
public final class UiManager implements MuComponent {

    private static MuEnvironment tag = MuEnvironment.get("UI");
    private static UiManager instance;

    public MasterManager2 master;
    public MessageBridge bridge;
    public AppNavigator navigator;
    public VaadukaApi vaaduka;
    public SimTelephonyGateway doorsanchar;
    public UssdManagerProxy ussdManager;
    public DataMeterApi dataMeter;
    public AlertServiceProxy alertManager;
    public RechargeMonitorClient rechargeMonitor;
    public RechargePaymentMonitorApi mRechargeMonitor;
    public UiState uiState;
    public UiSettings uiSettings;
    public FirebaseAnalyticsTracker analytics;
    public ReceiverRequest receiver;
    public NotificationCenter2 notification;
    public PeopleRequests people;

    public UmbrellaRequests umbrella;
    public GlobalUtilClient globalUtils;

    /**
     * Both adGcConfig and showOffers are first set by the payload init, then refreshed by
     * onResponse.
     */
    private Json adGcConfig;
    private int offersConfigVersion, adsConfigVersion;
    private boolean showOffers, handshakeConfigDone = false, handshakePayloadDone = false;

    public static UiManager getDefault(MuEnvironment tag) {
        if (instance == null) {
            instance = new UiManager(tag);
        }

        return instance;
    }

    /**
     * The argument is unused; the class works with its own static tag.
     */
    private UiManager(MuEnvironment tag) {
    }

    @Override
    public void muInit() {
        tag.log.trace("UI: came to init");
        bridge = BridgeClient.getInstance();
        navigator = AppNavigator.getDefault(tag);
        analytics = FirebaseAnalyticsTracker.getDefault(tag);
        globalUtils = GlobalUtilClient.getDefault(tag);
        uiState = new UiState();
    }

    /**
     * Marks only the config handshake stage done; it is independent of the payload init below.
     */
    void init() {
        this.handshakeConfigDone = true;
    }

    void init(Json uiStateJson, Json uiSettingsJson, Json adGcConfig, boolean showOffersAd) {
        vaaduka = VaadukaApi.getDefault(tag);
        doorsanchar = SimTelephonyGateway.getDefault(tag);
        ussdManager = UssdManagerProxy.getDefault(tag);
        dataMeter = DataMeterApi.getDefault(tag);
        alertManager = AlertServiceProxy.getDefault(tag);
        master = MasterManager2.getDefault(tag);
        rechargeMonitor = RechargeMonitorClient.getDefault(tag);
        mRechargeMonitor = RechargePaymentMonitorApi.getDefault(tag);
        receiver = ReceiverRequest.getDefault(tag);
        notification = NotificationCenter2.getDefault(tag);
        people = PeopleRequests.getDefault(tag);
        umbrella = UmbrellaRequests.getDefault(tag);

        uiSettings = new UiSettings(uiSettingsJson);
        // uiState is created in muInit, so muInit must run before this init.
        uiState.fromJson(uiStateJson);

        this.adGcConfig = adGcConfig;
        this.showOffers = showOffersAd;

        // Set only after every client is built and uiState is filled.
        this.handshakePayloadDone = true;

        // Subscribing at the end means sync events are handled only once the clients above exist.
        tag.eventBus.subscribe(this, "Master.SyncData.eventId");
    }

    public boolean isHandshakeConfigDone() {
        return handshakeConfigDone;
    }

    public boolean isHandshakePayloadDone() {
        return handshakePayloadDone;
    }

    public Json getAdGcConfigJson() {
        return adGcConfig;
    }

    public boolean isShowOffers() {
        return showOffers;
    }

    private void onEvent(String eventId, Json json) {
        if (tag.string.equals(eventId, "Master.SyncData.eventId")) {
            Collection colls = json.optStringList("Coll");
            // Only syncs that touched the genericclient or gcversion collections trigger new
            // requests.
            if (colls.contains("genericclient")
                    || colls.contains("gcversion")) {
                // Request ids, matched against in onResponse
                adsConfigVersion = tag.ui.master.getGenericClientValue(tag, this,
                        "ZALRIDOR_ADS", "AD_GENERAL_CONFIG");
                offersConfigVersion = tag.ui.master.getGenericClientValue(tag, this,
                        "OFFERS", "OFFER_CONFIG");
            }
        }
    }

    /**
     * Non-success responses are logged and leave the current values unchanged.
     */
    private void onResponse(int reqId, ResponseCode respCode, Json json) {
        if (respCode != ResponseCode._SUCCESS_) {
            tag.log.warn("onResponse {} {} {}", reqId, respCode, json);
            return;
        }
        if (reqId == adsConfigVersion) {
            adGcConfig = json.optJson("genericClientValue");
        } else if (reqId == offersConfigVersion) {
            // showOffers becomes true when the returned value lacks the showOffers key.
            showOffers = json.optJson("genericClientValue").optBoolean("showOffers", true);
        }

    }

    /**
     * Includes only uiState and uiSettings.
     */
    @Override
    public String toString() {
        return "UI{" +
                "uiState: " + uiState +
                ", uiSettings: " + uiSettings +
                '}';
    }

}
