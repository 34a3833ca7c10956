/*
 * Click handler that logs "perm_miss" and asks the tracker activity to request the CONTACTS
 * permission group through its static requestPermission helper.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class ContactsPermissionClick extends MuClickListener {

  final TalktimeActivity activity;


  public ContactsPermissionClick(final TalktimeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onMuClick(final View view) {
    activity.logAction("perm_miss");
    TalktimeActivity.requestPermission(activity, PermissionGroup.CONTACTS);
  }
}
