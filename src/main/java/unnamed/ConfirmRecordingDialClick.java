/*
 * Handles the record button on the recording confirmation screen: it logs a "dial" action, then
 * asks the host to record using the loader's number, account type and message.
 */
package unnamed;

import android.view.View;

final class ConfirmRecordingDialClick extends MuClickListener {

    final ConfirmRecordingLoader loader;


    ConfirmRecordingDialClick(ConfirmRecordingLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onMuClick(View v) {

        loader.host.logAction("dial");

        String ussdText = loader.message;
        String operatorCode = loader.number;

        loader.host.requestRecording(operatorCode, loader.type, ussdText);
    }
}
