/*
 * Turns one parsed recharge SMS into events on the toolkit event bus. handleRecharge works out a
 * plan expiry from the validity, and posts an account event for rate-cutter plans unless the SIM's
 * operator is configured to be ignored. It marks a known SIM as not postpaid and always posts a
 * recharge-detected event last. The two build methods only put together the JSON payloads for
 * those events.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

final class RechargeProcessor {

    private static final MuEnvironment toolkit = MuEnvironment.get("RcAcManager");

    RechargeProcessor() {
    }

    void handleRecharge(String simSerial, long createTs, String decorated, double rcVal, String operator, String circle, Json planStruct, String pSenderId, boolean isLive) {

        Json plan = planStruct.optJson("currentPlanEdited");
        JsonArray tags = plan.optStringList("tags");
        String planText = plan.optString("planText", null);

        long rateExpiry = Long.MIN_VALUE;
        long validity = -1;
        // A validity that cannot be read leaves -1, so no expiry is set.
        try {
            validity = plan.optLong("validity", -1);
        } catch(Exception e) { }

        // The expiry counts from the start of the recharge day, so 30 days adds 2,592,000,000 ms.
        // Without a validity, rateExpiry stays Long.MIN_VALUE.
        if (validity >= 0) {
            rateExpiry = offsetFromDayStart(createTs, validity * 24 * 60 * 60 * 1000);
        }

        // Operator codes listed under ignoreRechAccOps in the RECHARGE config suppress the account
        // event for SIMs on those operators.
        List<String> configAccountOperatorList = (List) toolkit.ad.master.getGenericClientValue("RECHARGE", "CONFIG")
                .optNewJsonArray("ignoreRechAccOps");
        Json simJson = toolkit.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);

        // When simJson is null the ignore list does not apply, so only the rate-cutter tag
        // decides.
        if ((!(simJson != null && configAccountOperatorList.contains(simJson.getString("op")))) && hasRateCutterTag(tags)) {

            List subtypes = getSubtypes(tags);
            Json json = new Json();
            // rateValue is passed as -1 and ratePulse as null.
            Json accountInfo = buildAccountJson(createTs, simSerial, decorated, AccountType.RATE, subtypes, rcVal, planText, planStruct, -1, null, rateExpiry);
            json.put("accountJson", accountInfo);

            toolkit.eventBus.post(toolkit, "RechargeMonitor.Account.EventId", json);
        }

        Json rechargeJson = new Json();
        rechargeJson.put("rechargeDetectedJson", buildRechargeJson(createTs, simSerial, decorated, operator,
                circle, rcVal, planText, planStruct, pSenderId, isLive));

        // making non null entities postpaid = false;
        if (simJson != null && simJson.optBoolean("postpaid",true))
            toolkit.ad.vaaduka.setSim(simSerial, "postpaid", false);

        // Posted whether or not an account event was sent, and after any postpaid update. A
        // missing postpaid flag defaults to true and is then written as false.
        toolkit.eventBus.post(toolkit, "RechargeMonitor.Recharge.EventId", rechargeJson);
    }

    private long offsetFromDayStart(long createTs, long offset) {
        return toolkit.date.getBeginningOfDay(createTs) + offset;
    }

    private boolean hasRateCutterTag(List tags) {
        return containsTagIgnoreCase(tags, "RATE_CUTTER");
    }

    /**
     * Collects LOCAL and then STD from the tags, in any letter case.
     */
    private List getSubtypes(List tags) {
        List subtypes = new ArrayList();
        if (containsTagIgnoreCase(tags, "LOCAL"))
            subtypes.add("LOCAL");
        if (containsTagIgnoreCase(tags, "STD"))
            subtypes.add("STD");

        return subtypes;
    }

    /**
     * Uses toolkit.string.equalsIgnoreCase, so "rate_cutter" also counts, and every element is
     * cast to String.
     */
    private boolean containsTagIgnoreCase(List tags, String tag) {
        for (String str : (List<String>) tags)
            if (toolkit.string.equalsIgnoreCase(str,tag))
                return true;

        return false;
    }

    /**
     * The validity argument carries the computed expiry timestamp, not a count of days.
     */
    private Json buildAccountJson(long createTs, String simSerial, String decorated, AccountType type, List subtypes, double rcVal, String planText, Json planStruct, double rateVal, RatePulse knownTags, long validity) {
        Json accountJson = new Json();
        accountJson.put("createTs", createTs);
        accountJson.put("simSerial", simSerial);
        accountJson.put("accountType", type);
        accountJson.put("subtypes", subtypes);
        accountJson.put("decorated", decorated);
        accountJson.put("source", ParseSource.SMS.value);
        accountJson.put("rcValue", rcVal);
        accountJson.put("ratePulse", knownTags);
        accountJson.put("benefit", planText);
        accountJson.put("planJson", planStruct);
        accountJson.put("rateValue", rateVal);
        accountJson.put("ratePulse", "");
        accountJson.put("validity", validity);

        return accountJson;
    }

    /**
     * Payload for the rechargeDetectedJson key, with rechargeTs set to the SMS creation time.
     */
    private Json buildRechargeJson(long createTs, String simSerial, String decorated, String operator, String circle, double rcVal, String planText, Json planStruct, String pSenderId, boolean isLive) {
        Json rechargeJson = new Json();
        rechargeJson.put("rechargeTs", createTs);
        rechargeJson.put("simSerial", simSerial);
        rechargeJson.put("operator", operator);
        rechargeJson.put("decorated", decorated);
        rechargeJson.put("circle", circle);
        rechargeJson.put("source", ParseSource.SMS.value);
        rechargeJson.put("rcValue", rcVal);
        rechargeJson.put("benefit", planText);
        rechargeJson.put("planJson", planStruct);
        rechargeJson.put("senderId", pSenderId);
        rechargeJson.put("isLive", isLive);

        return rechargeJson;
    }

}
