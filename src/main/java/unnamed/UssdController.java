/*
 * Coordinates USSD sessions driven by accessibility events. One shared controller switches between
 * default, sniffing, recording and playback modes, and each non-default mode holds a worker that
 * receives parsed screens, typed text and button clicks. Events arrive through the bus
 * subscriptions made in init, which must run first because it sets the static environment that
 * every other method reads, playRingtone included. Screen text is parsed by the master parser
 * using the worker's operator, circle and pull entry. Pull entries are resolved with user-saved
 * entries from UssdPullStore taking priority over the master directory, and the controller places
 * the USSD calls itself.
 */
package unnamed;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import in.zalridor.bi.core.receiver.USSDReader;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class UssdController implements SummaryProvider {

    /**
     * Lazily created shared controller. It is created only on the first getDefault call.
     */
    private static UssdController instance2;
    /**
     * Set in init, not in the constructor, so any static or instance use before init finds it
     * null.
     */
    private static MuEnvironment instance;

    /**
     * One of "default", "sniffing", "recording" or "playback". It decides how onPhoneWindow,
     * onViewText and onViewClicked route events and which worker subclass those casts expect.
     */
    private String mode;
    /**
     * Non-null in every mode except default; resetMode clears it.
     */
    private UssdPullWorker2 worker;
    private UssdPullStore settings;

    /**
     * The env argument is not stored; the environment is picked up later in init.
     */
    private UssdController(MuEnvironment env) {
        mode = "default";
    }

    /**
     * Later calls return the existing controller and their argument has no effect.
     */
    public static UssdController getDefault(MuEnvironment env) {
        if (instance2 == null)
            instance2 = new UssdController(env);

        return instance2;
    }

    /**
     * Failures are logged rather than thrown, so a missing sound never interrupts a session. This
     * relies on init having set instance.
     */
    static void playRingtone() {
        try {
            final Uri notiUri = Uri.parse("android.resource://in.zalridor.bi/" + R.raw.ussd_alert);
            Ringtone r = RingtoneManager.getRingtone(instance.app.getContext(), notiUri);
            r.play();
        } catch (Exception e) {
            instance.log.error("Exception while playing sound", e);
        }
    }

    @Override
    public void init(Json settings1, boolean milestoneExists, boolean blocking, boolean devEnv) {
        // Must precede the subscription below, since event handling uses instance immediately.
        instance = MuEnvironment.get("UssdManager");

        settings = new UssdPullStore(settings1);

        instance.eventBus.subscribe(this, "Doorsanchar.SniffUssdCall.EventId",
                "Accessibility.PhoneWindow.EventId",
                "Accessibility.ViewClicked.EventId",
                "Accessibility.ViewTextChanged.EventId");
    }

    /**
     * Starts sniffing only from default mode, so an active playback or recording is never
     * replaced. It also needs a valid SIM serial and an enabled accessibility service; otherwise
     * the request is silently ignored.
     */
    private void startSniffing(String serial, String phNo) {

        if (instance.string.notEquals(mode, "default"))
            return;

        if (!instance.ad.vaaduka.isValidVaadukaSim(serial) || !instance.android.isAccServiceEnabled())
            return;

        worker = new UssdSampleWorker(serial, phNo);
        mode = "sniffing";
        // Sniffing registers this flag with the reader and resetMode removes it. The same pairing
        // is used by recording.
        USSDReader.addToConfig(17);
        instance.log.trace("Switched to Sniffing mode");
    }

    /**
     * Missing fields fall back to defaults: ids to Integer.MIN_VALUE, strings to null and booleans
     * to false. Unknown event ids are ignored.
     */
    private void onEvent(String eventId, Json eventData) {
        instance.log.trace("Received event {}", eventData);

        switch (eventId) {
            case "Accessibility.PhoneWindow.EventId":
                onPhoneWindow(eventData.optInt("id", Integer.MIN_VALUE),
                        eventData.optString("ussdText", null),
                        eventData.optBoolean("inputFieldBoolean", false));
                break;

            case "Doorsanchar.SniffUssdCall.EventId":
                startSniffing(eventData.optString("sancharSerial", null),
                        eventData.optString("phNo", null));
                break;

            case "Accessibility.ViewClicked.EventId":
                onViewClicked(eventData.optInt("windowId", Integer.MIN_VALUE),
                        eventData.optBoolean("positive", false));
                break;

            case "Accessibility.ViewTextChanged.EventId":
                onViewText(eventData.optInt("windowId", Integer.MIN_VALUE),
                        eventData.optString("viewText", null));
                break;
        }
    }

    /**
     * Returns to default mode, dropping the worker and undoing the reader flag that sniffing or
     * recording added.
     */
    void resetMode() {
        worker = null;
        mode = "default";
        USSDReader.removeFromConfig(17);
    }

    /**
     * Every change is saved at once, so stored user entries survive even if the session ends next.
     */
    void putUserEntry(String entryKey, Json entry) {
        settings.putUserEntry(entryKey, entry);
        settings.save();
    }

    void removeUserEntry(String entryKey) {
        settings.removeUserEntry(entryKey);
        settings.save();
    }

    /**
     * Only reached from onPhoneWindow outside default mode, where a worker is always set, so the
     * worker fields below can be read. A null parser result still yields a screen with its raw
     * text, only unparsed.
     */
    private UssdScreen parseUssd(int windowId, String ussd, boolean inputField) {

        UssdScreen screen = new UssdScreen(windowId, ussd, inputField);

        // Parse ussd text
        Json subExtras = new Json();

        // Without worker data, the literal codes are sent as operator and circle.
        String operator = (worker != null && worker.operator != null ? worker.operator :
                "OP_CODE");

        String circle = (worker != null && worker.circle != null ? worker.circle :
                "CR_CODE");

        subExtras.put("operator", operator);
        subExtras.put("circle", circle);
        subExtras.put("version", instance.android.appVersionCode());

        // The current pull entry, which exists only during playback, is passed so the parser can
        // match against the entry being run.
        Json parseRes = instance.ad.master.getParser().parseUssdResponse(screen.getText(), screen.isRetryable(),
                (worker.entryType == null ? null : worker.entryType.parserName),
                instance.ad.vaaduka.getActiveParserAccounts(worker.serial).toJSONArray(),
                getPullEntryJson(),
                subExtras.toJSONObject());

        if (parseRes == null) {
            instance.log.error("Parser returned null for ussd text===>\n{}", screen.getText());
            return screen;
        }

        instance.log.trace(parseRes.toString());
        screen.parseResponse(parseRes);

        return screen;
    }

    /**
     * In default mode, non-blank text is only rebroadcast as a balance message and no worker is
     * involved. In other modes blank text still reaches the worker, as a null screen.
     */
    private void onPhoneWindow(int windowId, String ussdText, boolean inputField) {

        instance.log.trace("OnPhoneWindow. Mode {}", mode, ussdText);
        if (mode.equals("default")) {
            if (instance.string.isBlank(ussdText))
                return;

            Json event = new Json();
            event.put("ussd", ussdText);

            instance.eventBus.post(instance, "Accessibility.BalanceMessage.EventId", event);
            return;
        }

        UssdScreen screen = null;
        if (instance.string.isNotBlank(ussdText))
            screen = parseUssd(windowId, ussdText, inputField);

        worker.handleScreen(screen);
    }

    /**
     * The cast must match the worker created for the mode. Playback mode ignores typed text.
     */
    private void onViewText(int windowId, String viewText) {
        if (mode.equals("sniffing"))
            ((UssdSampleWorker) worker).sendCommand(windowId, viewText);
        else if (mode.equals("recording"))
            ((UssdRecordWorker) worker).sendCommand(windowId, viewText);
    }

    /**
     * The worker receives the inverse of positive, so a click that is not positive is passed as
     * true.
     */
    private void onViewClicked(int windowId, boolean positive) {

        if (mode.equals("sniffing"))
            ((UssdSampleWorker) worker).onUserInput(windowId, !positive);
        else if (mode.equals("recording"))
            ((UssdRecordWorker) worker).onUserInput(windowId, !positive);

    }

    /**
     * Returns the error text from isCallAllowed when the call is refused, or null once playback
     * has started. An entry without "prepaid" is treated as prepaid.
     */
    public String requestPlayback(String serial, String entryType, List subType, Json pullEntry) {

        boolean prepaid = pullEntry.optBoolean("prepaid", true);

        String operator = pullEntry.optString("operator", null);
        String circle = pullEntry.optString("circle", null);
        String entry = pullEntry.optString("number", null);
        String pullEntryKey = pullEntry.optString("_id", null);

        JsonArray modeData = pullEntry.optNewJsonArray("modeData");
        boolean userEntry = pullEntry.optBoolean("userEntry", false);

        String error = instance.ad.doorsanchar.isCallAllowed(serial);
        if (instance.string.isNotBlank(error))
            return error;

        JsonArray vaaduka = instance.ad.vaaduka.getAccounts(serial);
        AccountType parserName = AccountType.getTypeParserName(entryType);

        startPlayback(serial, prepaid, operator, circle, vaaduka, parserName, subType, pullEntryKey, entry,
                modeData, userEntry);

        return null;
    }

    /**
     * Unlike sniffing, playback replaces any current mode and worker without checking, and removes
     * the reader flag before dialling the entry's number.
     */
    private void startPlayback(String serial, boolean prepaid, String operator, String circle,
                               JsonArray vaadukaSims, AccountType parserName, List subType,
                               String pullEntryKey, String phoneNo, JsonArray modeData, boolean userEntry) {

        instance.ad.master.getParser();
        worker = new UssdPullWorker(serial, prepaid, operator, circle, vaadukaSims
                , parserName, subType, pullEntryKey, phoneNo, modeData, userEntry);

        mode = "playback";
        USSDReader.removeFromConfig(17);

        instance.log.trace("Switched to Playback mode");
        placeUssdCall(serial, phoneNo);
    }

    /**
     * The ussdText argument is what gets dialled. Automatic recording is flagged as supported only
     * from API 18.
     */
    public String requestRecording(String serial, boolean prepaid, String operator, String cir,
                                   String entryType, String ussdText) {

        String error = instance.ad.doorsanchar.isCallAllowed(serial);
        if (instance.string.isNotBlank(error))
            return error;

        instance.ad.master.getParser();

        boolean autoRecordingSupported = (Build.VERSION.SDK_INT >= 18);

        startRecording(serial, prepaid, operator, cir, instance.ad.vaaduka.getAccounts(serial),
                AccountType.getTypeParserName(entryType), ussdText, autoRecordingSupported);

        return null;
    }

    /**
     * The subtype list starts empty. Like playback, recording overrides whatever mode was active.
     */
    private void startRecording(String serial, boolean prepaid, String operator, String cir,
                                JsonArray vaaduka, AccountType parserName, String phNo, boolean autoRecordingSupported) {

        worker = new UssdRecordWorker(serial, prepaid, operator, cir, vaaduka, parserName, new ArrayList(), phNo, autoRecordingSupported);
        mode = "recording";
        USSDReader.addToConfig(17);
        instance.log.trace("Switched to recording mode");
        placeUssdCall(serial, phNo);
    }

    /**
     * An entry matches when its prepaid flag (missing counts as true) and its operator and circle
     * equal the request, and some subtype is either a string equal to accountType or a Json object
     * with an accountType key. The break keeps an entry from being added twice.
     */
    private JsonArray findMatchingUserEntries(boolean prepaid, String operator, String circle,
                                              String accountType) {
        JsonArray result = new JsonArray();
        Json entries = settings.getUserEntries();
        Iterator keys = entries.keys();
        while (keys.hasNext()) {
            Json entry = entries.optJson((String) keys.next());
            if (prepaid != entry.optBoolean("prepaid", true))
                continue;

            if (instance.string.equals(operator, entry.optString("operator", null))
                    && instance.string.equals(circle, entry.optString("circle", null))) {

                JsonArray subtypes = entry.optNewJsonArray("subtype");
                for (Object subtype : subtypes) {
                    if (subtype instanceof String
                            && instance.string.equals(accountType, (String) subtype)) {
                        result.add(entry);
                        break;
                    } else if (subtype instanceof Json
                            && ((Json) subtype).has(accountType)) {
                        result.add(entry);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Selection order: with no requested subtypes, all user and directory entries are merged.
     * Otherwise the first choice is a user entry whose subtype matches, then the first user entry,
     * then a matching directory entry, then the first directory entry. For example, subtypes
     * ["data"] with one non-matching user entry returns just that user entry, and the directory is
     * never consulted.
     */
    public JsonArray getUssdPullEntries(boolean prepaid, String operator, String circle,
                                        String accountType, List subtypes) {

        JsonArray result = new JsonArray();
        JsonArray userEntries = findMatchingUserEntries(prepaid, operator, circle, accountType);
        JsonArray dirEntries = instance.ad.master.getUssdPullEntries(prepaid, operator, circle, accountType);
        // Directory entries are filtered before anything is picked, so old devices never get
        // menu-driven entries.
        removeMenuEntries(dirEntries);

        instance.log.info("AccountType: {} userEntries size:{} entries: {}, dirEntries size:{} entries: {}",
                accountType, userEntries.size(), userEntries, dirEntries.size(), dirEntries);


        if (subtypes.size() == 0) {
            instance.log.info("No req subType");
            result = mergeEntries(userEntries, dirEntries);
            return result;
        }

        Json entry = findEntryBySubtype(accountType, userEntries, subtypes);
        if (entry != null) {
            instance.log.info("Found User Entry {}", entry);
            result.add(entry);
            return result;
        }

        if (userEntries.size() > 0) {
            instance.log.info("Found multiple User Entries {}", userEntries.size());
            result.add(userEntries.get(0));
            return result;
        }

        entry = findEntryBySubtype(accountType, dirEntries, subtypes);
        if (entry != null) {
            instance.log.info("Found Dir Entry {}", entry);
            result.add(entry);
            return result;
        }

        if (dirEntries.size() > 0) {
            instance.log.info("Found multiple Dir Entries {}", dirEntries.size());
            result.add(dirEntries.get(0));
            return result;
        }

        return result;

    }

    // Below API 18, entries that need menu or partial navigation are dropped
    private void removeMenuEntries(JsonArray dirEntries) {

        if (Build.VERSION.SDK_INT >= 18)
            return;

        // Removes in place. After a removal, i-- makes the loop re-examine the element that
        // shifted into slot i. With [A(menu), B], A is removed, i goes to -1, and the loop then
        // checks B at index 0.
        for (int i = 0; i < dirEntries.size(); i++) {

            boolean containEntry = false;
            Json pullEntry = (Json) dirEntries.get(i);

            JsonArray modeData = pullEntry.optNewJsonArray("modeData");
            for (Object object : modeData) {
                Json entry = (Json) object;
                String type = entry.optString("type", null);
                if (instance.string.equalsAnyIgnoreCase(type, "menu", "partial")) {
                    containEntry = true;
                    break;
                }
            }

            if (containEntry) {
                dirEntries.remove(i);
                i--;
            }
        }
    }

    /**
     * A user-saved postpaid entry under the same key wins over the master entry.
     */
    public Json getPostpaidEntry(String operator, String circle, String typeOfBill) {

        String entryKey = buildEntryKey(operator, circle, typeOfBill);
        Json entries = settings.getUserEntries();
        if (entries.containsKey(entryKey))
            return entries.optJson(entryKey);

        return instance.ad.master.getPostpaidEntry(operator, circle, typeOfBill);
    }

    /**
     * The key is built from the SIM's operator and circle plus the bill type. Saving again for the
     * same combination overwrites the earlier entry before listeners are notified.
     */
    public void addUserPostPaidEntry(String serial, String typeOfBill, String no) {

        Json activeSim = instance.ad.vaaduka.getActiveVaadukaSimJsonBySerial(serial);
        String operator = activeSim.optString("op", null);
        String circle = activeSim.optString("cir", null);
        String entryKey = buildEntryKey(operator, circle, typeOfBill);

        Json json = new Json();
        json.put("prepaid", false);
        json.put("operator", operator);
        json.put("circle", circle);
        json.put("code", typeOfBill);
        json.put("mode", "USSD");
        json.put("number", no);
        json.put("subtype", "bill");

        putUserEntry(entryKey, json);
        instance.eventBus.post(instance, "PostpaidUssdUpdated.EventId", json);
    }

    public Json getOpOffersEntry(String operator, String circle) {
        return instance.ad.master.getEntryForOperatorOffers(operator, circle);
    }

    /**
     * Dials the code directly without changing mode or creating a worker. It returns an error text
     * or null, like the request methods.
     */
    public String dialUssdCode(String serial, String ussdCode) {

        String error = instance.ad.doorsanchar.isCallAllowed(serial);
        if (instance.string.isNotBlank(error))
            return error;

        placeUssdCall(serial, ussdCode);
        return null;
    }

    /**
     * Consumes both arrays by removing their elements. If either is empty, the other array itself
     * is returned. Heads are taken in turn, and when the two heads share an _id only the user one
     * is kept. User [U1(x), U2(y)] with dir [D1(x), D2(z)] gives [U1, U2, D2]. Only the current
     * heads are compared, so equal ids at different positions both stay.
     */
    private JsonArray mergeEntries(JsonArray userEntries, JsonArray dirEntries) {

        if (userEntries.size() == 0)
            return dirEntries;

        if (dirEntries.size() == 0)
            return userEntries;

        JsonArray entries = new JsonArray();

        while (userEntries.size() != 0
                && dirEntries.size() != 0) {
            Json userEntry = (Json) userEntries.get(0);
            String pullEntryKeyU = userEntry.optString("_id", null);
            Json dirEntry = (Json) dirEntries.get(0);
            String pullEntryKeyD = dirEntry.optString("_id", null);
            if (instance.string.equals(pullEntryKeyU, pullEntryKeyD)) {
                entries.add(userEntries.remove(0));
                dirEntries.remove(0);
            } else {
                entries.add(userEntries.remove(0));
                entries.add(dirEntries.remove(0));
            }
        }
        while (userEntries.size() > 0)
            entries.add(userEntries.remove(0));

        while (dirEntries.size() > 0)
            entries.add(dirEntries.remove(0));

        instance.log.info("Merged Entry count {}", entries.size());
        return entries;
    }

    /**
     * Only Json subtype elements count. The first entry whose array under accountType shares any
     * value with the requested subtypes is returned.
     */
    private Json findEntryBySubtype(String accountType, JsonArray entries, List subtypes) {
        if (entries.size() == 0 || subtypes.size() == 0)
            return null;


        for (Object object : entries) {
            Json entry = (Json) object;
            JsonArray types = entry.optNewJsonArray("subtype");
            for (Object object1 : types) {
                if (!(object1 instanceof Json))
                    continue;
                Json type = (Json) object1;
                JsonArray subTypeArray = type.optJsonArray(accountType, null);
                if (!instance.collection.intersection(subtypes, subTypeArray).isEmpty())
                    return entry;
            }
        }

        return null;
    }

    /**
     * Only a playback worker has a pull entry. Its key is resolved user-first through
     * getUssdPullEntry, so a user override is what the parser sees.
     */
    JSONObject getPullEntryJson() {
        if (worker instanceof UssdPullWorker) {
            String pullEntryKey = ((UssdPullWorker) worker).collectScreenEntries();
            if (instance.string.isNotBlank(pullEntryKey)) {
                instance.ad.master.getUssdPullEntry(pullEntryKey);
                Json jsonEntry = getUssdPullEntry(pullEntryKey);
                return (jsonEntry != null ? jsonEntry.toJSONObject() : null);
            }
        }

        return null;
    }

    public Json getUssdPullEntry(String pullEntryKey) {
        Json json = settings.getUserEntries().optJson(pullEntryKey);
        if (json != null) {
            return json;
        }
        return instance.ad.master.getUssdPullEntry(pullEntryKey);

    }

    void placeUssdCall(String serial, String ussdCode) {

        // An unescaped "#" would start a URI fragment and cut the code short, so each one is
        // percent-encoded first.
        String ussdCodeTemp = ussdCode.replace("#", Uri.encode("#"));

        // Below Android M, or on one device maker, the call goes through an activity intent.
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from an application context
        // and not from an activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || instance.android.isDevice(Manufacturer.XIAOMI)) {
            Intent intent = instance.ad.doorsanchar.outGoingCallIntent(ussdCodeTemp, serial);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            instance.app.getContext().startActivity(intent);
        } else {
            instance.ad.doorsanchar.placeCall(ussdCodeTemp, serial);
        }
    }

    UssdPullStore getSettings() {
        return settings;
    }

    // Key is the MD5 (Base64) of code, operator, circle, mode and subtype
    private String buildEntryKey(String operator, String circle, String code) {
        // The element order must stay fixed, since any change produces different keys and orphans
        // saved entries.
        JsonArray array = new JsonArray();
        array.add(code);
        array.add(operator);
        array.add(circle);
        array.add("USSD");
        array.add("bill");

        return instance.string.toMD5Base64(array.toString());
    }

    @Override
    public Json getSummary(String milestoneGuid) {
        return null;
    }
}
