/*
 * On click, passes "cancel" to the holder fragment's logAction, then dismisses that same fragment.
 */
package unnamed;

import android.view.View;

final class CancelClickListener4 extends MuClickListener {

  final RecordingResultLoader holder;

  CancelClickListener4(RecordingResultLoader holder) {
    this.holder = holder;
  }

  @Override
  public void onMuClick(View view) {
    holder.fragment.logAction("cancel");
    holder.fragment.dismiss();
  }
}
