/*
 * Lets the user pick an operator and circle for another SIM before a recharge. onMuCreate reads
 * the plan and optional presets from the arguments and requests operator and circle data.
 * onMuResponse stores that data and calls bindViews, which wires the views to listener classes
 * that call back into showPickerDialog, getOperatorList and getCirclesForOperator. A failed
 * response dismisses the dialog. A dismissal without OtherSimOkListener having reset resultCode
 * sends onMuActivityResult(100, 0, null) to the activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class RechargeOtherDialog extends MuDialogFragment {

    static final MuEnvironment log = MuEnvironment.get("RechargeOtherDialog");

    // stays 100 unless a recharge was started, reported to the activity on dismiss
    int resultCode = 100;
    /**
     * Operator and circle texts, shared with the listeners, which read the chosen names back from
     * them.
     */
    TextView operatorView;
    TextView circleView;

    /**
     * Passed to the recharge screen by OtherSimOkListener when not blank.
     */
    String presetNumber;

    private String presetOperator;
    private String presetCircle;
    /**
     * Plan category; its name goes into the arguments and into the recharge intent as planTag.
     */
    SuggestionCategory plan;
    /**
     * Holds the circle row view, which bindViews sets disabled.
     */
    View submitButton;

    /**
     * Id of the getOpCrs request, compared in onMuResponse.
     */
    private int crsRequestId;
    /**
     * ops maps keys to operator names; validCrs maps operator codes to lists of circle codes.
     */
    private Json opsJson;
    private Json crsJson;


    @Override
    public MuEnvironment getMu() {
        return log;
    }

    public static RechargeOtherDialog newInstance(SuggestionCategory plan) {
        Bundle arg = new Bundle(1);
        arg.putString("planTag", plan.name);
        RechargeOtherDialog dialog = new RechargeOtherDialog();
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * The presets are kept in the arguments bundle and read back in onMuCreate.
     */
    public static RechargeOtherDialog newInstance(SuggestionCategory plan, String op, String cr, String
            num) {
        // Bundle(1) is only a capacity hint; all four entries still fit.
        Bundle arg = new Bundle(1);
        arg.putString("planTag", plan.name);
        RechargeOtherDialog dialog = new RechargeOtherDialog();
        arg.putString("presetOperator", op);
        arg.putString("presetCircle", cr);
        arg.putString("presetNumber", num);
        dialog.setArguments(arg);
        return dialog;
    }


    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        super.onMuCreate(savedInstanceState);
        // Restoring works only if plan.name equals a constant's name, since valueOf looks
        // constants up by name.
        plan = SuggestionCategory.valueOf(getArguments().getString("planTag"));
        presetOperator = getArguments().getString("presetOperator");
        presetCircle = getArguments().getString("presetCircle");
        presetNumber = getArguments().getString("presetNumber");
        // Views are bound only once this request answers, in onMuResponse.
        crsRequestId = log.ui.rechargeMonitor.getOpCrs(log, this);
    }

    @Override
    protected void onMuResponse(int requestId, ResponseCode status, Json data, boolean isDialog) {
        // Any failure dismisses the dialog, and with resultCode still 100 the activity gets the
        // cancel result.
        if (status != ResponseCode._SUCCESS_) {
            dismiss();
            return;
        }

        if (requestId == crsRequestId) {
            opsJson = data.optNewJson("ops");
            crsJson = data.optNewJson("validCrs");
        }
        // bindViews runs for every successful response, including one with another request id.
        bindViews();
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.dialog_recharge_other, container, false);
    }

    /**
     * Does nothing before the view exists. It shows the presets, or select prompts when they are
     * blank, and attaches the listeners; OtherSimOkListener later turns these texts back into
     * codes.
     */
    private void bindViews() {
        View view = getView();
        if (view == null)
            return;
        operatorView = (TextView) view.findViewById(R.id.other_operator);
        circleView = (TextView) view.findViewById(R.id.other_circle);

        TextView defaultCircle = circleView;
        String circleName = log.string.isBlank(presetCircle) ? getString(R.string.select_circle) : presetCircle;
        defaultCircle.setText(circleName);

        // The same local now refers to the operator view.
        defaultCircle = operatorView;
        String operatorName = log.string.isBlank(presetOperator) ? getString(R.string.select_operator) :
                presetOperator;
        defaultCircle.setText(operatorName);

        View operatorLayout = view.findViewById(R.id.other_operator_layout);
        submitButton = view.findViewById(R.id.other_circle_layout);
        submitButton.setEnabled(false);
        TextView okButton = (TextView) view.findViewById(R.id.other_ok);
        TextView cancelButton = (TextView) view.findViewById(R.id.other_cancel);

        operatorLayout.setOnClickListener(new ShowOperatorListener(this));
        submitButton.setOnClickListener(new ShowCircleListener(this));
        bindCancelListener(cancelButton);
        bindOperatorPicker(okButton);
    }

    private void bindOperatorPicker(TextView okButton) {
        okButton.setOnClickListener(new OtherSimOkListener(this));
    }

    private void bindCancelListener(TextView listener) {
        listener.setOnClickListener(new OtherSimCancelListener(this));
    }

    /**
     * Sorts options in place, shows them as a single-choice list with nothing preselected, and
     * leaves the choice for targetView to OperatorItemClickListener. The height, from
     * log.screen.calculate(80, screen height), is applied after show, once the window exists.
     */
    final void showPickerDialog(final TextView targetView, ArrayList options) {
        Collections.sort(options);
        final ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout
                .simple_spinner_dropdown_item, options);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        builder.setSingleChoiceItems(dataAdapter, -1, new OperatorItemClickListener(this,
                dataAdapter, targetView));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        int targetHeight = log.screen.calculate(80, log.screen.getScreenHeight(getActivity()));
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.height = targetHeight;
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Collects operator names from opsJson in key-set order, and showPickerDialog sorts them.
     * Needs onMuResponse to have filled opsJson.
     */
    final ArrayList getOperatorList() {
        ArrayList options = new ArrayList();
        String opCode;
        for (String opCodeKey : (Set<String>) opsJson.keySet()) {
            opCode = (String) opsJson.get(opCodeKey);
            options.add(opCode);
        }
        return options;
    }

    /**
     * Turns the operator's circle codes into names and drops codes whose name is blank; 30 is only
     * the initial capacity.
     */
    final ArrayList getCirclesForOperator(String operatorCode) {
        List circleList = crsJson.optList(operatorCode);
        ArrayList closeCircles = new ArrayList(30);
        for (String crCode : (List<String>) circleList) {
            String crValue;
            crValue = Circle.getCircleName(crCode);
            if (log.string.isNotBlank(crValue))
                closeCircles.add(crValue);
        }
        return closeCircles;
    }


    @Override
    public void onMuDismiss(DialogInterface dialogInterface) {
        super.onMuDismiss(dialogInterface);
        // The OK path sets resultCode to 0 before dismissing, so only other dismissals are
        // reported.
        if (resultCode == 100)
            ((BaseActivity) getActivity()).onMuActivityResult(100, 0, null);
    }

    @Override
    public String getAoiScreenName() {
        return "d_rch_other";
    }
}
