/*
 * Voice selector under the 'voice' key that creates a SimVoiceSuggestion per sim and records
 * qualifying voice recharges with their expiry in the alternate store.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.List;

final class VoiceSuggestionManager extends SuggestionSelector {

  private static final MuEnvironment moduleHandle = MuEnvironment.get("VoiceSuggestionManager");

  VoiceSuggestionManager(SuggestionManager manager) {
    super(moduleHandle, "voice", manager);
  }

  @Override
  SimSuggestion createSuggestion(String serial) {
    return new SimVoiceSuggestion(serial, owner);
  }


  void handleRecharge(Json json) {
    moduleHandle.log.trace("onRecharge {}", json);

    Json rechargeDetectedJson = json.optNewJson("rechargeDetectedJson");

    String simSerial = rechargeDetectedJson.optString("simSerial", null);

    long rechargeTS = rechargeDetectedJson.optLong("rechargeTs", Long.MIN_VALUE);

    long installTime = moduleHandle.android.getAppInstallTime();
    // Recharges made before install are ignored, as are those with no rechargeTs, since the
    // default is Long.MIN_VALUE.
    if (rechargeTS < installTime)
      return;

    Json planJson = rechargeDetectedJson.optJson("planJson").optJson("_id");
    Json parsedPlanJson = rechargeDetectedJson.optJson("planJson").optJson("currentPlanEdited");
    List<String> tagList = parsedPlanJson.optStringList("tags");
    // Only plans tagged VOICE and not tagged NIGHT, ROAMING or RATE_CUTTER qualify.
    if (tagList.size() == 0 || !tagList.contains("VOICE") || tagList.contains("NIGHT") || tagList.contains("ROAMING") || tagList.contains("RATE_CUTTER"))
      return;

    int validity = parsedPlanJson.optInt("validity", Integer.MIN_VALUE);
    if (validity <= 0 || validity == 9999)
      return;

    Json voiceRechargesJson = owner.readJsonAlt(simSerial);
    // A sim whose stored map already holds one entry is left unchanged.
    if (voiceRechargesJson.size() == 1)
      return;

    Json voiceRecharges = new Json();
    // Validity counts from the start of the recharge day: a 28-day plan bought at noon on day D
    // expires at the start of day D+28.
    long validTill = moduleHandle.date.getBeginningOfDay(rechargeTS) + ((long)validity * 86400000L);
    voiceRecharges.put(planJson.toString(), validTill);
    moduleHandle.log.trace("onRecharge setVoiceRecharges sim {} voiceRecharges {} ", simSerial, voiceRecharges);
    // Replaces the sim's whole stored map with this single plan-id entry.
    owner.writeJsonAlt(simSerial, voiceRecharges);
  }
}
