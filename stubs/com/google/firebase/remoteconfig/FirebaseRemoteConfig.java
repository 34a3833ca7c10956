// Replacement for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config, not served).
// The remote config server is the replacement server's data folder (the setting bi.server.data, by
// default its own): a fetch reads the app's values from remote_config.json there and keeps them, as
// fetched, in the app's data folder, which both of the app's processes share; activateFetched makes
// them the active values, kept there too, over the defaults that the code sets. With no such file a
// fetch fails and what was active stays.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import in.zalridor.bi.stub.server.BeamServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final File fetched;
    private final File activated;

    private FirebaseRemoteConfig(File folder) {
        fetched = new File(folder, "remote_config_fetched.json");
        activated = new File(folder, "remote_config_active.json");
        loadActive();
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(ActivityThread.currentApplication().getFilesDir());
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

    /** Every fetch asks the server: nothing is cached here to expire. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        File values = new File(System.getProperty("bi.server.data", BeamServer.DATA_DIR), "remote_config.json");
        try {
            fetched.getParentFile().mkdirs();
            Files.copy(values.toPath(), fetched.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The values last fetched (by either process) become the active ones; false when nothing was
     * fetched since the last activation. The active values are read again either way.
     */
    public synchronized boolean activateFetched() {
        boolean any = fetched.renameTo(activated);
        loadActive();
        return any;
    }

    private void loadActive() {
        active.clear();
        if (!activated.isFile()) return;
        try {
            JSONObject values = new JSONObject(new String(Files.readAllBytes(activated.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                active.put(key, values.getString(key));
            }
        } catch (IOException | JSONException e) {
            active.clear();
        }
    }

    /** The active value for key, else its default, else "". */
    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    /** True for a value 1, true, t, yes, y or on (any case). */
    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }
}
