/*
 * Turns seek bar positions into a data threshold in steps of 5. Dragging only updates the title
 * text; releasing the bar sends the value to the alert manager and logs it.
 */
package unnamed;

import android.os.Bundle;
import android.widget.SeekBar;

final class DataThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
    final GeneralSettingsFragment fragment;
    DataThresholdSeekListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 gives 5 and progress 9 gives 50, the values on the bar's end labels.
        int thresh = (progress * 5) + 5;
        fragment.showDataThreshold(thresh);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Ignore this callback
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int thresh = (seekBar.getProgress() * 5) + 5;
        // The stored id lets onMuResponse show the threshold the server returns.
        fragment.setThresholdReqId = GeneralSettingsFragment.mu.ui.alertManager.setDataThreshold(GeneralSettingsFragment.mu, fragment, thresh);

        Bundle actionInfo = new Bundle(1);
        actionInfo.putInt("value", thresh);
        fragment.logAction("seek", actionInfo);
    }
}
