/*
 * Handles a tap on a sub-account row. It logs the selection under an aoi key, fills the message
 * field, stores the chosen entry on the loader and moves the host to recording or playback.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import in.zalridor.mu.ds.Json;

final class SubtypeItemClick extends MuClickListener {

    final ConfirmSubtypeLoader loader;
    final String subtypeValue;
    final EditText input;
    final String displayText;
    final Json entry;


    SubtypeItemClick(ConfirmSubtypeLoader loader, String subtypeValue, EditText input, String displayText, Json entry) {
        this.loader = loader;
        this.subtypeValue = subtypeValue;
        this.input = input;
        this.displayText = displayText;
        this.entry = entry;
    }

    @Override
    public void onMuClick(View v) {

        Bundle bundle = new Bundle();
        bundle.putString("subtype", loader.buildAoiKey(loader.type, subtypeValue));
        loader.host.logAction("sel_subtype", bundle);

        // addRow passes the row's number as displayText, so the field shows that number, or is
        // left empty when the number is blank.
        String recMessage = (ConfirmSubtypeLoader.log.string.isNotBlank(displayText) ? displayText : "");
        input.setText(recMessage);

        loader.selectedSubtype = entry;
        // The field is editable only for the header row, whose entry is null; a null
        // selectedSubtype later makes the submit click record instead of play back.
        input.setEnabled(entry == null);

        if (entry == null)
            loader.host.showRecordingMode(null);
        else
            loader.host.confirmPlayback(entry);
    }
}
