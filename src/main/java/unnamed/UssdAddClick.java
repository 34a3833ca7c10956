/*
 * Save handler for a dialog where the user types a USSD code for a postpaid entry. Text matching
 * PhoneContact.USSD_NUMBER is registered through ussdManager, the request id is kept on the
 * activity, the save is logged with the entry type and the dialog closes; any other text shows a
 * failure toast and keeps the dialog open.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class UssdAddClick extends MuClickListener {

  final TalktimeActivity activity;
  final View view;
  final String simSerial;
  final String type;
  final Dialog dialog;


  public UssdAddClick(final TalktimeActivity activity, final View view, final String simSerial,
      final String type, final Dialog dialog) {
    this.activity = activity;
    this.view = view;
    this.simSerial = simSerial;
    this.type = type;
    this.dialog = dialog;
  }

  @Override
  public void onMuClick(final View v) {
    // The text field is looked up in the view given at construction; the clicked view v is not
    // used.
    final EditText editText = (EditText) this.view.findViewById(R.id.et_ussd);
    final String enteredValue = editText.getText().toString();
    if (!PhoneContact.USSD_NUMBER.matcher(enteredValue).matches()) {
      TalktimeActivity.checkLaunchState().screen.showToast(R.string.ussd_request_failed);
    } else {
      // Two serials go in: the activity's current one, read at click time, and the one captured
      // when the listener was built.
      final int reqId = TalktimeActivity.checkLaunchState().ui.ussdManager.addUserPostPaidEntry(
          TalktimeActivity.checkLaunchState(), activity, TalktimeActivity.getSimSerial(activity),
          simSerial, enteredValue);
      TalktimeActivity.setPostpaidEntryReqId(activity, reqId);
      final Bundle bundle = new Bundle(1);
      bundle.putString("type", type);
      activity.logAction("d_post_rec_save", bundle);
      dialog.dismiss();
    }
  }
}
