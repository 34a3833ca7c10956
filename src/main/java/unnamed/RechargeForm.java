/*
 * Builds and drives a recharge card with mobile, operator, circle and amount fields, checked in
 * that order before plan details open. applyNumber must run first, because it inflates the card
 * and binds every view that later methods use. restoreState fills the JSON maps from code to name
 * for operators and circles, and the map of allowed circles per operator; validation and the
 * choice dialogs read these maps. A prefilled or picked number starts an operator-and-circle
 * lookup whose request id is stored on the host fragment. Clicks and text changes go to helper
 * listener objects that are built with this form.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RechargeForm {

    /**
     * One listener instance is shared by the plans info, operator, circle, plans link and recharge
     * views.
     */
    private MuClickListener clickListener;
    TextInputLayout mobileLayout;
    EditText mobileField, circleField;
    private EditText operatorField, amountField;
    private Button rechargeButton;
    private TextView plansLink;

    TextInputLayout operatorLayout, circleLayout, amountLayout;

    /**
     * operatorCode and circleCode are set by restoreState, validation and the recharge click.
     * mobileNumber is set only by a successful mobile check.
     */
    private String operatorCode, circleCode, mobileNumber;
    /**
     * Set only when the amount passes validation, and then handed to openPlanDetails.
     */
    private int rechargeAmount;
    /**
     * operators and circles map a code to its display name. validCircles maps an operator code to
     * a list of circle codes.
     */
    private Json operators, circles, validCircles;

    private View cardLayout;
    private Context context;
    final FamilyRechargeFragment host;
    /**
     * Reset to an empty string on each applyNumber. It holds the prefill exactly as passed in,
     * before the country code is stripped.
     */
    String lookupNumber;

    RechargeForm(FamilyRechargeFragment frag, Context context) {
        this.host = frag;
        this.clickListener = new RechargeFormClickListener(this);
        this.context = context;
    }

    void applyNumber(String preFillNumber) {

        lookupNumber = "";
        cardLayout = FamilyRechargeFragment.__.screen.getCardLayout(context, R.layout.card_family_recharge,
                                                                    FamilyRechargeFragment.__.screen.getString(R.string.quick_recharge));
        ((TextView) cardLayout.findViewById(R.id.plans_info)).setOnClickListener(this.clickListener);

        // Writes into a field on the host, so the host and this form share that container.
        host.extraContainer = cardLayout.findViewById(R.id.container_extra);

        mobileLayout = cardLayout.findViewById(R.id.layout_mobile);
        operatorLayout = cardLayout.findViewById(R.id.layout_operator);
        circleLayout = cardLayout.findViewById(R.id.layout_circle);
        amountLayout = cardLayout.findViewById(R.id.layout_amount);

        mobileField = cardLayout.findViewById(R.id.input_mobile);
        operatorField = cardLayout.findViewById(R.id.operator_textView);
        circleField = cardLayout.findViewById(R.id.circle_textView);
        amountField = cardLayout.findViewById(R.id.input_amount);

        plansLink = cardLayout.findViewById(R.id.plans_link);
        rechargeButton = cardLayout.findViewById(R.id.button_recharge);

        // hide browse contacts when there are reminders present
        if(host.rechargeReminders.size() > 0)
            host.extraContainer.setVisibility(View.GONE);

        // set limit on mobile and amount
        mobileField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        // The mobile field is capped at 10 characters and the amount at 4, so at most 9999 can be
        // typed.
        amountField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

        // listen for changes
        mobileField.addTextChangedListener(new FieldTextWatcher(this, mobileField));
        operatorField.addTextChangedListener(new FieldTextWatcher(this, operatorField));
        circleField.addTextChangedListener(new FieldTextWatcher(this, circleField));
        amountField.addTextChangedListener(new FieldTextWatcher(this, amountField));

        // clicks
        operatorField.setOnClickListener(this.clickListener);
        circleField.setOnClickListener(this.clickListener);
        plansLink.setOnClickListener(this.clickListener);
        rechargeButton.setOnClickListener(this.clickListener);

        // The prefill goes through onContactSelected, so it is stripped, shown and validated, and
        // it starts a lookup when valid.
        if (FamilyRechargeFragment.__.string.isNotBlank(preFillNumber)) {
            onContactSelected(preFillNumber);

            lookupNumber = preFillNumber;
        }

        // show contacts on touch
        mobileField.setOnTouchListener(new MobileFieldTouchListener(this));
    }

    final View getCardView() {
        return cardLayout;
    }

    private void showChoiceDialog(final TextView target, ArrayList<String> items, final boolean clearCircle) {

        // Sorts the caller's list in place, so choices appear in alphabetical order.
        Collections.sort(items);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(host.getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
        final AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity(), R.style.AppCompatAlertDialogStyle);

        DialogInterface.OnClickListener listener = new ChoiceDialogListener(this, adapter, target, clearCircle);

        // -1 means no item starts out selected.
        builder.setSingleChoiceItems(adapter, -1, listener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void handleClick(View view) {

        final Activity activity = host.getActivity();
        Bundle logger = new Bundle();
        BaseActivity baseActivity = (BaseActivity) activity;

        switch (view.getId()) {
            case R.id.button_recharge:

                // Without a connection the user gets a toast and no field is checked.
                if (!FamilyRechargeFragment.__.android.isInternetActive()) {
                    FamilyRechargeFragment.__.screen.showToast(host.getString(R.string.err_msg_no_internet));
                    return;
                }

                // The checks short-circuit, so only the first failing field gets an error and an
                // error key. A bad operator logs "err_op", and circle and amount are not checked.
                if (!validateMobile(logger) || !validateOperator(logger) ||
                    !validateCircle(logger) || !validateAmount(logger)) {
                    host.logAction("recharge", logger);
                    return;
                }

                FamilyRechargeFragment.__.log.error("Clicked");
                host.logAction("recharge");

                String mobile = mobileField.getText().toString(),
                        operator = operatorField.getText().toString(),
                        circle = circleField.getText().toString();

                // The codes are recomputed from the field text through the Operator and Circle
                // helpers, replacing the ones that validation set.
                operatorCode = Operator.getOperatorCode(operator);
                circleCode = Circle.getCircleCode(circle);

                RechargeUtils.openPlanDetails(baseActivity, rechargeAmount, mobile,
                                              operatorCode, circleCode, "qr",
                                              true, false);
                break;

            case R.id.plans_link:

                SuggestionCategory tag;
                String number = null;
                // A number is passed only when it is a valid Indian mobile, otherwise null. The
                // operator and circle names are null when their maps are empty or the code is
                // unknown.
                tag = SuggestionCategory.getTag("TOPUP");

                if (PhoneContact.isValidIndianMobile(mobileField.getText().toString()))
                    number = mobileField.getText().toString();

                host.logAction("all_plans");
                RechargeOtherDialog rechargeOtherDialog = RechargeOtherDialog.newInstance(tag, getOperatorName(operatorCode), getCircleName(circleCode), number);
                rechargeOtherDialog.show(host.getActivity().getSupportFragmentManager(), host.getString(R.string.all_plans));

                break;

            case R.id.plans_info:

                host.logAction("contact");
                // With contacts permission the picker opens and the extra container is shown
                // again. Without it, the rationale is requested instead.
                if (PermissionGroup.CONTACTS.hasPermission()) {
                    host.openContactPicker();
                    host.extraContainer.setVisibility(View.VISIBLE);
                    break;
                }
                host.requestPermissionRationale(PermissionGroup.CONTACTS);
                break;

            case R.id.circle_textView:

                // Requires a valid mobile and operator first, so operatorCode is set before the
                // allowed circles are looked up.
                if (validateMobile(logger) && validateOperator(logger)) {

                    ArrayList<String> circles = getCircleNamesFor(operatorCode);
                    showChoiceDialog(circleField, circles, false);
                    host.logAction("edt_cr");
                }
                break;

            case R.id.operator_textView:

                if (validateMobile(logger)) {
                    ArrayList<String> operators = getOperatorNames();
                    // Passes clearCircle as true, unlike the circle dialog.
                    showChoiceDialog(operatorField, operators, true);
                    host.logAction("edt_op");
                }
                break;
        }
    }

    /**
     * The logger may be null, as when onContactSelected calls this. On failure the field shows an
     * error and takes focus.
     */
    private boolean validateMobile(Bundle logger) {
        FamilyRechargeFragment.__.log.debug("validateMobileNumber");
        String num = mobileField.getText().toString();
        FamilyRechargeFragment.__.log.debug("number {}", num);
        if (PhoneContact.isValidIndianMobile(num)) {
            mobileNumber = num;
            return true;
        }

        if(logger!=null)
            logger.putString("error", "err_num");
        mobileLayout.setError(FamilyRechargeFragment.__.screen.getString(R.string.invalid_mobile));
        mobileField.requestFocus();
        return false;
    }

    private boolean validateOperator(Bundle logger) {
        String op = operatorField.getText().toString();
        // Looks the text up in reverse in the operators map, so only an exact name match gives a
        // code.
        String opCode = findOperatorKey(op);

        if (FamilyRechargeFragment.__.string.isNotBlank(opCode)) {
            operatorCode = opCode;
            return true;
        }

        logger.putString("error", "err_op");
        FamilyRechargeFragment.__.log.error("operator {}, op {}", op, opCode);
        operatorLayout.setError(FamilyRechargeFragment.__.screen.getString(R.string.invalid_operator));
        return false;
    }

    private boolean validateCircle(Bundle logger) {
        String cr = circleField.getText().toString();
        String crCode = findCircleKey(cr);

        if (FamilyRechargeFragment.__.string.isNotBlank(crCode)) {
            circleCode = crCode;
            return true;
        }

        logger.putString("error", "err_cr");
        FamilyRechargeFragment.__.log.error("circle {}, cr {}", cr, crCode);
        circleLayout.setError(FamilyRechargeFragment.__.screen.getString(R.string.invalid_circle));
        return false;
    }

    private boolean validateAmount(Bundle logger) {
        String amt = amountField.getText().toString();
        if (FamilyRechargeFragment.__.string.isNotBlank(amt)) {

            // The text is not blank at this point. "199" parses to 199 and is stored only if
            // RechargeUtils accepts it, and it is logged as "rc".
            int amount = Integer.parseInt(amt);
            if (RechargeUtils.validateRechargeAmount(amount)) {
                logger.putInt("rc", amount);
                rechargeAmount = amount;
                return true;
            }
        }

        logger.putString("error", "err_rc");
        amountLayout.setError(FamilyRechargeFragment.__.screen.getString(R.string.invalid_amount));
        amountField.requestFocus();
        return false;
    }

    void onContactSelected(String number) {
        FamilyRechargeFragment.__.log.debug("onContactSelected {}", number);
        // The country code is stripped before the number is shown. The lookup runs only when the
        // stripped number validates.
        number = PhoneContact.stripCountryCodeFromIndianMobile(number);
        mobileField.setText(number);

        // fetch opcr
        if (validateMobile((Bundle) null))
            fetchOpCrInfo(number);
    }

    void fetchOpCrInfo(String number) {
        host.opCrReqId = FamilyRechargeFragment.__.ui.umbrella.getOpCrInfo(FamilyRechargeFragment.__, host, number);
        // Clears any mobile error once the lookup request has been issued.
        mobileLayout.setError(null);
    }

    /**
     * Reads the current codes and the three lookup maps. The fields are filled with display names
     * only when a code is present.
     */
    void restoreState(Json json) {
        this.operatorCode = json.optString("currOp", null);
        this.circleCode = json.optString("currCr", null);
        this.operators = json.optNewJson("ops");
        this.circles = json.optNewJson("crs");
        this.validCircles = json.optNewJson("validCrs");

        FamilyRechargeFragment.__.log.trace("current op: {}, current cr: {}", operatorCode, circleCode);

        if (FamilyRechargeFragment.__.string.isNotBlank(operatorCode))
            operatorField.setText(getOperatorName(operatorCode));

        if (FamilyRechargeFragment.__.string.isNotBlank(circleCode))
            circleField.setText(getCircleName(circleCode));
    }

    /**
     * A linear scan that returns the first entry whose value equals the name, or null when none
     * does.
     */
    private String findOperatorKey(String name) {
        Set<Map.Entry<String, Object>> entries = operators.entrySet();
        for (Map.Entry entry : entries)
            if (FamilyRechargeFragment.__.string.equals(name, (String) entry.getValue()))
                return (String) entry.getKey();

        return null;
    }

    private String getOperatorName(String code) {
        // Returns null when the map is missing or empty, and also when the code is absent.
        if (operators == null || operators.size() == 0)
            return null;

        return operators.optString(code, null);
    }

    private String findCircleKey(String name) {
        Set<Map.Entry<String, Object>> entries = circles.entrySet();
        for (Map.Entry entry : entries)
            if (FamilyRechargeFragment.__.string.equals(name, (String) entry.getValue()))
                return (String) entry.getKey();

        return null;
    }

    private String getCircleName(String code) {
        if (circles == null || circles.size() == 0)
            return null;

        return circles.optString(code, null);
    }

    private ArrayList<String> getOperatorNames() {
        ArrayList<String> availableOps = new ArrayList<>();
        if(operators == null)
            return availableOps;

        // The names come out in the map's key order. showChoiceDialog sorts them later.
        Set<String> opKeys = (Set<String>) operators.keySet();

        for (String key : opKeys)
            availableOps.add((String) operators.get(key));

        return availableOps;
    }

    private ArrayList<String> getCircleNamesFor(String opCode) {
        // Turns the allowed circle codes for the operator into names. A code missing from circles
        // adds a null name.
        List<String> ops = validCircles.optList(opCode);
        ArrayList<String> availableCircles = new ArrayList<>(30);

        for (String code : ops) {
            availableCircles.add(getCircleName(code));
        }

        return availableCircles;
    }
}
