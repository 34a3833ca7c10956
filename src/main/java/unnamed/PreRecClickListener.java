/*
 * Logs the tap and opens a USSD pull fragment for the owner's SIM and the account type named by
 * simType.
 */
package unnamed;

import android.view.View;

import java.util.List;

final class PreRecClickListener extends MuClickListener {

	final SimSettingsFragment owner;
	final String simType;
	final List list;

	PreRecClickListener(SimSettingsFragment owner, String simType, List list) {
		this.owner = owner;
		this.simType = simType;
		this.list = list;
	}

	@Override
	public void onMuClick(View view) {
		this.owner.logAction("pre_rec");
		AccountType accountType = AccountType.getType(this.simType);
		// Processing is automatic for a MAIN account or when the list has exactly one entry; a
		// non-MAIN type with a two-item list is not auto-processed.
		boolean autoProcess = accountType == AccountType.MAIN
				|| (this.list.size() == 1);
		UssdPullFragment fragment = UssdPullFragment.newInstance(
				this.owner.getAoiScreenName(), owner.simSerial, accountType,
				autoProcess, false);
		fragment.show(this.owner.getActivity().getSupportFragmentManager(),
				this.owner.getString(R.string.d_xss_pull_failed_dialog_title));
	}
}
