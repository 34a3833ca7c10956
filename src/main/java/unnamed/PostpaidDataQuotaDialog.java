/*
 * Dialog fragment where the user enters a postpaid data quota as a number and a unit. newInstance
 * puts the SIM serial and account key into the fragment arguments, onMuCreate reads them back, and
 * onMuCreateView inflates the layout and wires the submit button to DataQuotaSubmitClick. That
 * handler calls setDataPackSize, which converts the entry to bytes and saves it through vaaduka.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * The dialog created from user's POV to set their Postpaid data quota details.
 */
public final class PostpaidDataQuotaDialog extends MuDialogFragment {

  static final MuEnvironment log = MuEnvironment.get("PostpaidDataQuotaDialog");

  private String simSerial;
  private String accountKey;

  @Override
  public final MuEnvironment getMu() {
    return log;
  }

  public static PostpaidDataQuotaDialog newInstance(final String simSerial,
      final String accountKey) {
    // Fragment arguments are kept when the system recreates the fragment, unlike plain fields; the
    // keys here must match those read in onMuCreate.
    final Bundle args = new Bundle(2);
    args.putString("simSerial", simSerial);
    args.putString("accountKey", accountKey);
    final PostpaidDataQuotaDialog dialog = new PostpaidDataQuotaDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public final void onMuCreate(final Bundle savedInstanceState) {
    super.onMuCreate(savedInstanceState);
    final Bundle args = getArguments();
    simSerial = args.getString("simSerial");
    accountKey = args.getString("accountKey");
  }

  @Override
  public final View onMuCreateView(final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedState) {
    final View view = inflater.inflate(R.layout.dialog_postpaid_data_quota, container, false);
    initViews(view);
    return view;
  }

  private void initViews(final View view) {
    // MB is listed first, so selection 0 makes it the default; DataQuotaSubmitClick sends the
    // selected tag back, and DataUnit.get maps it to a unit.
    final String[] items = {DataUnit.MB.tag, DataUnit.GB.tag};
    final ArrayAdapter<String> arrayAdapter =
        new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, items);
    final Spinner spinner = (Spinner) view.findViewById(R.id.sp_unit);
    spinner.setAdapter(arrayAdapter);
    spinner.setSelection(0);
    final EditText editText = (EditText) view.findViewById(R.id.et_size);
    final View button = view.findViewById(R.id.btn_submit);
    button.setOnClickListener(new DataQuotaSubmitClick(this, editText, spinner));
  }

  final void setDataPackSize(final String editTextValue, final String spinnerValue) {
    final Double size = Double.valueOf(editTextValue);
    final DataUnit unit = DataUnit.get(spinnerValue);
    // The product is cast to long, dropping any fraction: 1.5 with a unit of 3 bytes gives 4.5,
    // stored as 4.
    final double sizeInBytes = size * unit.sizeInBytes;
    log.ui.vaaduka.setDataAccountPackSize(log, this, simSerial, accountKey, (long) sizeInBytes);
  }

  @Override
  public final String getAoiScreenName() {
    return "d_post_bill_quota";
  }

  @Override
  public final int dialogDimension() {
    return 3;
  }
}
