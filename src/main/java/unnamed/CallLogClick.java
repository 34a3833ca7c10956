/*
 * On click, logs the "call_log" action on the held activity, then shows the in_progress string as
 * a toast via the launch state's screen.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class CallLogClick extends MuClickListener {
   
  final TalktimeActivity activity;
  
  public CallLogClick(TalktimeActivity activity) {
		this.activity = activity;
  }
  
	@Override
	public void onMuClick(View v) {
    activity.logAction("call_log");
    TalktimeActivity.checkLaunchState().screen.showToast(R.string.in_progress);
	}
}
