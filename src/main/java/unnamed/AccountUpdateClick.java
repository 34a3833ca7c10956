/*
 * Handles a click on an account's update control by logging an "upd_val" action with a name
 * derived from the account key, storing that key on the activity and then opening the activity's
 * date picker.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class AccountUpdateClick extends MuClickListener {

  final TalktimeActivity activity;
  final String accountKey;


  public AccountUpdateClick(final TalktimeActivity activity, final String accountKey) {
    this.activity = activity;
    this.accountKey = accountKey;
  }

  @Override
  public void onMuClick(final View view) {
    // Capacity of one matches the single "acc_key" entry put below.
    final Bundle bundle = new Bundle(1);
    bundle.putString("acc_key", SimCallUtils.getAoiName(accountKey));
    activity.logAction("upd_val", bundle);
    // onDateSet writes the expiry to the activity's accountKey, so it must be this account's.
    TalktimeActivity.setAccountKey(activity, accountKey);
    TalktimeActivity.showDatePicker(activity);
  }
}
