package unnamed;

import in.zalridor.bi.core.receiver.EventReceiver;
import in.zalridor.mu.ds.Json;

/**
 * The "RECEIVER" module: registers EventReceiver for the runtime broadcasts and alarms, posts
 * Android.DayChange once per date, and answers the third-party (auto-start) request once the
 * accessibility service connects.
 */
public final class ReceiverModule implements SummaryProvider {

    private static final MuEnvironment core = MuEnvironment.get("ReceiverModule");

    public static ReceiverModule instance;

    /**
     * Module settings; LAST_DAY_EVENT_DS is the date stamp of the last Android.DayChange.
     */
    public Json settings = new Json();

    private Integer thirdPartyRequestId;

    public static ReceiverModule getDefault(MuEnvironment env) {
        if (instance == null)
            instance = new ReceiverModule();
        return instance;
    }

    private ReceiverModule() {
    }

    @Override
    public void init(Json config, boolean freshInstall, boolean appUpgraded, boolean deviceUpgraded) {
        if (config != null)
            settings = config;

        new EventReceiver().init();
        core.eventBus.subscribe(this, "Accessibility.People.EventId");
        checkDayChange();
    }

    @Override
    public Json getSummary(String day) {
        return null;
    }

    /**
     * Posts Android.DayChange when the date differs from the one last recorded. The first date
     * ever seen is only recorded.
     */
    public void checkDayChange() {
        String today = core.date.getDateStampToday();
        String lastDay = settings.optString("LAST_DAY_EVENT_DS", null);
        if (core.string.equals(lastDay, today))
            return;

        settings.put("LAST_DAY_EVENT_DS", today);
        core.app.saveModuleSetting("RECEIVER", settings);

        if (lastDay != null) {
            core.log.info("Day changed from {} to {}", lastDay, today);
            core.eventBus.post(core, "Android.DayChange", new Json());
        }
    }

    /**
     * Keeps asyncReqId until the accessibility service connects, then answers it.
     */
    public void initForThirdParty(int asyncReqId) {
        thirdPartyRequestId = asyncReqId;
    }

    private void onEvent(String eventId, Json event) {
        switch (eventId) {
            case "Accessibility.People.EventId":
                if (thirdPartyRequestId != null && event.optBoolean("connected", false)) {
                    core.asyncBus.done(core, thirdPartyRequestId, ResponseCode._SUCCESS_, new Json());
                    thirdPartyRequestId = null;
                }
                break;
        }
    }

    /**
     * The DAY_END_TASK timeout, set by EventReceiver just before midnight.
     */
    private void onResponse(int asyncId, ResponseCode code, Json response) {
        checkDayChange();
    }
}
