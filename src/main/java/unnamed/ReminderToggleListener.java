/*
 * Expands or collapses a recharge entry on tap by flipping the isExpanded tag on the tapped view
 * and showing or hiding the divider of the stored row layout.
 */
package unnamed;

import android.view.View;

final class ReminderToggleListener extends MuClickListener {

    final FamilyRechargeFragment fragment;

    ReminderToggleListener(FamilyRechargeFragment mFamilyRechargeFragment) {
        super();
        this.fragment = mFamilyRechargeFragment;
    }

    @Override
    public void onMuClick(View view) {

        fragment.logAction("rch_entry");

        boolean isExpanded = (boolean) view.getTag(R.id.isExpanded);
        View rechargeLayout = (View) view.getTag(R.id.rechargeLayout);

        // Starting from false, a tap stores true and shows the divider, and the next tap hides it
        // again.
        view.setTag(R.id.isExpanded, !isExpanded);
        rechargeLayout.findViewById(R.id.divider).setVisibility(isExpanded ? View.GONE : View.VISIBLE);
    }
}
