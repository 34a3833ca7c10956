/*
 * Toggles a pack detail group on click: GONE becomes VISIBLE, and any other state, INVISIBLE
 * included, becomes GONE, with the arrow rotated and show or hide logged using the shared
 * parameters.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class PackDetailToggle extends MuClickListener {
   
  final TalktimeActivity activity;
  final ViewGroup group;
  final MuTextView toggleArrow;
  final Bundle logParams;
  
  public PackDetailToggle(TalktimeActivity activity, ViewGroup btnBox, MuTextView toggleArrow, Bundle logParams) {
    this.activity = activity;
    this.group = btnBox;
    this.toggleArrow = toggleArrow;
    this.logParams = logParams;
  }
  
	@Override
	public void onMuClick(View v) {
    if (group.getVisibility() == View.GONE) {
      
      group.setVisibility(View.VISIBLE);
      // The rotations are absolute, so repeated clicks alternate between two fixed angles rather
      // than adding up.
      toggleArrow.setRotation(-90);
      activity.logAction("shw_pk_dtl", logParams);
    } else {
      
      group.setVisibility(View.GONE);
      toggleArrow.setRotation(90);
      activity.logAction("hid_pk_dtl", logParams);
    }
	}
}
