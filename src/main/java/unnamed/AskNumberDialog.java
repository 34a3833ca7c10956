/*
 * Shows a dialog where the user types a mobile number, then carries that number into a listener
 * callback, a plan-details screen, or both. Each of the three factories packs its arguments into a
 * Bundle under the keys that onMuCreate reads back, so the keys must match on both sides.
 * onMuCreateDialog builds the view and attaches ConfirmNumberClickListener to the confirm button.
 * Server responses arrive in onMuResponse and are told apart by comparing their request code with
 * simUpdateRequest and opCirRequest. Only a successful operator/circle response dismisses the
 * dialog, calls the listener and opens plan details.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

/**
 * Dialog asking the user to enter and confirm a mobile number.
 */
public final class AskNumberDialog extends MuDialogFragment {

  static final MuEnvironment mu = MuEnvironment.get("AskNumberDialog");
  String simSerial;
  /**
   * Request codes compared in onMuResponse to tell which request a response belongs to.
   */
  int simUpdateRequest;
  int opCirRequest;
  private String operator;
  private String circle;
  NumberConfirmListener listener;
  boolean openPartner;
  /**
   * The number as entered; it is passed through PhoneContact.sanitizeNumber each time it is handed
   * on.
   */
  String number;
  /**
   * onMuCreate sets at most one of planId and plan, and planId wins when both arguments are
   * present.
   */
  private Json planId;
  private Json plan;
  private String invSource;
  private boolean pastRecharge;

  @Override
  public MuEnvironment getMu() {
    return mu;
  }

  /**
   * Factory for the plan-id flow; "openPartner" is not put, so onMuCreate falls back to its
   * default of true.
   */
  public static AskNumberDialog newInstance(String simSerial, Json planId, String operator, String circle, String invSource, boolean pastRecharge) {
    ParcelableJson parcelablePlanId = new ParcelableJson(planId);
    Bundle bundle = new Bundle();
    bundle.putString("simSerial", simSerial);
    bundle.putString("op", operator);
    bundle.putString("cr", circle);
    bundle.putParcelable("planId", parcelablePlanId);
    bundle.putBoolean("pastRecharge", pastRecharge);
    bundle.putString("invSource", invSource);

    AskNumberDialog askNumberDialog = new AskNumberDialog();
    askNumberDialog.setArguments(bundle);
    return askNumberDialog;
  }


  /**
   * Factory for the full-plan flow; with no "simSerial" key, simSerial is null after onMuCreate.
   */
  public static AskNumberDialog newInstance(Json plan, String operator, String circle, String invSource, boolean pastRecharge) {
    ParcelableJson parcelablePlan = new ParcelableJson(plan);
    Bundle bundle = new Bundle();
    bundle.putString("op", operator);
    bundle.putString("cr", circle);
    bundle.putParcelable("plan", parcelablePlan);
    bundle.putBoolean("pastRecharge", pastRecharge);
    bundle.putString("invSource", invSource);

    AskNumberDialog askNumberDialog = new AskNumberDialog();
    askNumberDialog.setArguments(bundle);
    return askNumberDialog;
  }

  /**
   * Factory for the listener flow; the listener is stored on the instance, not in the arguments
   * Bundle, and with no plan or planId, openPlanDetails does nothing.
   */
  public static AskNumberDialog newInstance(NumberConfirmListener listener, String simSerial,
                                                     String operator, String circle,
                                                     boolean openPartner) {
    Bundle bundle = new Bundle();
    bundle.putString("simSerial", simSerial);
    bundle.putString("op", operator);
    bundle.putString("cr", circle);
    bundle.putBoolean("openPartner", openPartner);
    AskNumberDialog askNumberDialog = new AskNumberDialog();
    askNumberDialog.listener = listener;
    askNumberDialog.setArguments(bundle);
    return askNumberDialog;
  }

  @Override
  public void onMuCreate(Bundle savedInstanceState) {
    super.onMuCreate(savedInstanceState);
    Bundle bundle = getArguments();
    simSerial = bundle.getString("simSerial", null);
    operator = bundle.getString("op");
    circle = bundle.getString("cr");
    // Defaults to true, so both plan factories, which never put this key, end up with openPartner
    // true.
    openPartner = bundle.getBoolean("openPartner", true);
    invSource = bundle.getString("invSource", null);
    pastRecharge = bundle.getBoolean("pastRecharge", false);
    // The following fields are set only for OpenPlanDetails flow
    ParcelableJson parcelablePlanId = bundle.getParcelable("planId");
    
    // "plan" is read only when "planId" is missing, which keeps the two plan fields exclusive.
    if (parcelablePlanId != null) {
      planId = parcelablePlanId.toJson();
    } else {
      ParcelableJson parcelablePlan = bundle.getParcelable("plan");

      if (parcelablePlan != null)
        plan = parcelablePlan.toJson();
    }
  }

  @Override
  public Dialog onMuCreateDialog(Dialog dialog, Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View promptView = inflater.inflate(R.layout.dialog_number_confirm, null);
    builder.setView(promptView);

    TextView title = (TextView) promptView.findViewById(R.id.title);
    TextView titleNoSim = (TextView) promptView.findViewById(R.id.title_not_detected);
    Button cancel = (Button) promptView.findViewById(R.id.cancel_button);
    Button confirm = (Button) promptView.findViewById(R.id.confirm_button);
    EditText input = (EditText) promptView.findViewById(R.id.edit_text);
    // Visibility is forced here whatever the layout declares, so the cancel button and the
    // not-detected title never show in this dialog.
    title.setVisibility(View.VISIBLE);
    titleNoSim.setVisibility(View.GONE);
    input.setVisibility(View.VISIBLE);
    confirm.setVisibility(View.VISIBLE);
    cancel.setVisibility(View.GONE);

    // A simSerial matching a SIM in the UI state gives a title naming the operator; any other
    // value gives the not-detected wording.
    if (mu.ui.uiState.findVaadukaSimBySerial(simSerial) != null) {
      title.setText(mu.app.getContext().getString(R.string.number_confirmation, Operator.getUiOperatorName(operator)));
    } else {
      title.setText(mu.app.getContext().getString(R.string.confirm_your_number_not_detected));
    }

    confirm.setText(mu.screen.getString(R.string.proceed));
    // The listener receives this fragment, the input and the button, so it can read the text and
    // report back to this dialog.
    confirm.setOnClickListener(new ConfirmNumberClickListener(AskNumberDialog.this, input, confirm));

    final AlertDialog alertDialog = builder.create();
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
    // The window width is computed from 90 and the activity's screen width, then written back
    // through setAttributes.
    lp.width = mu.screen.calculate(90, mu.screen.getScreenWidth(getActivity()));
    alertDialog.getWindow().setAttributes(lp);
    // A transparent window background leaves only the inflated layout's own background visible.
    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    return alertDialog;
  }

  @Override
  protected void onMuResponse(int requestCode, ResponseCode responseCode, Json responseJson, boolean isDialog) {

    // Any non-success code dismisses the dialog and returns before either request code is checked,
    // so neither the listener nor plan details is reached.
    if (responseCode != ResponseCode._SUCCESS_) {
      mu.screen.showToastIfDebug(getClass().getName() + " response code: " + responseCode);
      dismiss();
      return;
    }

    // A SIM update response is only logged; it neither dismisses the dialog nor opens anything.
    if (requestCode == simUpdateRequest) {
      mu.log.trace("Received response for Sim number update");
    } else if (requestCode == opCirRequest) {
      mu.log.trace("Received response for number Op Cir request");
      String responeOperator = responseJson.optString("op", null);
      String responseCircle = responseJson.optString("cir", null);
      // A mismatch only shows a toast and the flow goes on with this dialog's own values: an
      // operator of "A" with a response operator of "B" still opens plan details with "A".
      if (mu.string.notEquals(operator, responeOperator) || mu.string.notEquals(circle, responseCircle)) {
        mu.screen.showToast(R.string.op_cir_cant_be_changed);
      }
      // The dialog is dismissed before the listener and plan details run.
      dismiss();

      if (listener != null)
        listener.onNumberConfirm(PhoneContact.sanitizeNumber(number));

      openPlanDetails();
    }
  }

  /**
   * Tries planId first, then plan; when both are null, as in the listener flow, nothing opens.
   */
  final void openPlanDetails() {
    if (planId != null)
      RechargeUtils.openPlanDetails((BaseActivity) getActivity(), simSerial, planId, PhoneContact.sanitizeNumber(number), operator, circle, invSource, false, pastRecharge);
    else if (plan != null)
      RechargeUtils.openPlanDetails((BaseActivity) getActivity(), plan, PhoneContact.sanitizeNumber(number), operator, circle, invSource, false, pastRecharge);
  }

  @Override
  public String getAoiScreenName() {
    return "d_ask_num";
  }
}
