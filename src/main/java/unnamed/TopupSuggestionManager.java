/*
 * Top-up selector under the 'topup' key: it offers suggestions only for prepaid sims on a
 * supported operator and creates a SimTalktimeSuggestion for each sim.
 */
package unnamed;

final class TopupSuggestionManager extends SuggestionSelector {

  private static final MuEnvironment moduleHandle = MuEnvironment.get("TopupSuggestionManager");

  TopupSuggestionManager(SuggestionManager manager) {
    super(moduleHandle, "topup", manager);
  }


  @Override
  boolean isPrepaidSuggestable(String serial) {
    return moduleHandle.ad.vaaduka.isPrepaid(serial) && isSupportedOp(serial);
  }


  @Override
  SimSuggestion createSuggestion(String serial) {
    return new SimTalktimeSuggestion(serial, owner);
  }
}
