/*
 * Sends the REGISTER_DEVICE_USER request with the device's hardware details, the stored handles
 * and device id, and the caller's Json as "context". A failure whose codeBug is
 * DEVICE_NOT_SUPPORTED is reported to subscribers as an app error; every other failure goes to the
 * base handling.
 */
package unnamed;

import android.os.Build;

import in.zalridor.mu.ds.Json;

/**
 * Single shared worker for REGISTER_DEVICE_USER. On success it stores the zalridorDeviceId from the
 * response, which DeviceLoginWorker later requires.
 */
public final class RegisterDeviceWorker extends AsyncRequestBase {

    private static RegisterDeviceWorker instance;
    private static final MuEnvironment tag = MuEnvironment.get("RegisterWorker");

    private RegisterDeviceWorker() {
        super(tag, "REGISTER_DEVICE_USER");
    }

    /**
     * The first call creates the shared worker; each call starts a new request on it.
     */
    public static void enqueue(Integer context, Json json) {
        if (instance == null) {
            instance = new RegisterDeviceWorker();
        }
        instance.startRequest(context, json);
    }

    @Override
    void runDeviceInfoPostInit(ResponseCode respCode, Json context) {
        String zalridorDeviceId = context.getString("zalridorDeviceId");

        // setInitState posts the change, and the Adrishya instance persists it.
        tag.app.setInitState("zalridorDeviceId", zalridorDeviceId);
        super.runDeviceInfoPostInit(respCode, context);
    }

    @Override
    void onFailure(ResponseCode respCode, Json context) {
        if (tag.string.equals("DEVICE_NOT_SUPPORTED", context.optString("codeBug", null))) {
            tag.log.warn("Register request failed code:{}", respCode);

            String msg = context.optString("msg", null);
            // The message is parsed as Json only when present, so a missing msg gives an error
            // with null details.
            Json msgJson = msg != null ? tag.string.toJson(msg) : null;

            AppErrorType errorType = new AppErrorType("DEVICE_NOT_SUPPORTED", msgJson);
            notifySubscribers(respCode, true, errorType, null, null);
        } else {
            super.onFailure(respCode, context);
        }
    }

    @Override
    Json buildRequest(Json json) {
        Json requestJson = new Json();
        Json deviceJson = new Json();

        deviceJson.put("id", tag.android.getAndroidId());
        deviceJson.put("company", Build.MANUFACTURER);
        deviceJson.put("model", Build.MODEL);
        deviceJson.put("os", String.valueOf(Build.VERSION.RELEASE));
        deviceJson.put("fingerprint", Build.FINGERPRINT);

        String loginHandle = (String) tag.app.getInitState("loginHandle");
        String oldLoginHandle = (String) tag.app.getInitState("oldLoginHandle");
        // The device id is read from the same init-state key that this worker fills on success.
        String zalridorDeviceId = (String) tag.app.getInitState("zalridorDeviceId");

        requestJson.put("zalridorDeviceId", zalridorDeviceId);
        requestJson.put("device", deviceJson);
        requestJson.put("oldLoginHandle", tag.string.notNull(loginHandle, oldLoginHandle));
        requestJson.put("context", json);

        return requestJson;
    }

}
