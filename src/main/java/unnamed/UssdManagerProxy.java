/*
 * Caller-side facade for the "UssdManager" API. Each method packs its arguments into a Json under
 * the key names the manager reads and passes it to ApiRequester.request with an action name,
 * returning the int that request produces. Some keys differ from the parameter names: serial is
 * sent as "simSerial", cir as "circle" and entryType as "accountType".
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.List;

public final class UssdManagerProxy extends ApiRequester {

    /**
     * Created once when the class loads; getDefault ignores its env argument and always returns
     * this instance.
     */
    private static UssdManagerProxy INSTANCE = new UssdManagerProxy();

    public static UssdManagerProxy getDefault(MuEnvironment env) {
        return INSTANCE;
    }

    private UssdManagerProxy() {
        super("UssdManager");
    }

    public int getUssdPullEntry(MuEnvironment env, Object caller, String pullEntryKey) {
        Json json = new Json();
        json.put("pullEntryKey", pullEntryKey);
        return request(env, caller, "getUssdPullEntry", json);
    }

    public int getUssdPullEntries(MuEnvironment env, Object caller, boolean prepaid, String operator, String cir,
                                  String entryType, List subtypes) {
        Json json = new Json();
        json.put("prepaid", prepaid);
        json.put("operator", operator);
        json.put("circle", cir);
        json.put("accountType", entryType);
        // The subtype list is placed into the request as given.
        json.put("subtypes", subtypes);

        return request(env, caller, "getUssdPullEntries", json);
    }

    public int requestPlayback(MuEnvironment env, Object caller, String serial, String entryType, List subType, Json pullEntry) {
        Json json = new Json();
        json.put("simSerial", serial);
        json.put("accountType", entryType);
        json.put("subtypes", subType);
        json.put("ussdPullEntry", pullEntry);

        // Playback, recording and cancel use the action names "PlaybackRequest",
        // "RecordingRequest" and "CancelRecording" rather than the method names, so the receiving
        // side must match these exact strings.
        return request(env, caller, "PlaybackRequest", json);
    }

    public int requestRecording(MuEnvironment env, Object caller, String serial, boolean prepaid,
                                String operator, String cir, String accountType, String ussd) {
        Json json = new Json();
        json.put("simSerial", serial);
        json.put("prepaid", prepaid);
        json.put("operator", operator);
        json.put("circle", cir);
        json.put("accountType", accountType);
        // The code to dial travels under "ussdCode".
        json.put("ussdCode", ussd);

        return request(env, caller, "RecordingRequest", json);
    }

    public int cancelRecording(MuEnvironment env, Object caller, String serial) {
        Json json = new Json();
        json.put("simSerial", serial);

        return request(env, caller, "CancelRecording", json);
    }

    public int dialUssdCode(MuEnvironment env, Object caller, String serial, String ussdCode) {
        Json json = new Json();
        json.put("simSerial", serial);
        json.put("ussdCode", ussdCode);

        return request(env, caller, "dialUssdCode", json);
    }

    public int getPostpaidEntry(MuEnvironment env, Object caller, String operator, String cir, String typeOfBill) {
        Json json = new Json();
        json.put("operator", operator);
        json.put("circle", cir);
        json.put("typeOfBill", typeOfBill);

        return request(env, caller, "getPostpaidEntry", json);
    }

    /**
     * Operator and circle are not sent; on the receiving side UssdController.addUserPostPaidEntry
     * takes them from the SIM serial.
     */
    public int addUserPostPaidEntry(MuEnvironment env, Object caller, String serial, String typeOfBill, String number) {
        Json json = new Json();
        json.put("simSerial", serial);
        json.put("typeOfBill", typeOfBill);
        json.put("number", number);

        return request(env, caller, "addUserPostPaidEntry", json);
    }
}
