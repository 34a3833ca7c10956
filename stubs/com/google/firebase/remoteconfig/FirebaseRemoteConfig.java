// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config, not served).
// There is no remote config server: every fetch fails, nothing is ever activated, and the values
// read are the defaults the code sets.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Values are kept as strings, as the getters read them. */
    public synchronized void setDefaults(Map<?, ?> values) {
        defaults.clear();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getValue() != null) defaults.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    public Task<Void> fetch() {
        return fetch(0L);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new Exception("No remote config server: the defaults stay in force"));
    }

    /** False: no fetched values to activate. */
    public boolean activateFetched() {
        return false;
    }

    /** The default for key, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** True for a value 1, true, t, yes, y or on (any case). */
    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }
}
