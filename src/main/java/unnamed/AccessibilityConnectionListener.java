/*
 * Listens on the shared event bus for accessibility connection events for the error activity.
 * After subscribeToEvents, an event whose "connected" flag is true ends the subscription. The
 * activity is then told to relaunch and then to advance.
 */
package unnamed;

import in.zalridor.bi.ui.screen.error.AccErrorActivity;
import in.zalridor.mu.ds.Json;

public final class AccessibilityConnectionListener {

    final AccErrorActivity activity;

    private AccessibilityConnectionListener(AccErrorActivity activity) {
        this.activity = activity;
    }

    // called from the activity; the second argument is unused
    public AccessibilityConnectionListener(AccErrorActivity activity, AccErrorOkClickListener unused) {
        this(activity);
    }

    void subscribeToEvents() {
        AccErrorActivity.checkLaunchState().eventBus.subscribe(this, "Accessibility.People.EventId");
    }


    private void onEvent(String eventId, Json event) {
        try {
            AccErrorActivity.checkLaunchState().log.trace("onEvent {} {}", eventId, event);

            // A missing "connected" key counts as false, so the listener stays subscribed until an
            // event reports true.
            boolean isConnected = event.optBoolean("connected", false);
            if(isConnected) {
                // unsubscribe from events
                AccErrorActivity.checkLaunchState().eventBus.unsubscribe(this, "Accessibility.People.EventId");

                AccErrorActivity.triggerRelaunch(this.activity);

                AccErrorActivity.triggerAdvance(this.activity);
            }

        } catch(Exception e) {
            // Any exception from logging, reading the event or the triggers is passed to codeBug
            // instead of being thrown back to the event bus.
            AccErrorActivity.checkLaunchState().codeBug(e);
        }
    }
}
