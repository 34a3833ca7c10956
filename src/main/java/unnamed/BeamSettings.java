/*
 * Persists the symmetric sync key and the last session refresh time in a private
 * shared-preferences file, loading both once in the constructor. The key is stored as Base64 text.
 * Every method that changes either value calls save, which writes asynchronously through apply.
 */
package unnamed;

import android.content.SharedPreferences;

import in.zalridor.mu.ds.Json;

import java.util.Arrays;

final class BeamSettings {

    private static final MuEnvironment logger = MuEnvironment.get("BeamSettings");
    private long sessionRefreshTime;
    private byte[] syncKey;

    BeamSettings() {
        final SharedPreferences prefs = logger.app.getContext().getSharedPreferences("SHARED_PREF_BEAM", 0);

        this.sessionRefreshTime = prefs.getLong("sessionRefreshTime", 0);
        final String base64Key = prefs.getString("symKey", null);
        logger.log.debug("Loading data for beamSettings sessionRefreshTime:{} hasKey:{}", this.sessionRefreshTime, base64Key != null);

        // With no stored key, syncKey stays null until ensureSyncKey or setSyncKey fills it.
        if (base64Key != null)
            this.syncKey = logger.crypto.decodeBase64(logger.string.getUTF8Bytes(base64Key));
    }

    byte[] getSyncKey() {
        return this.syncKey;
    }

    byte[] ensureSyncKey() {
        if (this.syncKey != null) return this.syncKey;

        logger.log.info("Creating new sync_key from client...");
        this.syncKey = logger.crypto.generateKey(16);
        save();

        return this.syncKey;
    }

    void setSyncKey(byte[] symKey) {

        // Arrays.equals compares content, so a server key identical to the stored one skips the
        // write.
        final boolean isNewKey = !Arrays.equals(symKey, this.syncKey);
        if (isNewKey) {
            logger.log.info("Setting new sync_key from server...");
            this.syncKey = symKey;
            save();
        }
    }

    boolean isSessionExpired() {
        final Json config = logger.ad.master.getGenericClientValue("BEAM_CONFIG", "SESSION_EXPIRE_DURATION");
        // The default of 172800000 ms is 48 hours; with sessionRefreshTime 0, meaning never
        // refreshed, any current time is past the limit, so the session reads as expired.
        final long sessionDuration = config.optLong("durationMs", 172800000L);
        final boolean expired = (this.sessionRefreshTime + sessionDuration) < logger.date.getTime();
        if (expired) logger.log.debug("Session expiring as sessionRefresh:{} expiryDur:{}",
                logger.date.formatDateToLoggable(this.sessionRefreshTime), sessionDuration);

        return expired;
    }

    void refreshSession() {
        this.sessionRefreshTime = logger.date.getTime();
        save();
    }

    public final void save() {
        final SharedPreferences.Editor prefEditor = logger.app.getContext()
                .getSharedPreferences("SHARED_PREF_BEAM", 0).edit();
        prefEditor.putLong("sessionRefreshTime", this.sessionRefreshTime);

        // A null key leaves any previously stored symKey value in place.
        if (this.syncKey != null) {
            byte[] base64Key = logger.crypto.encodeBase64(this.syncKey);
            prefEditor.putString("symKey", new String(base64Key));
        }

        prefEditor.apply();
    }
}
