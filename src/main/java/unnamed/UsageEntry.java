/*
 * A TelecomEntry for a call, SMS or data event. It also reads contact, roaming, rate, duration and
 * count fields from the same Json record, with the plain-value fields defaulting to null, false or
 * 0 when missing.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class UsageEntry extends TelecomEntry {

    public final String number;
    public final CallSmsType contactType;
    public final String contactOperator;
    public final String contactCircle;

    public final boolean incoming;
    public final boolean roaming;
    public final double rateValue;
    public final RatePulse ratePulse;
    public final int durationBest;
    public final int durationUssd;
    public final int durationLog;

    public final int totalCount;
    public final int noOfPerson;

    public final String country;

    private static final MuEnvironment LOG = MuEnvironment.get("UsageDataItem");

    public UsageEntry(Json json, boolean fUi) {
        super(json, fUi);

        number = json.optString("num", null);
        contactType = (CallSmsType) json.opt("conType");
        contactOperator = json.optString("conOpr", null);
        contactCircle = json.optString("conCir", null);

        country = json.optString("country", null);

        incoming = json.optBoolean("incoming", false);
        roaming = json.optBoolean("roaming", false);
        rateValue = json.optDouble("rateVal", 0);
        ratePulse = (RatePulse) json.opt("ratePulse");

        durationBest = json.optInt("durBest", 0);
        durationUssd = json.optInt("durUssd", 0);
        durationLog = json.optInt("durLog", 0);

        totalCount = json.optInt("totalCount", 0);
        noOfPerson = json.optInt("noOfPerson", 0);
    }


    /**
     * Adds a rule for calls: one passes only if its best duration is at least 60 or its value
     * source is neither ESTIMATED nor BLANK. For example, a 45-second estimated call fails while a
     * 60-second one passes. Other entries need only normal eligibility.
     */
    @Override
    public boolean isFallbackUiEligible() {
        return isNormalUiEligible()
                && (subType != ServiceType.CALL || durationBest >= 60 || !LOG.object.equalsAny(valueType, ValueSource.ESTIMATED, ValueSource.BLANK));
    }
}
