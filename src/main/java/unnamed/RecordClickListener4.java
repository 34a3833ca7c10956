/*
 * On click, passes "rec" to logAction, then shows recording mode for the holder's callId without
 * dismissing.
 */
package unnamed;

import android.view.View;

final class RecordClickListener4 extends MuClickListener {

  final RecordingResultLoader holder;

  RecordClickListener4(RecordingResultLoader holder) {
    this.holder = holder;
  }

  @Override
  public void onMuClick(View view) {
    holder.fragment.logAction("rec");
    holder.fragment.showRecordingMode(holder.callId);
  }
}
