/*
 * On click, logs "upd_val" with the given parameters, then opens the date picker through the
 * static TalktimeActivity.showDatePicker, passing the held activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class RefreshValueClick extends MuClickListener {
   
  final TalktimeActivity activity;
  final Bundle logParams;
  
  public RefreshValueClick(TalktimeActivity activity, Bundle logParams) {
   
    this.activity = activity;
    this.logParams = logParams;
  }
	
	@Override
	public void onMuClick(View v) {
    activity.logAction("upd_val", logParams);
    TalktimeActivity.showDatePicker(activity);
	}
}
