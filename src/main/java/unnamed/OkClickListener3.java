/*
 * On click, passes "ok" to the holder fragment's logAction, then dismisses that same fragment
 * afterwards.
 */
package unnamed;

import android.view.View;

final class OkClickListener3 extends MuClickListener {

  final RecordingResultLoader holder;

  OkClickListener3(RecordingResultLoader holder) {
    this.holder = holder;
  }

  @Override
  public void onMuClick(View view) {
    holder.fragment.logAction("ok");
    holder.fragment.dismiss();
  }
}
