package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Suggests data plans (config key "data") for prepaid, non-roaming SIMs on supported operators,
 * and recomputes a SIM's data suggestion when one of its data accounts changes.
 */
final class DataSuggestionHandler extends SuggestionSelector {

  private static final MuEnvironment LOG = MuEnvironment.get("DataSuggestionHandler");

  DataSuggestionHandler(SuggestionManager manager) {
    super(LOG, "data", manager);
  }

  @Override
  SimSuggestion createSuggestion(String serial) {
    return new SimDataSuggestion(serial, owner);
  }

  /**
   * A new or updated DATA or DATA-TIME account replaces its SIM's suggestion with a fresh one.
   */
  void onBalanceUpdate(Json acc) {
    AccountType type = (AccountType) acc.opt("accountType");
    if (type == null || type.getPlanTag(null) != SuggestionCategory.DATA) return;

    String serial = acc.optString("simSerial", null);
    if (serial == null) return;
    removeSuggestion(serial);
    updateSuggestion(serial);
  }
}
