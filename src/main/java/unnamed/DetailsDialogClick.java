/*
 * Click handler that builds an AccountDetailsDialog from a SIM serial and the plan and account
 * Json objects given at construction, and shows it through the activity's support fragment
 * manager.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

final class DetailsDialogClick extends MuClickListener {
  final String simSerial;
  final Json planJson;
  final Json accountJson;
  final BaseActivity activity;


  DetailsDialogClick(final String simSerial, final Json planJson, final Json accountJson,
      final BaseActivity activity) {
    this.simSerial = simSerial;
    this.planJson = planJson;
    this.accountJson = accountJson;
    this.activity = activity;
  }

  @Override
  public void onMuClick(final View view) {
    final AccountDetailsDialog accountDetailsDialog =
        AccountDetailsDialog.newInstance(simSerial, planJson, accountJson);
    // The tag is read from a string resource, as DataQuotaDialogClick does for its dialog.
    accountDetailsDialog.show(activity.getSupportFragmentManager(),
        AppContext.INSTANCE.screen.getString(R.string.dialog_account_details_tag));
  }
}
