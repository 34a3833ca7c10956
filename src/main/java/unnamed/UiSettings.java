/*
 * Keeps the UI module's stored flags, timestamps and nested Json maps in memory. The constructor
 * reads them from a Json, and toJson plus save write them all back through
 * logger.app.saveModuleSetting under "UI". Every key the constructor reads, toJson writes back
 * under the same name, so a new field must be added to both. Some mutators save at once, while the
 * chainable setters that return this only change memory and need a later save call. Building an
 * instance also prunes old alert-account entries, and it may save if any are removed.
 */
package unnamed;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class UiSettings {

    private static final MuEnvironment logger = MuEnvironment.get("UiSettings");

    private long newVersionLastSeen;
    private String feedbackEmail;
    private String feedbackNumber;
    private boolean appRated;
    private long feedbackLastShownTs;
    /**
     * 0 means no pull is running. setPullStarted stores the start time and setPullFinished clears
     * it back to 0.
     */
    private long lastPullTs;
    private boolean userActivationSent;
    private String updateDialogShownForVersion;
    private String accSetupExp;
    private int talkBackState;
    /**
     * Long.MIN_VALUE when absent or after resetInterstitialCloseTs. setInterstitialCloseTs stores
     * the current time.
     */
    private long interstitialCloseTs;
    private long latestItemPubTs;
    private List dataConfirmationCardIgnored;
    private boolean firstPullFail;
    private boolean firstPullSuccess;
    private boolean analyticsRefIdBeamed;
    /**
     * liveBillPref and payAppSettings are keyed by sim id, simAlertSettings by dash id (each
     * holding an "accounts" array), and nayaSettings by message id.
     */
    private Json liveBillPref;
    private Json simAlertSettings;
    private Json nayaSettings;
    private Json payAppSettings;
    private boolean addPackHintShown;
    private Json tutorSettings;
    private boolean jioSmsPullDisabled;
    private Json successPullEntries;

    private int screenCountPerAd;

    private int cbUserSeenCount;
    private boolean cbUserEngage;
    private long cbLastShownOnBillTs;
    private long cbLastShownOnSim1Ts;

    public UiSettings(Json uiSettings) {
        // A null source is treated as empty, so every field takes its default.
        if (uiSettings == null)
            uiSettings = new Json();
        talkBackState = uiSettings.optInt("talkBackState", 0);
        // Long.MIN_VALUE here makes isUpdateDialogDue true until newVersionDialogShown records a
        // time.
        newVersionLastSeen = uiSettings.optLong("newVersionLastSeen", Long.MIN_VALUE);
        feedbackEmail = uiSettings.optString("feedbackEmail", null);
        feedbackNumber = uiSettings.optString("feedbackNumber", null);
        lastPullTs = uiSettings.optLong("lastPullTs", 0);
        successPullEntries = uiSettings.optNewJson("successPullEntries");
        appRated = uiSettings.optBoolean("appRated", false);
        feedbackLastShownTs = uiSettings.optLong("feedbackLastShownTs", 0);
        userActivationSent = uiSettings.optBoolean("userActivationSent", false);
        // Defaults to the running app's version name. On a fresh start, isUpdateDialogShown
        // therefore reports true for the current version.
        updateDialogShownForVersion = uiSettings.optString("updateDialogShownForVersion",
                logger.android.appVersionName());
        dataConfirmationCardIgnored = uiSettings.optStringList("dataConfirmationCardIgnored");
        // Both first-pull flags default to true, unlike the other booleans. onFirstPullFail and
        // onFirstPullSuccess switch them to false and save.
        firstPullFail = uiSettings.optBoolean("firstPullFail", true);
        firstPullSuccess = uiSettings.optBoolean("firstPullSuccess", true);
        analyticsRefIdBeamed = uiSettings.optBoolean("analyticsRefIdBeamed", false);
        liveBillPref = uiSettings.optNewJson("liveBillPref");
        accSetupExp = uiSettings.optString("accSetupExp", null);
        simAlertSettings = uiSettings.optNewJson("simAlertSettings");
        nayaSettings = uiSettings.optNewJson("nayaSettings");
        payAppSettings = uiSettings.optNewJson("payAppSettings");
        addPackHintShown = uiSettings.optBoolean("addPackHintShown", false);
        tutorSettings = uiSettings.optNewJson("tutorSettings");
        latestItemPubTs = uiSettings.optLong("latestItemPubTs", Long.MIN_VALUE);
        jioSmsPullDisabled = uiSettings.optBoolean("jioSmsPullDisabled", false);
        interstitialCloseTs = uiSettings.optLong("interstitialCloseTs", Long.MIN_VALUE);
        screenCountPerAd = uiSettings.optInt("screenCountPerAd", 0);
        cbUserSeenCount = uiSettings.optInt("cbUserSeenCount", 0);
        cbUserEngage = uiSettings.optBoolean("cbUserEngage", false);
        cbLastShownOnBillTs = uiSettings.optLong("cbLastShownOnBillTs", Long.MIN_VALUE);
        cbLastShownOnSim1Ts = uiSettings.optLong("cbLastShownOnSim1Ts", Long.MIN_VALUE);

        // Runs last because pruning reads simAlertSettings. If it saves, it writes out all the
        // fields set above.
        pruneExpiredAccounts();
    }

    public Json toJson() {
        Json json = new Json();

        json.put("talkBackState", talkBackState);
        json.put("newVersionLastSeen", newVersionLastSeen);
        json.put("feedbackEmail", feedbackEmail);
        json.put("feedbackNumber", feedbackNumber);
        json.put("lastPullTs", lastPullTs);
        json.put("successPullEntries", successPullEntries);
        json.put("feedbackLastShownTs", feedbackLastShownTs);
        json.put("appRated", appRated);
        json.put("userActivationSent", userActivationSent);
        json.put("updateDialogShownForVersion", updateDialogShownForVersion);

        json.put("dataConfirmationCardIgnored", dataConfirmationCardIgnored);

        json.put("firstPullFail", firstPullFail);
        json.put("firstPullSuccess", firstPullSuccess);

        json.put("analyticsRefIdBeamed", analyticsRefIdBeamed);

        json.put("liveBillPref", liveBillPref);
        json.put("accSetupExp", accSetupExp);
        json.put("simAlertSettings", simAlertSettings);
        json.put("nayaSettings", nayaSettings);
        json.put("payAppSettings", payAppSettings);
        json.put("addPackHintShown", addPackHintShown);
        json.put("tutorSettings", tutorSettings);
        json.put("latestItemPubTs", latestItemPubTs);
        json.put("jioSmsPullDisabled", jioSmsPullDisabled);
        json.put("interstitialCloseTs", interstitialCloseTs);

        json.put("screenCountPerAd", screenCountPerAd);

        json.put("cbUserSeenCount", cbUserSeenCount);
        json.put("cbUserEngage", cbUserEngage);
        json.put("cbLastShownOnBillTs", cbLastShownOnBillTs);
        json.put("cbLastShownOnSim1Ts", cbLastShownOnSim1Ts);

        return json;
    }

    /**
     * Writes the full state, not just the changed fields, so every saving mutator rewrites
     * everything.
     */
    public void save() {
        logger.app.saveModuleSetting("UI", toJson());
    }

    public boolean isHintShownForAddPack() {
        return addPackHintShown;
    }

    public void setAddPackHintShown() {
        addPackHintShown = true;
        save();
    }

    public boolean isUserActivationSent() {
        return userActivationSent;
    }

    public int getTalkBackState() {
        return talkBackState;
    }

    public long getInterstitialCloseTs() {
        return interstitialCloseTs;
    }

    /**
     * 72 hours is 259,200,000 ms. With the default feedbackLastShownTs of 0, now minus 0 exceeds
     * that period, so the dialog counts as not shown recently.
     */
    public boolean feedbackDialogShownRecently() {
        long now = logger.date.getTime();

        // 72 hours
        long period = 1000L * 60 * 60 * 72;

        return now - feedbackLastShownTs < period;
    }

    public boolean isAppRated() {
        return appRated;
    }

    boolean isUpdateDialogDue() {
        // updateDialogDays comes from the version config and defaults to 7, which adds 604,800,000
        // ms. With newVersionLastSeen at Long.MIN_VALUE the sum stays hugely negative, so the
        // dialog is due.
        int updatePeriod = (Integer) logger.app.getVersionConfig("updateDialogDays", Integer.valueOf(7));

        // The cast to long before multiplying keeps a large day count from overflowing int
        // arithmetic.
        long nextTime = newVersionLastSeen + (long) updatePeriod * 24 * 60 * 60 * 1000;

        return nextTime < logger.date.getTime();
    }

    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public String getFeedbackNumber() {
        return feedbackNumber;
    }

    /**
     * A pull counts as pending for 25 seconds after setPullStarted. For example, a pull started at
     * time t stays pending while now is below t + 25,000 ms. A stored 0 returns false immediately.
     */
    public boolean isLastPullPending() {
        if (lastPullTs == 0) return false;

        return lastPullTs + 25 * 1000 > logger.date.getTime();
    }

    public boolean isFirstPullFail() {
        return firstPullFail;
    }

    public boolean isUpdateDialogShown() {
        // True when the running version name begins with the stored version string.
        return logger.android.appVersionName().startsWith(updateDialogShownForVersion);
    }

    public void setUpdateDialogShown() {
        // Stores the configured curVersion value, not the installed version name, and then saves.
        updateDialogShownForVersion = (String) logger.app.getVersionConfig("curVersion");
        save();
    }

    /**
     * The chainable setters from here through setPullFinished change memory only; callers must
     * call save() to keep the changes.
     */
    public UiSettings setTalkBackState(int talkBackState) {
        this.talkBackState = talkBackState;
        return this;
    }

    public UiSettings markUserActivationSent() {
        this.userActivationSent = true;
        return this;
    }

    public UiSettings newVersionDialogShown() {
        newVersionLastSeen = logger.date.getTime();
        return this;
    }

    public UiSettings setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
        return this;
    }

    public UiSettings setFeedbackNumber(String feedbackNumber) {
        this.feedbackNumber = feedbackNumber;
        return this;
    }

    public UiSettings setAppRated() {
        this.appRated = true;
        return this;
    }

    public UiSettings setFeedbackShown() {
        this.feedbackLastShownTs = logger.date.getTime();
        return this;
    }

    public UiSettings setPullStarted() {
        lastPullTs = logger.date.getTime();
        return this;
    }

    public UiSettings setPullFinished() {
        lastPullTs = 0;
        return this;
    }

    public UiSettings onFirstPullFail() {
        firstPullFail = false;
        save();
        return this;
    }

    public UiSettings onFirstPullSuccess() {
        firstPullSuccess = false;
        save();
        return this;
    }

    public void setAccessibilitySetupExpVal(String input) {
        accSetupExp = input;
        save();
    }

    public String getAccessibilitySetupExpVal() {
        return accSetupExp;
    }

    public boolean hasBeamedAnalyticsRefId() {
        return analyticsRefIdBeamed;
    }

    public void setAnalyticsRefIdBeamed() {
        analyticsRefIdBeamed = true;
        save();
    }

    /**
     * Only 30 is returned as stored. Any other stored value, or a sim id with no entry, gives 7;
     * for example, a stored 15 returns 7.
     */
    public int getLiveBillPref(String simId) {
        int value = liveBillPref.optInt(simId, 7);
        return value == 30 ? 30 : 7;
    }

    public void setLiveBillPref(String simId, int value) {
        liveBillPref.put(simId, value);
        save();
    }

    public void setAlertAccountVisibility(String dashId, AccountType account, boolean isVisible) {
        // The dash id's accounts array holds {type, ts} entries. Hiding removes only the first
        // entry whose type matches. Showing appends a new entry stamped with the current time and
        // does not check for an existing one, so repeated calls add duplicates.
        JsonArray key = simAlertSettings.optNewJson(dashId).optNewJsonArray("accounts");
        if (!isVisible) {
            for (Json json : (Iterable<Json>) key) {
                String acc_type = json.getString("type");
                if (logger.string.equals(account.value, acc_type)) {
                    key.remove(json);
                    break;
                }
            }
        } else {
            Json json = new Json();
            json.put("type", account.value);
            json.put("ts", logger.date.getTime());
            key.add(json);
        }
        save();
    }

    /**
     * Returns true when any entry in the dash id's accounts array has a type equal to
     * account.value.
     */
    public boolean isAlertAccountHidden(String dashId, AccountType account) {
        Json json = simAlertSettings.optNewJson(dashId);
        JsonArray key = json.optNewJsonArray("accounts");

        for (Json obj : (Iterable<Json>) key) {
            String acc_type = obj.getString("type");
            if (logger.string.equals(account.value, acc_type)) {
                return true;
            }
        }
        return false;
    }

    //Logic - go over simAlertSettings and check on each sim's list
    // if its past 3 days, and not main or data - then delete
    private void pruneExpiredAccounts() {
        Iterator<String> keys = simAlertSettings.keys();
        boolean isChanged = false;
        while (keys.hasNext()) {
            JsonArray key = simAlertSettings.optJson(keys.next()).optNewJsonArray("accounts");

            // i only advances when nothing is removed, because removing an entry shifts the next
            // one into position i. For example, removing index 1 of three entries makes the old
            // index 2 the new index 1.
            int i = 0;
            while (i < key.size()) {
                Json json = (Json) key.get(i);

                long ts = json.getLong("ts");
                String accType = json.getString("type");

                // An entry is expired when getDayDiff of its ts gives -3 or less. MAIN and DATA
                // entries are kept regardless of age.
                boolean isExpired = logger.date.getDayDiff(new Date(ts)) <= -3;
                boolean isTypeData = logger.string.equalsAny(accType,
                        AccountType.MAIN.value, AccountType.DATA.value);
                if (isExpired && !isTypeData) {
                    key.remove(i);
                    isChanged = true;
                } else {
                    i++;
                }
            }
        }

        // Saves only when an entry was removed, so a load that changes nothing writes nothing.
        if (isChanged)
            save();
    }

    public void setInboxMessageRead(int msgId) {
        // Each message id maps to its own Json holding a read flag. isInboxMessageRead treats a
        // missing entry as unread.
        Json json = nayaSettings.optNewJson(String.valueOf(msgId));
        json.put("read", true);
        save();
    }

    public void setInterstitialCloseTs() {
        interstitialCloseTs = logger.date.getTime();
        save();
    }

    public void resetInterstitialCloseTs() {
        interstitialCloseTs = Long.MIN_VALUE;
        save();
    }

    public boolean isInboxMessageRead(int msgId) {
        Json json = nayaSettings.optNewJson(String.valueOf(msgId));
        return json.optBoolean("read", false);
    }

    public void resetInboxSettings(List<Json> unreadMsgList) {
        // Nothing is removed while the stored map has no more entries than the unread list. For
        // example, 3 stored with 3 unread returns at once, while 4 stored with 3 unread goes on.
        if (nayaSettings.size() <= unreadMsgList.size())
            return;

        List<String> ids = new ArrayList<>();
        for (Json msg : unreadMsgList)
            ids.add(String.valueOf(msg.getInt("id")));

        // Every id in logger.collection.disjunction of the stored keys and the unread ids is
        // removed from nayaSettings, and then the result is saved.
        Collection<String> toDelete = (Collection<String>) logger.collection.disjunction(nayaSettings.keySet(), ids);
        for (String id : toDelete)
            nayaSettings.remove(id);

        save();
    }

    /**
     * An empty string means no preferred tag is stored for that sim.
     */
    public String getPrefPayAppTag(String simId) {
        return payAppSettings.optString(simId, "");
    }

    public void setPrefPayAppTag(String simId, String tag) {
        payAppSettings.put(simId, tag);
        save();
    }

    //Tutor Settings - stores info about the tutorials displayed
    // { tutor_tag: {completed: true, lastShownTs: 123456, timesShown: 2}, tutor_tag2 : {} }
    public void createTutorSettingsIfAbsent(String tag) {
        // Adds the default entry only when none exists, so an existing tag keeps its progress.
        // lastShownTs starts at Long.MIN_VALUE and timesShown at 0.
        Json json = tutorSettings.optJson(tag);
        if (json != null)      return;

        json = new Json();
        json.put("completed", false);
        json.put("lastShownTs", Long.MIN_VALUE);
        json.put("timesShown", 0);

        tutorSettings.put(tag, json);
        save();
    }

    /**
     * Reads the entry directly, so the tag must first be created by createTutorSettingsIfAbsent.
     * For example, timesShown 2 becomes 3, lastShownTs is set to now, and 3 is returned.
     */
    public int increaseTutorShownTimes(String tag) {
        Json tutorJson = tutorSettings.optJson(tag);
        int newTimesShown = tutorJson.getInt("timesShown") + 1;
        tutorJson.put("timesShown", newTimesShown);
        tutorJson.put("lastShownTs", logger.date.getTime());

        save();
        return newTimesShown;
    }

    public void setTutorComplete(String tag) {
        Json tutorJson = tutorSettings.optJson(tag);
        // A tag that is already complete returns without saving.
        if (tutorJson.getBoolean("completed"))      return;

        tutorJson.put("completed", true);
        save();
    }

    public boolean hasTutorialCompleted(String tag) {
        Json tutorJson = tutorSettings.optJson(tag);
        return tutorJson.getBoolean("completed");
    }

    /**
     * Holds Long.MIN_VALUE until increaseTutorShownTimes first counts the tutorial.
     */
    public long getTutorLastShownTs(String tag) {
        Json tutorJson = tutorSettings.optJson(tag);
        return tutorJson.getLong("lastShownTs");
    }

    public void setLatestNayaPubTs(long itemPubTs) {
        latestItemPubTs = itemPubTs;
        save();
    }

    public long getLatestNayaPubTs() {
        return latestItemPubTs;
    }

    /**
     * Goes up by one and is saved on each call, until resetScreenCountPerAd sets it back to 0.
     */
    public void incrementScreenCountPerAd() {
        screenCountPerAd++;
        save();
    }

    public void resetScreenCountPerAd() {
        screenCountPerAd = 0;
        save();
    }

    public int getScreenCountPerAd() {
        return screenCountPerAd;
    }

    public void incrementCBUserSeenCount() {
        cbUserSeenCount++;
        save();
    }

    public int getCbUserSeenCount() {
        return cbUserSeenCount;
    }

    public void setCBUserEngage() {
        // Only the first call has an effect: it marks engagement, sets the seen count to zero and
        // saves. Later calls return without saving.
        if (cbUserEngage == true)       return;

        cbUserEngage = true;
        cbUserSeenCount = 0;
        save();
    }

    public boolean isCbUserEngage() {
        return cbUserEngage;
    }

    public long getCbLastShownOnBillTs() {
        return cbLastShownOnBillTs;
    }

    /**
     * The bill and Sim1 timestamps are set in memory only and need a later save() to be kept.
     * Until they are set, both hold Long.MIN_VALUE.
     */
    public void setCbLastShownOnBillTs() {
        cbLastShownOnBillTs = logger.date.getTime();
    }

    public long getCbLastShownOnSim1Ts() {
        return cbLastShownOnSim1Ts;
    }

    public void setCbLastShownOnSim1Ts() {
        cbLastShownOnSim1Ts = logger.date.getTime();
    }
}
