/*
 * OK handler on the recording success screen. It logs "ok" on the loader's fragment and dismisses
 * it.
 */
package unnamed;

import android.view.View;

final class ResultOkClickListener extends MuClickListener {

    final RecordingResultLoader resultLoader;

    ResultOkClickListener(RecordingResultLoader holder) {
        this.resultLoader = holder;
    }


    @Override
    public void onMuClick(View v) {
        resultLoader.fragment.logAction("ok");
        resultLoader.fragment.dismiss();
    }

    ;
}
