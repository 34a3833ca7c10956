/*
 * On click, logs the press, calls a method on the activity, then asks globalUtils to reset the app
 * with this activity. The reset is the last of the three steps.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.TestActivity;

public final class ResetAppClickListener implements View.OnClickListener {

  final TestActivity activity;

  public ResetAppClickListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
      TestActivity.checkLaunchState().log.info("custom2 button clicked");
      activity.razorPayMethod();
       TestActivity.checkLaunchState().ui.globalUtils.resetApp(TestActivity.checkLaunchState(), activity);
  }
}
