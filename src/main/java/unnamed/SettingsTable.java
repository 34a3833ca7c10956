/*
 * Wraps the three Android Settings tables so that a table can be picked by name and read either
 * one key at a time or in bulk through its content URI. GLOBAL is marked unavailable below API 17,
 * and the accessors then return null or false for it. DataSimTracker calls fromName with the first
 * part of a table.key string, then getValue or hasValue with the second part.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import in.zalridor.mu.ds.Json;

import java.util.List;

@SuppressWarnings("WeakerAccess")
enum SettingsTable {

    /**
     * Settings.Global exists only from JELLY_BEAN_MR1, so availability is fixed when the class
     * loads, from the running SDK.
     */
    GLOBAL("global", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1),
    SECURE("secure", true),
    SYSTEM("system", true);

    private static final MuEnvironment logger = MuEnvironment.get("DeviceSettings");

    public final String namespace;
    public final boolean available;

    SettingsTable(String namespace, boolean available) {
        this.namespace = namespace;
        this.available = available;
    }

    @SuppressLint("NewApi")
    public Uri getContentUri() {
        switch (this) {
            case GLOBAL:
                // For GLOBAL below API 17 this returns null instead of touching the Global class.
                return GLOBAL.available ? Settings.Global.CONTENT_URI : null;
            case SECURE:
                return Settings.Secure.CONTENT_URI;
            case SYSTEM:
                return Settings.System.CONTENT_URI;
            default:
                throw new IllegalArgumentException("Missing enum from switch:" + this);
        }
    }

    /**
     * A null filter copies every row. An unavailable table gives null.
     */
    public Json getAllSettings(Context ctx) {
        return available ? getFilteredSettings(ctx, (List<String>)null) : null;
    }

    /**
     * Reads every row of the table and keeps name-to-value pairs, reading column 1 as the name and
     * column 2 as the value by index. Returns null when the table is unavailable, and an empty
     * Json when the query gives no cursor or no rows.
     */
    public Json getFilteredSettings(Context ctx, List<String> filterNames) {
        Uri uri = getContentUri();
        if (!available || null == uri) return null;

        Json settings = new Json();
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (null == cursor)
            return settings;

        if (cursor.moveToFirst() == false) {
            cursor.close();
            return settings;
        }

        // At this point, the cursor is positioned to the first row
        while(cursor.isAfterLast() == false) {

            String name = cursor.getString(1);
            String nameLower = name.toLowerCase();
            // Filtering is by substring against the lower-cased name, so filter keys must be lower
            // case to match. For example, key "sim" keeps "Mobile_Data_SIM". The first matching
            // key stores the row once and stops the inner loop.
            if (null == filterNames) {
                settings.put(name, CursorUtil.getColumnString(cursor, 2));
            } else {
                for (String key : filterNames) {
                    if (!nameLower.contains(key))
                        continue;
                    settings.put(name, CursorUtil.getColumnString(cursor, 2));
                    break;
                }
            }
            cursor.moveToNext();
        }

        // The cursor is closed on every path that obtained one, including the empty-table return
        // above.
        cursor.close();
        return settings;
    }

    @SuppressLint("NewApi")
    public String getValue(Context ctx, String name) {
        ContentResolver resolver = ctx.getContentResolver();
        switch (this) {
            case GLOBAL:
                return GLOBAL.available ? Settings.Global.getString(resolver, name) : null;
            case SECURE:
                return Settings.Secure.getString(resolver, name);
            case SYSTEM:
                return Settings.System.getString(resolver, name);
            default:
                throw new IllegalArgumentException("Missing enum from switch:" + this);
        }
    }


    /**
     * True only when the table is available and the key's string value is non-null.
     */
    @SuppressLint("NewApi")
    public boolean hasValue(Context ctx, String name) {
        ContentResolver resolver = ctx.getContentResolver();
        switch (this) {
            case GLOBAL:
                return (GLOBAL.available && Settings.Global.getString(resolver, name) != null) ? true : false;
            case SECURE:
                return Settings.Secure.getString(resolver, name) != null ? true : false;
            case SYSTEM:
                return Settings.System.getString(resolver, name) != null ? true : false;
            default:
                throw new IllegalArgumentException("Missing enum from switch:" + this);
        }
    }

    /**
     * Matches namespace without regard to case. An unknown name throws instead of returning null.
     */
    public static SettingsTable fromName(String key) {
        for (SettingsTable item : values())
            if (logger.string.equalsIgnoreCase(item.namespace, key))
                return item;
        throw new IllegalArgumentException("Invalid device settings id:" + key);
    }

    @Override
    public String toString() {
        return "Setting{" +
            "id:'" + namespace + '\'' +
            ", contentUri:" + getContentUri() +
            '}';
    }
}
