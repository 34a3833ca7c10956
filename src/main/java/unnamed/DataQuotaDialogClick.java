/*
 * Click handler that opens a PostpaidDataQuotaDialog for one SIM serial and account key, shown
 * through the activity's support fragment manager.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.base.BaseActivity;

final class DataQuotaDialogClick extends MuClickListener {
  final String simSerial;
  final String accountKey;
  final BaseActivity activity;


  DataQuotaDialogClick(final String simSerial, final String accountKey,
      final BaseActivity activity) {
    this.simSerial = simSerial;
    this.accountKey = accountKey;
    this.activity = activity;
  }

  @Override
  public void onMuClick(final View view) {
    final PostpaidDataQuotaDialog postpaidDataQuotaDialog =
        PostpaidDataQuotaDialog.newInstance(simSerial, accountKey);
    // The tag comes from a string resource, so the shown fragment can be looked up by that tag in
    // the same manager.
    postpaidDataQuotaDialog.show(activity.getSupportFragmentManager(),
        AppContext.INSTANCE.screen.getString(R.string.dialog_postpaid_data_quota_tag));
  }
}
