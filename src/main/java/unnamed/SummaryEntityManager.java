package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * The "SUMMARY_ENTITY_MANAGER" module. It keeps day entities for the day summary in its module
 * settings: wifiData holds, per date stamp, how often Wi-Fi connected.
 */
public final class SummaryEntityManager implements SummaryProvider {

    private static final MuEnvironment core = MuEnvironment.get("SummaryEntityManager");

    private static SummaryEntityManager instance;

    private Json settings = new Json();
    private boolean onWifi;

    public static SummaryEntityManager getDefault(MuEnvironment env) {
        if (instance == null)
            instance = new SummaryEntityManager();
        return instance;
    }

    private SummaryEntityManager() {
    }

    @Override
    public void init(Json config, boolean freshInstall, boolean appUpgraded, boolean deviceUpgraded) {
        if (config != null)
            settings = config;

        core.eventBus.subscribe(this, "Doorsanchar.Internet.EventId");
    }

    /**
     * Hands over the entities of that day and drops them.
     */
    @Override
    public Json getSummary(String day) {
        Json wifiData = settings.optNewJson("wifiData");
        Json daySummary = wifiData.optJson(day);
        if (daySummary == null)
            return null;

        wifiData.remove(day);
        settings.put("wifiData", wifiData);
        core.app.saveModuleSetting("SUMMARY_ENTITY_MANAGER", settings);

        Json summary = new Json();
        summary.put("wifiData", daySummary);
        return summary;
    }

    private void onEvent(String eventId, Json event) {
        switch (eventId) {
            case "Doorsanchar.Internet.EventId":
                boolean wifi = ConnectionType.WIFI == ConnectionType.getType(event.optString("netType", null));
                if (wifi && !onWifi) {
                    String today = core.date.getDateStampToday();
                    Json wifiData = settings.optNewJson("wifiData");
                    Json day = wifiData.optNewJson(today);
                    day.put("connects", day.optInt("connects", 0) + 1);
                    wifiData.put(today, day);
                    settings.put("wifiData", wifiData);
                    core.app.saveModuleSetting("SUMMARY_ENTITY_MANAGER", settings);
                }
                onWifi = wifi;
                break;
        }
    }
}
