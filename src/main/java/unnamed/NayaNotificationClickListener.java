/*
 * On click, asks globalUtils to request the naya notification for this activity. It extends
 * MuClickListener, so the work sits in onMuClick.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class NayaNotificationClickListener extends MuClickListener {

  final TestActivity activity;

  public NayaNotificationClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onMuClick(View view) {
    TestActivity.checkLaunchState().ui.globalUtils.requestNayaNotification(TestActivity.checkLaunchState(),activity);
  }
}
