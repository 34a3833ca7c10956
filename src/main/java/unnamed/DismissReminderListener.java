/*
 * Click handler that asks the owning fragment to dismiss the reminder whose key it was given at
 * construction.
 */
package unnamed;

import android.view.View;

final class DismissReminderListener extends MuClickListener {
    final String reminderPk;
    final FamilyRechargeFragment fragment;

    DismissReminderListener(FamilyRechargeFragment mFamilyRechargeFragment, String reminderPk) {
        super();
        this.fragment = mFamilyRechargeFragment;
        this.reminderPk = reminderPk;
    }

    @Override
    public void onMuClick(View view) {
        fragment.dismissReminder(reminderPk);
    }
}
