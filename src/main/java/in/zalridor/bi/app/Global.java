package in.zalridor.bi.app;

import android.content.Context;
import android.content.Intent;

import in.zalridor.bi.ui.screen.naya.InboxWebActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import unnamed.DaySummaryTask;
import unnamed.DeviceLoginWorker;
import unnamed.GlobalSettings;
import unnamed.MuEnvironment;
import unnamed.RegisterDeviceWorker;
import unnamed.ResponseCode;
import unnamed.SummaryProvider;
import unnamed.UmbrellaUtils;

/**
 * The "APP" module of the Adrishya process: device registration, re-login and suggestion sync,
 * the server time and the Naya inbox state. It serves the UI's GlobalUtilClient.
 */
public final class Global implements SummaryProvider {

    private static Global instance;

    private final MuEnvironment core;
    private GlobalSettings settings;

    public static Global getDefault(MuEnvironment core) {
        if (instance == null)
            instance = new Global(core);
        return instance;
    }

    private Global(MuEnvironment core) {
        this.core = core;
    }

    @Override
    public void init(Json config, boolean freshInstall, boolean appUpgraded, boolean deviceUpgraded) {
        settings = new GlobalSettings(config);
    }

    @Override
    public Json getSummary(String day) {
        return null;
    }

    public GlobalSettings getSettings() {
        return settings;
    }

    /**
     * Device info that needs an update after an app or OS upgrade is repaired with a re-login.
     * An unregistered device waits for the UI's register request; the suggestion init after
     * registration is queued by the workers themselves.
     */
    public void ensureDeviceInfoHealthy(Json caller) {
        String deviceInfo = (String) core.app.getInitState("deviceInfo", "notDone");
        core.log.debug("ensureDeviceInfoHealthy deviceInfo:{} caller:{}", deviceInfo, caller);

        if (core.string.equals(deviceInfo, "updateReq"))
            DeviceLoginWorker.schedule(null);
    }

    public void requestRegister(Integer asyncId, Json caller) {
        RegisterDeviceWorker.enqueue(asyncId, caller);
    }

    public void requestReLogin(Integer asyncId) {
        DeviceLoginWorker.schedule(asyncId);
    }

    public void requestSuggSync(Integer asyncId) {
        DeviceLoginWorker.scheduleNow(asyncId);
    }

    public void sendTodayDaySummary() {
        new DaySummaryTask(core.date.getDateStampToday()).execute();
    }

    /**
     * Keeps the server's clock and its difference from this device's clock in "time_prefs".
     */
    public void setServerTime(long serverTime) {
        long timeDifference = serverTime - System.currentTimeMillis();
        core.log.debug("Server time:{} difference:{}", serverTime, timeDifference);

        core.app.getContext().getSharedPreferences("time_prefs", Context.MODE_PRIVATE).edit()
                .putLong("serverTime", serverTime)
                .putLong("timeDifference", timeDifference)
                .apply();
    }

    /**
     * Counts the inbox messages published after the last one the user has seen, and answers
     * asyncId with that count and the newest publish time.
     */
    public void getNayaUnreadMsgCount(int asyncId) {
        JsonArray messages = UmbrellaUtils.getNayaConfig().optNewJsonArray("nayaMessages");
        long lastSeenPubTs = settings.getLastSeenPubTS();
        long now = core.date.getTime();

        int unreadMsgCount = 0;
        long latestMsgTs = Long.MIN_VALUE;
        for (Object object : messages) {
            long publishTs = ((Json) object).optLong("publishTS", Long.MIN_VALUE);
            if (publishTs > now)
                continue;
            if (publishTs > lastSeenPubTs)
                unreadMsgCount++;
            if (publishTs > latestMsgTs)
                latestMsgTs = publishTs;
        }

        Json response = new Json();
        response.put("unreadMsgCount", unreadMsgCount);
        response.put("latestMsgTs", latestMsgTs);
        core.asyncBus.done(core, asyncId, ResponseCode._SUCCESS_, response);
    }

    /**
     * Shows the newest Naya message marked to notify as a notification that opens it.
     */
    public void requestNayaNotification() {
        JsonArray messages = UmbrellaUtils.buildMessages(core.ad.master.getNayaMessageRecords(), false);

        Json message = null;
        for (Object object : messages) {
            if (((Json) object).optBoolean("notify", false)) {
                message = (Json) object;
                break;
            }
        }

        if (message == null) {
            core.log.info("No naya message to notify");
            return;
        }

        Intent intent = new Intent(core.app.getContext(), InboxWebActivity.class);
        intent.putExtra(InboxWebActivity.MSG_ID, message.getInt("id"));
        intent.putExtra("msgId", String.valueOf(message.getInt("id")));
        intent.putExtra(InboxWebActivity.URL, message.getString("contentUrl"));
        intent.putExtra(InboxWebActivity.SHARE_URL, message.getString("shareUrl"));
        intent.putExtra(InboxWebActivity.TITLE, message.getString("headline"));
        intent.putExtra(InboxWebActivity.FIRST_READ_TS, settings.getFirstReadTS());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Json noti = new Json();
        noti.put("title", message.optString("title", message.getString("headline")));
        noti.put("headline", message.getString("headline"));
        noti.put("imageUrl", message.getString("imageUrl"));
        noti.put("bigImageUrl", message.optString("bigImageUrl", null));
        noti.put("intent", intent);
        core.ad.notification.requestNayaNoti(noti);
    }
}
