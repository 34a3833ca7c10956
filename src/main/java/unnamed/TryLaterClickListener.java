/*
 * On click, passes "try_later" to the holder fragment's logAction, then dismisses that same
 * fragment.
 */
package unnamed;

import android.view.View;

final class TryLaterClickListener extends MuClickListener {

  final RecordingResultLoader holder;

  TryLaterClickListener(RecordingResultLoader holder) {
    this.holder = holder;
  }

  @Override
  public void onMuClick(View view) {
    holder.fragment.logAction("try_later");
    holder.fragment.dismiss();
  }
}
