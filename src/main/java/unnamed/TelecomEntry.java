/*
 * Holds one telecom event read from a Json record: its time, account, value, balance and parse
 * details, plus the raw Json kept for passing to detail screens. The event's vaadukaType picks the
 * row layout held in type. The eligibility checks combine the monetary flag with a global setting
 * and the forceUi flag.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public class TelecomEntry {

    public final long eventTs;
    public final String parseSource;
    public final Json parseResult;
    public final VaadukaType vaadukaType;
    public final double value, balance;
    public final String accountKey;
    public final AccountType accountType;
    public final ValueSource valueType;
    public final boolean monetary;
    public final UsageViewType type;
    public final ServiceType subType;
    public final String simSerial;
    public final Json otherInfo;

    /**
     * The only value not read from the Json; callers set and read it.
     */
    private double lingeringBalance;
    private boolean forceUi;
    private Json originalData;

    private static final MuEnvironment LOG = MuEnvironment.get("TelecomDataItem");

    public TelecomEntry(Json json, boolean fUi) {
        forceUi = fUi;
        originalData = json;

        simSerial = json.optString("serial", null);
        eventTs = json.optLong("eventTs", 0);
        // opt results are cast directly, so the Json must hold enum instances under these keys; a
        // string there would throw ClassCastException.
        vaadukaType = (VaadukaType) json.opt("vaadukaType");

        monetary = json.optBoolean("monetary", false);
        subType = (ServiceType) json.opt("subType");

        accountType = (AccountType) json.opt("accType");
        parseSource = json.optString("parseSrc", null);
        parseResult = json.optJson("parseRes");
        value = json.optDouble("value", 0);
        valueType = (ValueSource) json.opt("valueType");
        balance = json.optDouble("bal", 0);
        accountKey = json.optString("accKey", null);
        otherInfo = json.optJson("otherInfo");

        // A null vaadukaType makes this switch throw NullPointerException. Every type other than
        // RECHARGE and MISC gets the USAGE layout.
        switch (vaadukaType) {
            case RECHARGE:
                type = UsageViewType.RECHARGE;
                break;
            case MISC:
                type = UsageViewType.MISC;
                break;
            default:
                type = UsageViewType.USAGE;
                break;
        }
    }

    public Json getOriginalData() {
        return originalData;
    }

    public int getViewType() {
        return type.viewType;
    }

    public long getId() {
        return eventTs;
    }

    public double getLingeringBalance() {
        return lingeringBalance;
    }

    public void setLingeringBalance(double d) {
        lingeringBalance = d;
    }

    /**
     * Requires monetary, plus any one of: the firstParsed setting is true, the event is not a
     * USAGE event, or forceUi was passed. For example, a monetary USAGE event before firstParsed
     * qualifies only with forceUi.
     */
    public boolean isNormalUiEligible() {
        boolean parsedBefore = (Boolean)LOG.app.getGlobalSetting("firstParsed", false);
        return monetary && (parsedBefore || vaadukaType != VaadukaType.USAGE || forceUi);
    }

    public boolean isFallbackUiEligible() {
        return isNormalUiEligible();
    }
}
