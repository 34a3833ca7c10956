/*
 * Waits for an event bus message saying accessibility is connected, then ends setup feedback on a
 * SetupActivity. register subscribes this object to the event id. When onEvent gets data whose
 * connected flag is true, it unsubscribes, cancels the activity's toast if there is one, and
 * launches the main activity, but only when the current fragment tag is AccessFragment.
 */
package unnamed;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;
import in.zalridor.mu.ds.Json;

public final class AccessibilityConnectionListener2 {

    final SetupActivity activity;

    private AccessibilityConnectionListener2(SetupActivity activity) {
        this.activity = activity;
    }

    // Accessor constructor; the second argument is not used
    public AccessibilityConnectionListener2(SetupActivity activity, OpenOverlayRunnable marker) {
        this(activity);
    }

    public void register() {
        SetupActivity.getMuInstance().eventBus.subscribe(this, "Accessibility.People.EventId");
    }

    private void onEvent(String eventPattern, Json data) {

        try {
            SetupActivity.getMuInstance().log.trace("onEvent {} {}", eventPattern, data);
            // A missing connected key counts as false, so the object stays subscribed and waits
            // for a later event.
            boolean connected = data.optBoolean("connected", false);
            if (connected) {
                SetupActivity.getMuInstance().eventBus.unsubscribe(this, "Accessibility.People.EventId");

                if (SetupActivity.getSuchnaToast(activity) != null) {
                    SetupActivity.getSuchnaToast(activity).cancel();
                }
                if (SetupActivity.getMuInstance().string.equals(SetupActivity.getCurrentFragmentTag(activity), "AccessFragment")) {
                    activity.launchMainActivity();
                }
            }
        } catch (Exception e) {
            // Any exception in handling is passed to codeBug instead of leaving this method.
            SetupActivity.getMuInstance().codeBug(e);
        }
    }
}
