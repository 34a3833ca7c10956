/*
 * Handles the submit button on the sub-account screen, choosing between recording and playback by
 * whether a tapped row has set the loader's selectedSubtype.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import java.util.Collections;

final class ConfirmSubtypeSubmitClick extends MuClickListener {

    final ConfirmSubtypeLoader loader;
    final EditText recMessageEdit;


    ConfirmSubtypeSubmitClick(ConfirmSubtypeLoader loader, EditText recMessageEdit) {
        this.loader = loader;
        this.recMessageEdit = recMessageEdit;
    }

    @Override
    public void onMuClick(View v) {

        // With nothing selected, the typed message text is recorded; once a row has supplied an
        // entry, that entry is played back with an empty list.
        if (loader.selectedSubtype == null) {

            loader.host.logAction("rec");
            loader.host.requestRecording(loader.number, loader.type,String.valueOf(recMessageEdit.getText()));
        } else {

            loader.host.logAction("dial");
            loader.host.startPlaybackMode(loader.number, loader.type, Collections.emptyList(), loader.selectedSubtype);
        }
    }
}
