/*
 * On click, logs "rec" and starts recording through the holder's fragment with the holder's call
 * id, without dismissing the dialog.
 */
package unnamed;

import android.view.View;

final class RecordClickListener2 extends BaseClickListener {

  final DialogHolder holder;

  RecordClickListener2(DialogHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onMuClick(View view) {
    holder.fragment.logAction("rec");
    holder.fragment.startRecording(holder.callId);
  }
}
