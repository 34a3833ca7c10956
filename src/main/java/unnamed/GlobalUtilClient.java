/*
 * A single shared client that turns each call into a named request through ApiRequester.request
 * and returns that call's int result. The first group of calls uses the context captured at
 * creation and an explicit timeout in milliseconds: 5 s for the day summary, 30 s for permissions,
 * and 130 s for register, re-login and suggestion sync. The remaining calls take a context
 * argument, pass no timeout, and may carry a Json payload.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public final class GlobalUtilClient extends ApiRequester {

    private static GlobalUtilClient instance;
    private final MuEnvironment context;

    /**
     * Only the first context is kept; later arguments are ignored once the instance exists.
     */
    public static GlobalUtilClient getDefault(MuEnvironment context) {

        if (instance == null)
            instance = new GlobalUtilClient(context);

        return instance;

    }

    private GlobalUtilClient(MuEnvironment context) {
        super("GlobalUtil");

        this.context = context;
    }

    public int permissionsTaken(Object caller) {
        return request(context, caller, "permissionsTaken", 30000L);
    }

    public int requestRegister(Object caller) {
        return request(context, caller, "requestRegister", 130000L);
    }

    public int requestReLogin(Object caller) {
        return request(context, caller, "requestReLogin", 130000L);

    }

    public int requestSuggSync(Object caller) {
        return request(context, caller, "requestSuggSync", 130000L);
    }

    public int sendTodayDaySummary(Object caller) {
        return request(context, caller, "sendTodayDaySummary", 5000L);
    }

    public int resetApp(MuEnvironment context, Object caller) {
        return request(context, caller, "resetApp");
    }

    public int setNayaLastSeenPubTS(MuEnvironment context, Object caller, long nayaLastSeenPubTS) {
        Json json = new Json();
        json.put("nayaLastSeenPubTS", nayaLastSeenPubTS);
        return request(context, caller, "setNayaLastSeenPubTS", json);
    }

    /**
     * The value goes under "nayaFirstReadTS", the same key GlobalSettings reads.
     */
    public int setNayaFirstReadTS(MuEnvironment context, Object caller, long nayaMehsoosFirstReadTS) {
        Json json = new Json();
        json.put("nayaFirstReadTS", nayaMehsoosFirstReadTS);
        return request(context, caller, "setNayaFirstReadTS", json);
    }

    public int getNayaUnreadMessageCount(MuEnvironment context, Object caller) {
        return request(context, caller, "getNayaUnreadMsgCount");
    }

    public int requestNayaNotification(MuEnvironment context, Object caller) {
        return request(context, caller, "reqNayaNoti");
    }

}
