/*
 * Opens the system accessibility settings, then shows an overlay activity on top after a short
 * delay, and listens on the event bus for a report of whether accessibility got connected. The
 * constructor subscribes at once, so each helper instance receives the event. onEvent calls the
 * callback only when the payload says connected, and it unsubscribes after the first matching
 * event either way.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.mu.ds.Json;

public final class AccessibilityHelper {

    private static final MuEnvironment LOG = MuEnvironment.get("AccessibilityHelper");
    private AccessibilityEnabledCallback callback;

    public AccessibilityHelper(AccessibilityEnabledCallback callback) {
        this.callback = callback;
        LOG.eventBus.subscribe(this, "Accessibility.People.EventId");
    }

    public void invokeAccessibilitySettings(Context context) {

        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        // Contexts that are not BasicBaseActivity get NEW_TASK, which Android needs to start an
        // activity from a non-activity context, plus CLEAR_TASK.
        if (!(context instanceof BasicBaseActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The overlay launch in AccessibilityOpenRunnable is posted 300 ms after the settings
        // intent, so it is started after the settings screen.
        new Handler().postDelayed(new AccessibilityOpenRunnable(this, context), 300L);
    }

    // Delivered by the event bus for the subscribed event id.
    private final void onEvent(String eventId, Json data) {
        if (LOG.string.equals(eventId, "Accessibility.People.EventId")) {

            // A missing "connected" key counts as false.
            boolean isAccessibleEnabled = data.optBoolean("connected", false);

            if (isAccessibleEnabled) {
                callback.onAccessibilityEnabled();
            }

            LOG.eventBus.unsubscribe(this, "Accessibility.People.EventId");
        }
    }

}
