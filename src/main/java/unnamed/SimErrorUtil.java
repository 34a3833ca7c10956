package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.List;

/**
 * SIM checks shared by the screens and the persistent notification. They read the SIM state of
 * the process they run in: the background process's vaaduka manager, or the UI's uiState.
 */
public final class SimErrorUtil {

  private SimErrorUtil() {
  }

  /**
   * True when an active sanchar SIM is neither registered nor rejected, so the user has SIMs to
   * register (the same choice SimRegistration makes).
   */
  public static boolean hasEligibleSancharSerials(MuEnvironment env) {
    JsonArray rejected = (JsonArray) env.app.getGlobalSetting("rejectedSims", new JsonArray());
    for (Json sancharSim : getSancharSims(env)) {
      String serial = sancharSim.optString("SerialNumber", null);
      if (env.string.isBlank(serial))
        continue;
      if (!isRegistered(env, serial) && !rejected.contains(serial))
        return true;
    }
    return false;
  }

  /**
   * Null while at least one SIM is registered. Otherwise NO_SIM when the phone reports no SIM, and
   * NO_INDIAN_SIM when every SIM it reports was rejected.
   */
  public static AppErrorType findAppErrors(MuEnvironment env) {
    if (getVaadukaSimCount(env) > 0)
      return null;

    List<Json> sancharSims = getSancharSims(env);
    if (sancharSims.isEmpty())
      return AppErrorType.NO_SIM;

    if (!hasEligibleSancharSerials(env))
      return AppErrorType.NO_INDIAN_SIM;

    return null;
  }

  private static List<Json> getSancharSims(MuEnvironment env) {
    if (env.app.isAdrishya())
      return (List<Json>) env.ad.vaaduka.getActiveSancharSimsJson();
    return env.ui.uiState.getActiveSancharSims();
  }

  private static int getVaadukaSimCount(MuEnvironment env) {
    if (env.app.isAdrishya())
      return env.ad.vaaduka.getActiveVaadukaSimsJson().size();
    return env.ui.uiState.getActiveVaadukaSimsCount();
  }

  private static boolean isRegistered(MuEnvironment env, String serial) {
    if (env.app.isAdrishya())
      return env.ad.vaaduka.getActiveVaadukaSimJsonBySerial(serial) != null;
    return env.ui.uiState.findVaadukaSimBySerial(serial) != null;
  }
}
