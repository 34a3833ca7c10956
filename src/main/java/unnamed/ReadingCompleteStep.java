package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Final page of the SMS flow. It fills both operator panels and closes the dialog on save.
 */
final class ReadingCompleteStep extends StepView {

    final RechargeAdvisorDialog owner;

    ReadingCompleteStep(RechargeAdvisorDialog owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    View createView(ViewGroup container) {
        View view = LayoutInflater.from(RechargeAdvisorDialog.LOG.app.getContext()).inflate(R.layout.step_mnp_reading_complete, container, false);

        // The operator name is resolved from the SIM's "op" value and shown only in the second
        // panel's text.
        String op = Operator.getUiOperatorName(owner.sim.getString("op"));

        View operatorNonAoiLayout = view.findViewById(R.id.mr_op_nonaoi);
        View operatorAoiLayout = view.findViewById(R.id.mr_op_aoi);

        // Both panels reuse the same child ids, so each lookup is scoped to its own panel to get
        // two separate views.
        TextView nonAoiText = operatorNonAoiLayout.findViewById(R.id.mr_nonaoi_text);
        TextView aoiText = operatorAoiLayout.findViewById(R.id.mr_nonaoi_text);

        TextView din = operatorNonAoiLayout.findViewById(R.id.mr_nonaoi_indicator);
        TextView din1 = operatorAoiLayout.findViewById(R.id.mr_nonaoi_indicator);

        nonAoiText.setText(owner.getString(R.string.msg_ar_non_aoi_mnp));
        aoiText.setText(owner.getString(R.string.msg_ar_aoi_mnp, op));
        // One params instance is shared by both indicators; they get identical wrap-content
        // sizing.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        din.setLayoutParams(layoutParams);
        din1.setLayoutParams(layoutParams);
        din1.setTextSize(20f);
        din.setTextSize(20f);

        view.findViewById(R.id.sd_save).setOnClickListener(new ReadingCompleteCloseListener(this));
        return view;
    }

    @Override
    String getTitle() {
        return owner.getString(R.string.title_reading_sms_completion);
    }

    @Override
    String getStepId() {
        return "reading_comple";
    }
}
