package unnamed;

import in.zalridor.mu.ds.Json;

/**
 * Singleton that sends requests under the "DoorSanchar" API name, the phone's SIMs and
 * telephony in the background process.
 */
public final class SimTelephonyGateway extends ApiRequester {

  private static SimTelephonyGateway instance = new SimTelephonyGateway();

  /**
   * The environment argument is not used; every caller gets the same instance.
   */
  public static SimTelephonyGateway getDefault(MuEnvironment env) {
    return instance;
  }

  private SimTelephonyGateway() {
    super("DoorSanchar");
  }

  /**
   * Sends the balance SMS of the SIM; the parsed reply arrives later as an event.
   */
  public int sendSms(MuEnvironment env, final Object requesterObj, String simSerial) {
    Json reqJson = new Json();
    reqJson.put("simSerial", simSerial);
    return request(env, requesterObj, "sendSms", reqJson);
  }
}
