/*
 * Sends the DEVICE_LOGIN_USER request through one lazily created worker, building it from the
 * device id and login handles held in the app's init state.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class DeviceLoginWorker extends AsyncRequestBase {

    private static DeviceLoginWorker instance;
    private static final MuEnvironment tag = MuEnvironment.get("LoginWorker");

    private DeviceLoginWorker() {
        super(tag, "DEVICE_LOGIN_USER");
    }

    /**
     * Both entry points create the worker lazily; schedule starts a normal request, and
     * scheduleNow goes through startSuggestionInit, each with no input Json.
     */
    public static void schedule(Integer context) {
        if (instance == null) {
            instance = new DeviceLoginWorker();
        }
        instance.startRequest(context, null);
    }

    public static void scheduleNow(Integer context) {
        if (instance == null) {
            instance = new DeviceLoginWorker();
        }
        instance.startSuggestionInit(context, null);
    }

    @Override
    Json buildRequest(Json json) {
        String zalridorDeviceId = (String) tag.app.getInitState("zalridorDeviceId");
        // RegisterDeviceWorker stores zalridorDeviceId after registration, so login must only be
        // scheduled after that.
        tag.asserT(tag.string.isNotBlank(zalridorDeviceId),
                "ZalridorDeviceId must be present while DeviceLoginUser");

        String loginHandle = (String) tag.app.getInitState("loginHandle");
        // AppStateManager.setInitState records the previous loginHandle as oldLoginHandle whenever
        // the handle changes.
        String oldLoginHandle = (String) tag.app.getInitState("oldLoginHandle");
        Json requestJson = new Json();

        requestJson.put("zalridorDeviceId", zalridorDeviceId);
        requestJson.put("oldLoginHandle", tag.string.notNull(loginHandle, oldLoginHandle));

        return requestJson;
    }

}
