/*
 * Starts a device login from the stored device id and login handle, sending it through the online
 * beam channel with the shared instance as caller.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class AutoLogin  {

  private static final MuEnvironment hub = MuEnvironment.get("AutoLogin");
  private static AutoLogin instance = new AutoLogin();

  @SuppressWarnings({"unchecked"})
  public static void beamIt() {
    Json jsonReq = new Json();

    String zalridorDeviceId = (String) hub.app.getInitState("zalridorDeviceId");
    hub.asserT(hub.string.isNotBlank(zalridorDeviceId), "ZalridorDeviceId must be present while AutoLogin");

    String loginHandle = (String) hub.app.getInitState("loginHandle");
    String oldLoginHandle = (String) hub.app.getInitState("oldLoginHandle");
    // Chooses between the current and previous login handle with hub.string.notNull and sends the
    // result as oldLoginHandle.
    String oldHandle = hub.string.notNull(loginHandle, oldLoginHandle);

    jsonReq.put("zalridorDeviceId", zalridorDeviceId);
    jsonReq.put("oldLoginHandle", oldHandle);

    hub.beam.sendOnlineRequest(instance, "DEVICE_LOGIN_USER", jsonReq);
  }

  private void onResponse(int requestId, ResponseCode code, Json data) {
    hub.log.info("resp asyncId:{}, code:{}, res:{}", requestId, code, data);
  }
}
