package unnamed;

import android.os.SystemClock;

import in.zalridor.mu.ds.Json;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataManager implements DataStore {

    /**
     * Static and replaced by init with the "BeamManager" environment, so later calls use that one
     * rather than the constructor's.
     */
    private static MuEnvironment MuEnv;
    private static DataManager instance;
    private boolean initialized;
    PacketQueue packetQueue;

    private int failureCount;
    long backoffUntil;
    private boolean backingOff;
    /**
     * Measured in SystemClock.elapsedRealtime milliseconds, not wall-clock time like backoffUntil.
     */
    private long backoffStart = 0;
    private int requestIdCounter;
    RequestBuilder dataStore;
    BeamSettings settings;

    /**
     * The argument is used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static DataManager getDefault(MuEnvironment MuEnvObj) {

        if (instance == null)
            instance = new DataManager(MuEnvObj);

        return instance;
    }

    private DataManager(MuEnvironment MuEnvObj) {
        MuEnv = MuEnvObj;

        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

        dataStore = new RequestBuilder();
        requestIdCounter = 50000000;
    }

    public void dataInit() {
        MuEnv.log.info("dataInit...");
        // onEvent dereferences settings for the user-present and session events, so this must run
        // before those events arrive.
        this.settings = new BeamSettings();
    }

    @Override
    public void init(Json config, boolean isFirst, boolean initDone, boolean fullSync) {

        MuEnv = MuEnvironment.get("BeamManager");
        MuEnv.eventBus.subscribe(this, "Android.UserPresent", "__notice__",
                "Doorsanchar.Internet.EventId", "__session__");

        this.packetQueue = new PacketQueue();
        // The counter is replaced by what the queue returns for it, before initialized is set.
        this.requestIdCounter = this.packetQueue.maxRequestId(this.requestIdCounter);
        this.initialized = true;
    }

    @Override
    public List getSchemas() {
        List schemas = new ArrayList<>();
        schemas.add(UploadPacket.getSchema());
        return schemas;
    }

    @Override
    public void deleteStaleData() {

    }

    @Override
    public Map getModelCategories() {
        return null;
    }

    @Override
    public Json getSummary(String summaryName) {
        return null;
    }

    void postTickTask() {
        MuEnv.todo.add(MuEnv, new TickBeamTask(this));
    }

    void increaseFailureCount() {
        MuEnv.log.trace("came to increase failure count");

        // failureCount only goes from 0 to 1 here, so at count 1 each call sets backoffUntil to
        // the current time plus 60,000 ms.
        boolean firstFailure = (this.failureCount <= 0);
        if (firstFailure) this.failureCount++;

        this.backoffUntil = MuEnv.date.getTime() + this.failureCount * 60 * 1000L;
    }

    void resetFailureCount() {
        this.failureCount = 0;
        this.backoffUntil = 0;
    }

    boolean isBackingOff() {
        // The window lasts 65,000 ms; a backoff started at 10,000 ends at 75,000, and the flag is
        // cleared lazily on the first check past that point.
        if (!this.backingOff || (this.backoffStart + 65000L <= SystemClock.elapsedRealtime())) {
            this.backingOff = false;
            backoffStart = 0;
            return false;
        } else
            return true;
    }

    void startBackoff() {
        this.backingOff = true;
        this.backoffStart = SystemClock.elapsedRealtime();
    }

    void stopBackoff() {
        this.backingOff = false;
    }

    /**
     * The id is returned even when the API is blocked, and the outcome arrives through asyncBus
     * under that id.
     */
    int sendRequest(String apiTail, Json data) {
        int requestId = nextRequestId();

        if (!isApiAllowed(apiTail)) {
            MuEnv.asyncBus.done(MuEnv, requestId, ResponseCode._FAILED_PERMANENTLY_, new Json());
        } else {
            ConcreteBeamable request = new ConcreteBeamable(apiTail, data, requestId);
            ApiEndpoint api = ApiEndpoint.fromPath(apiTail);

            String deviceInfoStatus = (String) MuEnv.app.getInitState("deviceInfo", "notDone");
            boolean waitForDeviceInfo = MuEnv.string.notEquals(deviceInfoStatus, "done") && ApiEndpoint.isDeviceAuthApi(api);

            if (waitForDeviceInfo)
                new OnlineBeamer(request, false).execute();
            else
                MuEnv.todo.add(MuEnv, new OnlineSendTask(this, request));
        }

        return requestId;
    }

    int queueRequest(String apiTail, Json data) {
        // Returns Integer.MIN_VALUE without using an id until init has run.
        if (!this.initialized) return Integer.MIN_VALUE;

        int requestId = nextRequestId();

        if (!isApiAllowed(apiTail)) {
            MuEnv.asyncBus.done(MuEnv, requestId, ResponseCode._FAILED_PERMANENTLY_, new Json());
        } else {
            ConcreteBeamable request = new ConcreteBeamable(apiTail, data, requestId);
            UploadPacket packet = UploadPacket.newInstance(request);

            // The packet is stored before it joins the in-memory queue, then a tick task is
            // scheduled to send it.
            packet.insert();
            this.packetQueue.addPacket(packet);
            MuEnv.todo.add(MuEnv, new TickBeamTask(this));
        }

        return requestId;
    }

    private boolean isApiAllowed(String apiTail) {

        String deviceInfoStatus = (String) MuEnv.app.getInitState("deviceInfo", "notDone");
        boolean deviceInfoPending = MuEnv.string.notEquals(deviceInfoStatus, "done");
        // Until device info is done, every API is allowed, so the block list applies only after
        // that.
        if (deviceInfoPending) return true;

        Json value = MuEnv.ad.master.getGenericClientValue("BEAM_CONFIG", "BLOCKED_APIS");
        if (value == null) return true;

        // An API is blocked only when apiList exists and contains the exact apiTail string.
        return value.optJsonArray("apiList", null) == null
                || !value.optJsonArray("apiList", null).contains(apiTail);
    }

    private void onEvent(String eventId, Json feed) {
        MuEnv.log.trace("onEvent:{}", eventId);

        switch (eventId) {
            case "Doorsanchar.Internet.EventId":
                // A missing netType reads as NO_DATA, which schedules no tick.
                final ConnectionType networkType = ConnectionType.getType(feed.optString("netType", ConnectionType.NO_DATA.value));
                final boolean sending = (ConnectionType.NO_DATA != networkType);
                if (sending) {
                    MuEnv.todo.add(MuEnv, new TickBeamTask(this));
                }
                break;

            case "Android.UserPresent":
                // An expired session clears loginHandle and starts AutoLogin instead of ticking
                // the queue.
                final boolean sessionExpired = this.settings.isSessionExpired();
                if (sessionExpired) {
                    MuEnv.log.info("UserPresent and session is old clearing loginHandle and initiating AutoLogin");
                    MuEnv.app.setInitState("loginHandle", null);
                    AutoLogin.beamIt();
                } else {
                    MuEnv.todo.add(MuEnv, new TickBeamTask(this));
                }
                break;

            case "__session__":
                // A missing login_handle stores null, and a missing userId stores
                // Integer.MIN_VALUE.
                String loginHandle = feed.optString("login_handle", null);
                int userId = feed.optInt("userId", Integer.MIN_VALUE);

                MuEnv.app.setInitState("loginHandle", loginHandle);
                MuEnv.app.setGlobalSetting("userId", userId);

                this.settings.refreshSession();
                break;
        }
    }

    /**
     * Synchronized so concurrent callers get distinct ids; the post-increment returns the current
     * value, then advances the counter.
     */
    private synchronized int nextRequestId() {
        return this.requestIdCounter++;
    }
}
