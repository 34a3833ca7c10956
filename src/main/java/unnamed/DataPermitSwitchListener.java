/*
 * Switch listener that acts only when the switch is turned on: it logs "data_permit" and opens
 * usage access settings. Turning it off does nothing.
 */
package unnamed;

import android.widget.CompoundButton;

final class DataPermitSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final JioSimFragment owner;

    DataPermitSwitchListener(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            owner.logAction("data_permit");
            owner.openUsageAccessSettings();
        }
    }
}
