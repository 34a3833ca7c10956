/*
 * Chooses prepaid, non-roaming SIMs on supported operators for rate-cutter suggestions. For each
 * SIM it also records when each detected rate-cutter plan expires, in JSON that the owning manager
 * reads and writes.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.List;

final class RateCutterSuggestion extends SuggestionSelector {

  private static final MuEnvironment toolkit = MuEnvironment.get("RateCutterSuggestionManager");

  RateCutterSuggestion(SuggestionManager owner) {
    super(toolkit, "rateCutter", owner);
  }

  @Override
  boolean isPrepaidSuggestable(String simSerial) {
    return !toolkit.ad.vaaduka.isSimRoaming(simSerial) &&
        toolkit.ad.vaaduka.isPrepaid(simSerial) && isSupportedOp(simSerial);
  }

  @Override
  SimSuggestion createSuggestion(String simSerial) {
    return new SimRateSuggestion(simSerial, owner);
  }

  /**
   * Ignores recharges dated before the app was installed and plans that have no tags.
   */
  void onRechargeEvent(Json eventJson) {
    toolkit.log.debug("RechargeStruct event came for rate cutter {}", eventJson);
    Json rechargeDetectedJson = eventJson.optNewJson("rechargeDetectedJson");
    String simSerial = rechargeDetectedJson.optString("simSerial", null);

    long rechargeDateTime = rechargeDetectedJson.optLong("rechargeTs", Long.MIN_VALUE);
    if (rechargeDateTime < toolkit.android.getAppInstallTime()) {
      return;
    }

    Json planStruct = rechargeDetectedJson.optJson("planJson");
    Json _id = planStruct.optJson("_id");
    Json plan = planStruct.optJson("currentPlanEdited");

    List<String> tags = plan.optStringList("tags");

    if (tags.size() == 0)
      return;

    // Tag matching here is exact and case-sensitive. Plans that are also tagged NIGHT, ROAMING,
    // VOICE or ISD are excluded.
    if (tags.contains("RATE_CUTTER") && !tags.contains("NIGHT") && !tags.contains("ROAMING")
        && !tags.contains("VOICE") && !tags.contains("ISD")) {
      // Continues only when owner.hasPlanError returns true for this plan.
      if (!owner.hasPlanError(planStruct))
        return;
      int days = plan.optInt("validity", Integer.MIN_VALUE);
      // The expiry is the start of the recharge day plus the validity, so 28 days adds
      // 2,419,200,000 ms. A validity that is not positive, or that equals 9999, writes nothing.
      if (days > 0 && days != 9999) {
        long planExpiry = toolkit.date.getBeginningOfDay(rechargeDateTime) + (days * 24L * 60 * 60
            * 1000);

        toolkit.log.debug("RechargeStruct is of rate cutter type and parsed plan");

        Json planIdJson = owner.readJson(simSerial);
        // The key is the plan id's JSON text, so a repeat of the same plan overwrites its earlier
        // expiry.
        planIdJson.put(_id.toString(), planExpiry);
        owner.writeJson(simSerial, planIdJson);
      }

    }
  }
}
