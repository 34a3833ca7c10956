package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reflection names that dual-SIM telephony is looked up by (TelephonySpotter and
 * TelephonyMethodsProvider), from the master record DOORSANCHAR_CONFIG/CLASSES_AND_SERVICES:
 * {classes:[class names], services:[service names], methods:{simSerial:[method names], simState,
 * subscriberId, subscriberIdLte, dataState, netOperator, netType, prefDataSub, callState,
 * isOffHook, getSubIdBySlot}, extraMethods:{default, deviceId, tmBySlot, multiSimEnabled,
 * telecomService, allPhoneAccountHandles, get, getId, defaultSubscription}}.
 */
final class DoorsConfig {

  private static final MuEnvironment env = MuEnvironment.get("DoorsConfig");
  private static DoorsConfig instance;

  private List<String> telephonyClasses = new ArrayList<>();
  private List<String> telephonyServices = new ArrayList<>();
  private Map<String, String[]> telephonyMethods = new HashMap<>();
  private Json telephonyExtraMethods = new Json();

  static DoorsConfig getInstance() {
    if (instance == null) instance = new DoorsConfig();
    return instance;
  }

  private DoorsConfig() {
  }

  /**
   * Reads the names from master again; without the record the lists stay empty, so no dual-SIM
   * interface is found and the single-SIM telephony is used.
   */
  void loadConfig() {
    Json config = env.ad.master.getGenericClientValue("DOORSANCHAR_CONFIG", "CLASSES_AND_SERVICES");
    if (config == null) config = new Json();

    telephonyClasses = new ArrayList<>(config.optNewJsonArray("classes"));
    telephonyServices = new ArrayList<>(config.optNewJsonArray("services"));

    telephonyMethods = new HashMap<>();
    Json methods = config.optNewJson("methods");
    for (String key : (Iterable<String>) methods.keySet()) {
      JsonArray names = methods.optNewJsonArray(key);
      telephonyMethods.put(key, (String[]) names.toArray(new String[names.size()]));
    }

    telephonyExtraMethods = config.optNewJson("extraMethods");
    env.log.trace("DoorsConfig classes:{} services:{} methods:{}", telephonyClasses, telephonyServices, methods);
  }

  List<String> getTelephonyClasses() {
    return telephonyClasses;
  }

  List<String> getTelephonyServices() {
    return telephonyServices;
  }

  Map<String, String[]> getTelephonyMethods() {
    return telephonyMethods;
  }

  Json getTelephonyExtraMethods() {
    return telephonyExtraMethods;
  }
}
