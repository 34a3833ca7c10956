/*
 * Shows the recharge filter tutorial as a dialog whose layout depends on an experiment value: card
 * or text. Each creation without saved state counts one showing of the rch_filter tutor and marks
 * it complete once the count reaches the given maximum. Its exit, OK and filter icon views go to
 * the Tut*Listener classes, and actions logged by name carry the experiment value.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

public final class RechargeFilterTutDialog extends MuDialogFragment {

    static final MuEnvironment log = MuEnvironment.get("RechargeFilterTutDialog");
    /**
     * True only when the experiment value is exactly card; any other or missing value uses the
     * text layout.
     */
    private boolean isCardExperiment;

    @Override
    public MuEnvironment getMu() {
        return log;
    }

    /**
     * Values go into the arguments so they survive recreation; onMuCreate reads them back from
     * there.
     */
    public static RechargeFilterTutDialog newInstance(String filterTutExperiment, int
            maxShownTimes) {
        RechargeFilterTutDialog rechargeFilterTutDialog = new RechargeFilterTutDialog();
        Bundle args = new Bundle(2);
        args.putString("expValue", filterTutExperiment);
        args.putInt("retryCount", maxShownTimes);
        rechargeFilterTutDialog.setArguments(args);
        return rechargeFilterTutDialog;
    }

    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        super.onMuCreate(savedInstanceState);
        Bundle args = getArguments();
        String filterTutExperiment = args.getString("expValue");
        int maxShownTimes = args.getInt("retryCount");

        isCardExperiment = log.string.equals(filterTutExperiment, "card");

        // The count rises only on a fresh creation, so recreation after rotation does not count
        // again. Completion is set when the returned count equals maxShownTimes exactly; with 3,
        // the third showing marks it complete.
        if (savedInstanceState == null
                && log.ui.uiSettings.increaseTutorShownTimes("rch_filter") == maxShownTimes) {
            log.ui.uiSettings.setTutorComplete("rch_filter");
        }
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(isCardExperiment ? R.layout.dialog_recharge_filter_tut_card : R.layout.dialog_recharge_filter_tut, container,
                false);
        view.findViewById(R.id.filter_tut_exit).setOnClickListener(new TutDialogExitListener(this));
        ((Button) view.findViewById(R.id.filter_tut_ok)).setOnClickListener(new TutDialogOkListener
                (this));
        view.findViewById(R.id.filter_tut_filter_icon).setOnClickListener(new
                TutDialogFilterIconListener(this));
        return view;
    }

    @Override
    public Dialog onMuCreateDialog(Dialog dialog, Bundle savedInstanceState) {
        final Dialog onMuCreateDialog = super.onMuCreateDialog(dialog, savedInstanceState);
        // Outside taps do not dismiss; key events go to TutDialogKeyListener.
        onMuCreateDialog.setCanceledOnTouchOutside(false);
        onMuCreateDialog.setOnKeyListener(new TutDialogKeyListener(this));
        onMuCreateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = onMuCreateDialog.getWindow().getAttributes();
        // Transparent window background with a strong 0.8 dim behind the dialog.
        layoutParams.dimAmount = 0.8f;
        onMuCreateDialog.getWindow().setAttributes(layoutParams);
        return onMuCreateDialog;
    }

    /**
     * Adds expValue card or text to each action logged by name.
     */
    @Override
    public void logAction(String aoiElement) {
        String cardUsage = isCardExperiment ? "card" : "text";
        Bundle bundle = new Bundle(1);
        bundle.putString("expValue", cardUsage);
        logAction(aoiElement, bundle);
    }

    @Override
    public int dialogDimension() {
        return 1;
    }

    @Override
    public String getAoiScreenName() {
        return "d_rch_filter_tut";
    }
}
