/*
 * Wraps FirebaseAnalytics as a lazily created singleton that validates events before sending them.
 * logEvent rejects blank names and names over 32 characters, stamps event_time, strips entries
 * that break length limits, then logs and forwards the event. sanitizeBundle removes any entry
 * whose key is over 24 characters or whose String value is over 36, and reports each one through
 * dataBug. The truncate helpers are used only as length tests: their output is compared with their
 * input.
 */
package unnamed;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public final class FirebaseEventLogger {

    private static FirebaseEventLogger instance;

    private static final MuEnvironment logger = MuEnvironment.get("AdMuAnalytics");

    private FirebaseAnalytics firebase;

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static FirebaseEventLogger getDefault(MuEnvironment context) {

        if (instance == null)
            instance = new FirebaseEventLogger(context);

        return instance;
    }

    private FirebaseEventLogger(MuEnvironment context) {
        firebase = FirebaseAnalytics.getInstance(context.app.getContext());
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle bundleInput) {

        // A 32-character name passes; a 33-character one is rejected.
        if (logger.string.isBlank(eventName) || eventName.length() > 32) {
            logger.log.error("Firebase eventName > 32 characters, exiting...");
            return;
        }

        // A caller's bundle is modified in place, gaining event_time and possibly losing entries.
        Bundle bundle = bundleInput == null ? new Bundle() : bundleInput;
        // Added before sanitizing; as a long it is checked only by its 10-character key, which
        // passes.
        bundle.putLong("event_time", logger.date.getTime());

        sanitizeBundle(bundle);

        logger.log.info("Firebase event {} {}", eventName, bundle);
        firebase.logEvent(eventName, bundle);
    }

    /*
    * Drops Bundle entries whose key or string value exceeds Firebase limits.
    */
    private void sanitizeBundle(Bundle bundle) {

        // iterate over a copy, entries are removed from the bundle inside the loop
        for (String key : new ArrayList<>(bundle.keySet())) {

            Object obj = bundle.get(key);

            // Differs only for keys over 24 characters, e.g. a 30-character key, and such entries
            // are removed rather than shortened.
            boolean truncateKey = logger.string.notEquals(key, truncateKey(key));

            // Non-String values are never dropped for their length.
            boolean truncateValue = obj instanceof String
                    && logger.string.notEquals((String) obj, truncateValue((String) obj));

            if (truncateKey || truncateValue) {
                // When both key and value overflow, the report names the key.
                logger.dataBug("ANALYTICS_BUNDLE_VALIDATION", truncateKey ? "KEY" : "VALUE", truncateKey ? key : (String) obj);
                bundle.remove(key);
            }
        }
    }

    private String truncateKey(String key) {

        // Blank or null keys pass through unchanged.
        if ((!logger.string.isBlank(key)) && key.length() > 24) {
            logger.log.warn("FireBase Key is greater than 24 Characters...");
            return key.substring(0, 24);
        } else
            return key;
    }

    private String truncateValue(String value) {

        if ((!logger.string.isBlank(value)) && value.length() > 36) {
            logger.log.warn("FireBase String Value is greater than 36 Characters...");
            return value.substring(0, 36);
        } else
            return value;
    }
}
