/*
 * When the switch is turned on, logs "data_permit" and opens the usage-access settings.
 */
package unnamed;

import android.widget.CompoundButton;

final class PermitSwitchListener implements CompoundButton.OnCheckedChangeListener {

    SimDetailFragment fragment;

    PermitSwitchListener(SimDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Turning the switch off neither logs nor changes anything.
        if(isChecked) {
            fragment.logAction("data_permit");
            fragment.openUsageAccessSettings();
        }
    }
}
