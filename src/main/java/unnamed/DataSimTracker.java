package unnamed;

import android.net.NetworkInfo;
import android.os.Build;

import in.zalridor.mu.ds.Json;

/**
 * Tracks which SIM is providing the active mobile data connection and posts an
 * internet event whenever the network type or generation changes.
 */
final class DataSimTracker {
    private static final MuEnvironment logger = MuEnvironment.get("DataSanchar");
    private static DataSimTracker instance;

    /**
     * Created on first use; every caller shares the same last-seen network type, generation and
     * SIM.
     */
    static DataSimTracker getInstance() {
        if (null == instance)
            instance = new DataSimTracker();
        return instance;
    }

    private ConnectionType lastNetType;
    private NetworkType lastNetGen;
    private SimInfo currentSim;

    /**
     * Starts at NO_DATA, so a first event that also reports NO_DATA for both type and generation
     * posts nothing.
     */
    private DataSimTracker() {
        lastNetType = ConnectionType.NO_DATA;
        lastNetGen = NetworkType.NO_DATA;
    }

    /**
     * Handles a connectivity event and posts an internet event when the network
     * type or generation differs from the last one seen.
     */
    void handleNetworkEvent(Json android) {
        logger.log.trace("event received for data {}", android);
        // resolveConnectSim replaces "networkInfo" in this same Json with a field dump, so a Json
        // here means the event was already rewritten; it is reported and dropped rather than cast.
        Object networkInfoField = android.opt("networkInfo");
        if (networkInfoField instanceof Json) {
            logger.codeBug(new ResponseBugException("networkInfofieldClass:" + networkInfoField.getClass() + ", field:" + networkInfoField));
            return;
        }
        NetworkInfo networkInfo = (NetworkInfo)android.opt("networkInfo");
        ConnectionType currNetType = SimIdHelper.getActiveNetworkType(networkInfo);
        NetworkType currNetGen = SimIdHelper.getNetworkGeneration(networkInfo);

        // Posts only on a change: the same type and generation repeated is ignored, even if the
        // data SIM changed.
        if (currNetType == lastNetType && currNetGen == lastNetGen) {
            return;
        }

        Json event = new Json();
        event.put("netType", currNetType);
        event.put("netGen", currNetGen);
        // Previous values go into the event before lines below overwrite them.
        event.put("lastNetType", lastNetType);
        event.put("lastNetGen", lastNetGen);
        if (null != currentSim && logger.string.isNotBlank(currentSim.serialNumber))
            event.put("lastSerial", currentSim.serialNumber);

        SimInfo sim = null;

        // A SIM is looked up only for mobile data; for any other type sim stays null and
        // currentSim is cleared below.
        if (currNetType == ConnectionType.MOBILE) {

            // Sources are tried in order, intent, then legacy, then device settings, each only
            // while no SIM with a serial has been found.
            if (SimManager2.getInstance().hasTwoSlots()) {
                // Must come after the NetworkInfo was read above, because this call replaces that
                // field in the Json.
                sim = resolveConnectSim(android);
                logger.log.trace("sim after intent {}", sim);
                if (null == sim || logger.string.isBlank(sim.serialNumber)) {
                    sim = SimManager2.getInstance().getLegacySim();
                    logger.log.info("sim after reliable source {}", sim);
                }
                if (null == sim || logger.string.isBlank(sim.serialNumber)) {
                    sim = resolveSetConnectSim();
                    logger.log.info("sim after setConnect {}", sim);
                }
            }

            // Single-slot devices come straight here, and getCurrentSim then returns the one SIM
            // built from TelephonyManager.
            if (null == sim || logger.string.isBlank(sim.serialNumber)) {
                sim = SimManager2.getInstance().getCurrentSim();
                logger.log.info("sim from doorsanchar call unreliable {}", sim);
            }
        }

        if (null != sim && logger.string.isNotBlank(sim.serialNumber))
            event.put("serial", sim.serialNumber);

        // State is updated before posting, so the next event compares against this one.
        lastNetType = currNetType;
        lastNetGen = currNetGen;
        currentSim = sim;

        logger.eventBus.post(logger, "Doorsanchar.Internet.EventId", event);
    }

    private SimInfo resolveConnectSim(Json android) {
        // Flattens NetworkInfo so readSimId and recordValue see plain field values.
        android.put("networkInfo", ReflectUtils.dumpFields(android.opt("networkInfo")));
        ColumnSetting setting = SimManager2.getInstance().settings.getProperty(EventType.NET_CONNECT);

        TelephonyUse uses = setting.getUses();
        // Uses the stored column only when its uses are known and the column is set; otherwise the
        // column name is found from the intent.
        String simIdName = uses != null && logger.string.isNotBlank(setting.getColId()) ? setting.getColId() : SimIdHelper.findSimIdColumn(android, setting.getEvent());
        String simId = null;
        if (logger.string.isNotBlank(simIdName)) {
            simId = SimIdHelper.readSimId(android, simIdName);
            // Guesses uses from the id only when none were stored.
            uses = uses == null ? SimManager2.getInstance().getSimAccount(simId, EventType.NET_CONNECT) : uses;
        } else {
            logger.log.debug("simIdName is not found in connectivity intent"+android);
        }

        SimInfo simInfo = null;
        if (logger.string.isNotBlank(simId)) {
            simInfo = SimManager2.getInstance().findSimByKey(simId, EventType.NET_CONNECT);
        }

        // Records even when nothing was found; slot is null when no SIM matched.
        setting.recordValue(android, simId, simIdName, simInfo != null ? simInfo.slot : null, uses, SimIdHelper.jsonValueType(android,  simIdName));
        SimManager2.getInstance().settings.save();

        return simInfo;
    }

    /**
     * Entries are "table.name"; the first one holding a value wins, so order sets priority.
     */
    private static final String[] simSettingKeys = new String[]{
        "global.mobile_data_sim",
        "global.multi_sim_data_call",
        "system.multi_sim_data_call"
    };

    private SimInfo resolveSetConnectSim() {
        ColumnSetting setting = SimManager2.getInstance().settings.getProperty(EventType.SET_CONNECT);
        // Discovery runs only on API 21 and later; below that only a stored column is used.
        String simIdName = (null != setting.getUses() && logger.string.isNotBlank(setting.getColId())) ? setting.getColId() :
                (Build.VERSION.SDK_INT >= 21 ? findSetConnectSimId() : null);
        logger.log.info("simIdName is found in set-connect:{}", simIdName);

        if (logger.string.isBlank(simIdName)) {
            logger.log.debug("simIdName is not found in set-connect");
            return null;
        }
        String[] parts = simIdName.split("\\.");
        // fromName throws IllegalArgumentException for an unknown table name.
        SettingsTable settingsTab = SettingsTable.fromName(parts[0]);
        if (null == settingsTab)
            return null;
        String simId = settingsTab.getValue(logger.app.getContext(), parts[1]);
        TelephonyUse uses = SimManager2.getInstance().getSimAccount(simId, EventType.SET_CONNECT);
        SimInfo simInfo = SimManager2.getInstance().findSimByKey(simId, EventType.SET_CONNECT);
        logger.log.info("simId Value is found in set-connect:{}", simId);
        // The id-to-serial link and the column are saved only when the SIM has a serial.
        if (null != simInfo && logger.string.isNotBlank(simInfo.serialNumber)) {
            SimManager2.getInstance().setSimSerial(simId, simInfo.serialNumber, EventType.SET_CONNECT);
            setting.recordValue(settingsTab.getAllSettings(logger.app.getContext()), simId, simIdName, simInfo.slot, uses, SimIdHelper.jsonValueType(settingsTab.getAllSettings(logger.app.getContext()), simIdName));
            SimManager2.getInstance().settings.save();
        }
        return simInfo;
    }

    /**
     * Returns the "table.name" key itself, not the stored value.
     */
    private String findSetConnectSimId() { // android.os.Build.VERSION.SDK_INT >= 21
        for (String settingsKey: simSettingKeys) {
            String []parts = settingsKey.split("\\.");
            SettingsTable setting = SettingsTable.fromName(parts[0]);
            String simId = setting.hasValue(logger.app.getContext(), parts[1]) ? settingsKey : null;
            if (simId != null) {
                logger.log.info("found simId for set-connect "+settingsKey);
                return settingsKey;
            }
        }
        return null;
    }

    String getCurrentSerial() {
        return null != currentSim ? currentSim.serialNumber : null;
    }

}
