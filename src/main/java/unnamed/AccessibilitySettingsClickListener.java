/*
 * Handles a click by passing "on_rec" to the holder fragment's logAction, dismissing that
 * fragment, then opening the system accessibility settings screen through LOG's navigator and
 * showing a toast.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;

final class AccessibilitySettingsClickListener extends MuClickListener {

  final RecordingResultLoader holder;

  AccessibilitySettingsClickListener(RecordingResultLoader holder) {
    this.holder = holder;
  }

  @Override
  public void onMuClick(View v) {

    holder.fragment.logAction("on_rec");
    holder.fragment.dismiss();

    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
    // The host activity is cast to BaseActivity, so any other activity type throws here.
    RecordingResultLoader.LOG.ui.navigator.invokeActivity((BaseActivity) holder.fragment.getActivity(), intent);
    RecordingResultLoader.LOG.screen.showToast(R.string.settings_accessibility_msg);
  }
}
