/*
 * Positive-button listener for a permission rationale dialog: it logs the "pos" choice and asks
 * the system for every permission in the group.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class RationalePositiveClick implements DialogInterface.OnClickListener {

  final TalktimeActivity activity;
  final Bundle extras;
  final PermissionGroup permission;


  public RationalePositiveClick(final TalktimeActivity activity, final Bundle extras,
      final PermissionGroup permission) {
    this.activity = activity;
    this.extras = extras;
    this.permission = permission;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    activity.logAction("d_rationale", null, "pos", extras);
    // The group's reqCode comes back as the request code in the activity's permission-result
    // callback.
    ActivityCompat.requestPermissions(activity, permission.groupPermissions, permission.reqCode);
  }
}
