/*
 * String keys that name the app's shared data entries, plus two arrays that group them.
 */
package unnamed;

public interface DataKeys {

    String ClientApp = "client_app";
    String Device = "__device__";
    String UserConfig = "__config__";
    String Notice = "__notice__";
    String Suggestion = "__suggestion__";
    String ServerAlert = "__server_alert__";

    /**
     * Holds every key from Broadcasts plus "__currentTime__", "sync_data" and "sync_hash".
     */
    String[] All = {ClientApp, UserConfig, Notice, Device, "__session__",
            "__currentTime__", "sync_data", "sync_hash", Suggestion, ServerAlert};

    /**
     * A subset of All: the same entries without the three extra keys.
     */
    public static String[] Broadcasts = {ClientApp, UserConfig, Notice,
            Device, "__session__", Suggestion, ServerAlert};

}
