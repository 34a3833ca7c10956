package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

/**
 * Watches the SMS inbox. While a Jio balance check is pending, the next incoming SMS is posted as
 * Doorsanchar.IncomingJioBalSms for the SIM the request went out from. It also reads the inbox for
 * the SMS statistics.
 */
final class SmsObserver extends ContentObserver {

    private static final MuEnvironment env = MuEnvironment.get("SmsObserver");
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    private static SmsObserver instance;

    private boolean registered;
    private boolean jioBalanceCheck;
    private long lastSmsId = Long.MIN_VALUE;
    private String stringToken;

    static synchronized SmsObserver getInstance() {
        if (instance == null)
            instance = new SmsObserver();
        instance.register();
        return instance;
    }

    private SmsObserver() {
        super(env.todo.getMainHandler());
    }

    private void register() {
        if (registered || !hasSmsLogPermission())
            return;

        lastSmsId = newestInboxId();
        env.app.getContext().getContentResolver().registerContentObserver(SMS_URI, true, this);
        registered = true;
    }

    boolean hasSmsLogPermission() {
        return ContextCompat.checkSelfPermission(env.app.getContext(), Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    boolean isJioBalanceCheck() {
        return jioBalanceCheck;
    }

    void setJioBalanceCheck(boolean jioBalanceCheck) {
        this.jioBalanceCheck = jioBalanceCheck;
    }

    void setStringToken(String token) {
        this.stringToken = token;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = null;
        try {
            cursor = env.app.getContext().getContentResolver().query(INBOX_URI,
                    new String[]{"_id", "address", "body"}, "_id > ?", new String[]{String.valueOf(lastSmsId)},
                    "_id ASC");
            while (cursor != null && cursor.moveToNext()) {
                lastSmsId = cursor.getLong(0);
                if (jioBalanceCheck) {
                    jioBalanceCheck = false;
                    Json event = new Json();
                    event.put("sancharSerial", SmsSender.lastSerial);
                    event.put("text", cursor.getString(2));
                    env.eventBus.post(env, "Doorsanchar.IncomingJioBalSms.EventId", event);
                }
            }
        } catch (Exception e) {
            env.codeBug(e);
        } finally {
            env.io.closeQuietly(cursor);
        }
    }

    /**
     * The learned way the SMS log names its SIM, or null while unknown.
     */
    TelephonyUse getSimIdType() {
        ColumnSetting setting = SimManager2.getInstance().settings.getProperty(EventType.SMS_LOG);
        return setting != null && setting.hasValue() ? setting.getUses() : null;
    }

    /**
     * The date of the oldest SMS in the log, Long.MIN_VALUE when there is none or no permission.
     */
    long getEarliestSmsDate() {
        if (!hasSmsLogPermission())
            return Long.MIN_VALUE;

        Cursor cursor = env.app.getContext().getContentResolver().query(SMS_URI, new String[]{"date"},
                null, null, "date ASC LIMIT 1");
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : Long.MIN_VALUE;
        } finally {
            env.io.closeQuietly(cursor);
        }
    }

    /**
     * The newest inbox SMS, newest first, in at most maxBatchCount batches of limit messages.
     */
    JsonArray getRecentSmsBatches(int limit, int maxBatchCount) {
        JsonArray batches = new JsonArray();
        if (!hasSmsLogPermission() || limit <= 0 || maxBatchCount <= 0)
            return batches;

        Cursor cursor = env.app.getContext().getContentResolver().query(INBOX_URI,
                new String[]{"address", "body", "date"}, null, null, "date DESC LIMIT " + (limit * maxBatchCount));
        try {
            JsonArray batch = new JsonArray();
            while (cursor != null && cursor.moveToNext()) {
                Json sms = new Json();
                sms.put("sender", cursor.getString(0));
                sms.put("text", cursor.getString(1));
                sms.put("smsTs", cursor.getLong(2));
                batch.add(sms);
                if (batch.size() == limit) {
                    batches.add(batch);
                    batch = new JsonArray();
                }
            }
            if (batch.size() > 0)
                batches.add(batch);
        } finally {
            env.io.closeQuietly(cursor);
        }
        return batches;
    }

    private long newestInboxId() {
        Cursor cursor = env.app.getContext().getContentResolver().query(INBOX_URI, new String[]{"_id"},
                null, null, "_id DESC LIMIT 1");
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            env.io.closeQuietly(cursor);
        }
    }
}
