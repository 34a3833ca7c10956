/*
 * Handles taps on the data threshold row: it logs the current threshold, flips the row's look and
 * asks the alert manager to save the new on/off state. The request ids it stores on the fragment
 * let onMuResponse show or hide the seek bar row once the server answers.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

final class DataThresholdToggleListener extends MuClickListener {
    final GeneralSettingsFragment dataThresholdToggleListener;
    final TextView optionView;
    DataThresholdToggleListener(GeneralSettingsFragment fragment, TextView optionView) {
        this.dataThresholdToggleListener = fragment;
        this.optionView = optionView;
    }

    @Override
    public void onMuClick(View view) {

        // Tag 1 means the row is off now, so this tap turns it on.
        boolean isToggleOn = ((Integer) optionView.getTag()) == 1;

        Bundle actionInfo = new Bundle(1);
        // The threshold is non-null here because the row exists only after refreshSettings has the
        // loaded value.
        actionInfo.putInt("value", dataThresholdToggleListener.dataThreshold);

        if (isToggleOn) {
            dataThresholdToggleListener.logAction("swt_on_data_thresh", actionInfo);
            dataThresholdToggleListener.updateRowState(view, true);
            dataThresholdToggleListener.thresholdOnReqId = GeneralSettingsFragment.mu.ui.alertManager.setUserPref(GeneralSettingsFragment.mu, dataThresholdToggleListener, "dataThreshold", true);

        } else {
            dataThresholdToggleListener.logAction( "swt_off_data_thresh", actionInfo);
            dataThresholdToggleListener.updateRowState(view, false);
            dataThresholdToggleListener.thresholdOffReqId = GeneralSettingsFragment.mu.ui.alertManager.setUserPref(GeneralSettingsFragment.mu, dataThresholdToggleListener, "dataThreshold", false);
        }
    }
}
